/*
 * View contract for gainers, with no members beyond its base.
 */
package com.dravera.ex.index.home.gainers

import com.dravera.ex.index.home.IBaseHomeSpotView

interface IGainersView : IBaseHomeSpotView
