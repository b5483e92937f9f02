package com.dravera.ex.coin.bitcoin.editfavorite.child

import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

/**
 * 自选管理 child presenter
 */
class EditFavoritePresenter : BasePresenter<IViewBase>()
