/*
 * View contract for the copy-trading fragment, declaring nothing beyond IViewBase.
 */
package com.dravera.ex.newfutures.copy_trading

import com.ice.work.lib.base.IViewBase

interface ICopyTradingView : IViewBase {
}
