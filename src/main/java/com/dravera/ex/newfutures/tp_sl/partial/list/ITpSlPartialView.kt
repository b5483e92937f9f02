/*
 * View contract for a partial TP/SL list, notified when cancel-all succeeds.
 */
package com.dravera.ex.newfutures.tp_sl.partial.list

import com.ice.work.lib.base.IViewBase

interface ITpSlPartialView : IViewBase {
    fun onCancelAllSuccess()
}
