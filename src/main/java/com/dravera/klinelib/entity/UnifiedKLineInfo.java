/*
 * Carries the data for one info row: left key and value text, a float right value, and six boolean
 * flags, one for each colored part. It is a plain holder with public fields, filled by one of two
 * constructors. getRightStr returns the float right value as it is; it is not a string.
 */
package com.dravera.klinelib.entity;

public class UnifiedKLineInfo {


    /**
     * Each color field is a flag, not a color value. What true and false mean is left to the code
     * that draws the row.
     */
    public boolean leftBorderColor;
    public boolean leftKeyColor;
    public boolean leftValueColor;
    public boolean lineColor;
    public boolean rightBorderColor;
    public boolean rightColor;


    public String leftKeyStr;
    public String leftValueStr;

    public float rightValue;

    /**
     * Applies one flag to all six color fields at once, so every part of the row gets the same
     * state.
     */
    public UnifiedKLineInfo(boolean unifiedColor, String leftKeyStr, String leftValueStr, float rightValue) {
        this(unifiedColor, unifiedColor, leftKeyStr, unifiedColor, leftValueStr,
                unifiedColor, unifiedColor, unifiedColor, rightValue);
    }

    /**
     * Flags and strings are interleaved: leftKeyStr follows leftKeyColor and leftValueStr follows
     * leftValueColor. The six booleans can be swapped among themselves without a compile error, so
     * keep this order when calling.
     */
    public UnifiedKLineInfo(boolean leftBorderColor, boolean leftKeyColor, String leftKeyStr, boolean leftValueColor, String leftValueStr, boolean lineColor, boolean rightBorderColor, boolean rightColor, float rightValue){
        this.leftBorderColor = leftBorderColor;
        this.leftKeyColor = leftKeyColor;
        this.leftKeyStr = leftKeyStr;
        this.leftValueColor = leftValueColor;
        this.leftValueStr = leftValueStr;
        this.lineColor = lineColor;
        this.rightBorderColor = rightBorderColor;
        this.rightColor = rightColor;
        this.rightValue = rightValue;
    }

    public String getLeftKeyStr() {
        return leftKeyStr;
    }

    public String getLeftValueStr() {
        return leftValueStr;
    }

    public float getRightStr() {
        return rightValue;
    }

    public boolean isLeftBorderColor() {
        return leftBorderColor;
    }

    public boolean isLeftKeyColor() {
        return leftKeyColor;
    }

    public boolean isLeftValueColor() {
        return leftValueColor;
    }

    public boolean isLineColor() {
        return lineColor;
    }

    public boolean isRightBorderColor() {
        return rightBorderColor;
    }

    public boolean isRightColor() {
        return rightColor;
    }
}
