/*
 * Carries three flags that say whether email, two-step and phone verification apply. They are set
 * through the three-argument constructor or left false by the no-argument one, and the class is
 * Serializable.
 */
package com.dravera.ex.tools.bean;

import java.io.Serializable;

public class ValidateBean implements Serializable {

    public boolean isEmail;

    public boolean isTwoStep;

    public boolean isPhone;

    public ValidateBean() {
    }

    public ValidateBean(boolean isEmail, boolean isTwoStep, boolean isPhone) {
        this.isEmail = isEmail;
        this.isTwoStep = isTwoStep;
        this.isPhone = isPhone;
    }
}
