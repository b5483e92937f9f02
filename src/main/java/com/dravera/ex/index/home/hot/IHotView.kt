/*
 * View contract for hot, with no members beyond its base.
 */
package com.dravera.ex.index.home.hot

import com.dravera.ex.index.home.IBaseHomeSpotView

interface IHotView : IBaseHomeSpotView
