/*
 * Declares no members of its own; it only gives the entire-position screen a distinct view type.
 */
package com.dravera.ex.newfutures.tp_sl.entire

import com.dravera.ex.newfutures.tp_sl.IBaseTpSlPositionView

interface ITpSlEntireView: IBaseTpSlPositionView {
}
