/*
 * Classifies a futures side as opening or closing, each carrying two int codes named top and
 * bottom. Any other side maps to NULL with -1 codes.
 */
package com.dravera.ex.newfutures

enum class OperationType(val top: Int, val bottom: Int) {
    Open(1, 3),
    Close(4, 2),
    NULL(-1, -1);

    companion object {
        fun sideToType(side: FuturesSide): OperationType {
            return when (side) {
                FuturesSide.OpenLong -> Open
                FuturesSide.OpenShort -> Open
                FuturesSide.CloseLong -> Close
                FuturesSide.CloseShort -> Close
                else -> NULL
            }
        }
    }
}
