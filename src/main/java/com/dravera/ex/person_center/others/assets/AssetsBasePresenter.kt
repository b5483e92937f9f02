package com.dravera.ex.person_center.others.assets

import com.ice.work.lib.base.BasePresenter

/**
 * Base presenter of the asset pickers; the spot one loads and sorts the cached spot assets.
 */
abstract class AssetsBasePresenter<V : IAssetsBaseView> : BasePresenter<V>()
