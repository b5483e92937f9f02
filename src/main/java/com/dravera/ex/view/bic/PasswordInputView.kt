package com.dravera.ex.view.bic

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetInputType

/**
 * A masked password input.
 */
class PasswordInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : MeetBaseInputView(context, attrs, defStyleAttr) {

    init {
        changePasswordInputType(MeetInputType.Password)
    }

    /**
     * Changes the keyboard (e.g. digits only for a fund password); the text stays masked.
     */
    fun changePasswordInputType(type: MeetInputType) {
        setInputType(type)
        setTransformationMethod(PasswordTransformationMethod.getInstance())
    }
}
