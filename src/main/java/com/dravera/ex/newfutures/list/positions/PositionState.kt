/*
 * Maps position states to integer codes.
 */
package com.dravera.ex.newfutures.list.positions

enum class PositionState(val typeValue: Int) {
    HOLDING(1),
    DELEGATE(2),
    CLOSED(3),
    NONE(-1);

    object INSTANCE {
        /**
         * Linear scan; any unmatched code returns NONE, never null.
         */
        fun findByTypeValue(type: Int): PositionState {
            for (orderType in values()) {
                if (orderType.typeValue == type) return orderType
            }
            return NONE
        }
    }
}
