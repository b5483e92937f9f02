/*
 * Maps each supported input mode to the Android InputType flags for the edit field and to the
 * integer used for it in XML attributes.
 */
package com.valdanix.meet.edittext

import android.text.InputType

enum class MeetInputType(val type: Int, val attributeValue: Int) {
    IntegerNumber(InputType.TYPE_CLASS_NUMBER, 1),
    Number(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER, 2),
    Password(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, 3),
    VisPassword(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, 4),
    ;

    companion object {
        /**
         * Unknown values, including the -1 default read from XML, give null.
         */
        fun getTypeByValue(value: Int) = when (value) {
            IntegerNumber.attributeValue -> IntegerNumber
            Number.attributeValue -> Number
            Password.attributeValue -> Password
            VisPassword.attributeValue -> VisPassword
            else -> null
        }

    }
}
