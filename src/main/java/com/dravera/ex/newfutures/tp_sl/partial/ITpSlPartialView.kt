/*
 * Marker view for partial TP/SL, adding nothing to the base position view.
 */
package com.dravera.ex.newfutures.tp_sl.partial

import com.dravera.ex.newfutures.tp_sl.IBaseTpSlPositionView

interface ITpSlPartialView : IBaseTpSlPositionView {
}
