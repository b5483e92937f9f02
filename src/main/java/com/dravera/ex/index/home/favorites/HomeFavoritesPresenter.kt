/*
 * Presenter for the favorites home view, adding nothing to its base.
 */
package com.dravera.ex.index.home.favorites

import com.dravera.ex.index.home.base.BaseHomePresenter

class HomeFavoritesPresenter : BaseHomePresenter<IFavoritesView>() {
}
