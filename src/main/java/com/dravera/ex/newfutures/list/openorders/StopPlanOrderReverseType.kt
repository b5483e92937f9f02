/*
 * Maps integer reverse codes to constants, with NONE for unrecognised codes, and can flip a
 * choice.
 */
package com.dravera.ex.newfutures.list.openorders

/**
 * 止盈止损时条件单是否需要反转
 */
enum class StopPlanOrderReverseType(val code: Int) {
    YES(1),

    NO(2),

    NONE(-1);

    /**
     * NONE is not kept as is: both NO and NONE flip to YES.
     */
    fun negation(): StopPlanOrderReverseType {
        return if (this == YES) {
            NO
        } else {
            YES
        }
    }

    companion object {
        fun findByCode(code: Int): StopPlanOrderReverseType {
            for (type in values()) {
                if (type.code == code) {
                    return type
                }
            }
            return NONE
        }
    }
}
