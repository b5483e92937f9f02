/*
 * View contract for favorites, with no members beyond its base.
 */
package com.dravera.ex.index.home.favorites

import com.dravera.ex.index.home.base.IBaseHomeView

interface IFavoritesView : IBaseHomeView
