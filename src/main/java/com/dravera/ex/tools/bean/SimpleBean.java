/*
 * Describes one row of a simple list: left and right resource ids, text, a go_type value, optional
 * right text and colour, and a checked flag. The second constructor takes an explicit row type; a
 * row built without one reports type 2.
 */
package com.dravera.ex.tools.bean;

public class SimpleBean {
    public int left_resId;
    public String text;
    public int go_type;
    public int right_resId;

    public String rightText;
    public int rightColor;

    public boolean isCheck;

    /**
     * -1 marks that no type was given, and getType maps it to 2. A row built with the
     * four-argument constructor, or given -1 explicitly, therefore reports 2.
     */
    private int type = -1;

    public int getType() {
        return type == -1 ? 2 : type;
    }

    public SimpleBean(int left_resId, String text, int go_type, int right_resId) {
        this.left_resId = left_resId;
        this.text = text;
        this.go_type = go_type;
        this.right_resId = right_resId;
    }

    public SimpleBean(int type, int left_resId, String text, int go_type, int right_resId) {
        this.type = type;
        this.left_resId = left_resId;
        this.text = text;
        this.go_type = go_type;
        this.right_resId = right_resId;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
