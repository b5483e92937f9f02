/*
 * Codes for how a price alert triggers: reaching the threshold (3), crossing above it (1) or
 * crossing below it (2). getTriggerTypeByValue maps a stored code back to its constant.
 */
package com.dravera.klinelib.entity;

public enum TriggerType {
    Reached(3), //达到
    Above(1), //上穿
    Below(2);//下穿

    public final int triggerType;

    TriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public static TriggerType[] getAllTypes() {
        return new TriggerType[]{
                Reached, Above, Below,
        };
    }

    /**
     * Any code other than 1, 2 or 3 returns null.
     */
    public static TriggerType getTriggerTypeByValue(int value) {
        TriggerType triggerType = null;

        if (value == Reached.triggerType) {

            triggerType = Reached;
        } else if (value == Above.triggerType) {

            triggerType = Above;
        } else if (value == Below.triggerType) {

            triggerType = Below;
        }

        return triggerType;
    }
}
