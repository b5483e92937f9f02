package com.dravera.ex.newfutures.operation

/**
 * Trigger direction for a tp/sl price, sent as an int value; NONE means the trigger is not set.
 */
enum class TriggerType(val typeValue: Int) {
    GE(1),//大于等于
    LE(2),//小于等于
    NONE(-1)//不设置
}
