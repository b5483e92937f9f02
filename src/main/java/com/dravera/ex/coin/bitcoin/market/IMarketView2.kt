/*
 * Declares the view contract that the market fragment's presenter is bound to.
 */
package com.dravera.ex.coin.bitcoin.market

import com.ice.work.lib.base.IViewBase

interface IMarketView2 :IViewBase
