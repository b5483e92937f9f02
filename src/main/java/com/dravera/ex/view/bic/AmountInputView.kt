/*
 * A numeric input field that adds two footer labels to the base input view: a name label and a
 * tappable Max label that fills the field with the maximum amount. Callers set the name, hint and
 * maximum. Every setter re-renders through updateUI, where an empty hint hides Max, disables input
 * and shows the formatted maximum as the hint instead.
 */
package com.dravera.ex.view.bic

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.StringUtil

class AmountInputView : MeetBaseInputView {
    private var nameStr = ""
    private var maxAmount = 0.0
    private var hintStr = ""

    private var tvName: TextView? = null
    private var tvMax: TextView? = null

    constructor(context: Context) : super(context) {
        initRedeemView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initRedeemView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initRedeemView(context)
    }

    /**
     * Every constructor calls this after the base constructor, so the footer labels are built
     * whichever way the view is created.
     */
    private fun initRedeemView(context: Context) {
        tvName = TextView(context)
        // Footer labels follow the edit text's font size, falling back to 14sp
        val size = editTextView?.let { ScreenUtil.px2sp(context, it.textSize) } ?: 14f
        tvName?.textSize = size
        val wrapParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val tvNameParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Both labels get a 12dp left margin converted to pixels; the two params objects are
        // separate but hold the same values.
        val edge = ScreenUtil.dip2px(context, 12f)
        tvNameParams.setMargins(edge, 0, 0, 0)
        wrapParams.setMargins(edge, 0, 0, 0)
        tvName?.layoutParams = tvNameParams
        tvMax = MeetTextView(context)
        tvMax?.text = context.getString(R.string.key_common_max)
        tvMax?.layoutParams = wrapParams
        tvMax?.textSize = size
        tvMax?.setTextColor(ContextCompat.getColor(context, R.color.bic_color))
        // The click reads maxAmount when it happens, so a later setAmountValue changes what Max
        // fills in. The amount and 100 go to preStatics, and the result becomes the edit text
        // content.
        tvMax?.setOnClickListener {
            setEditTextContent(
                StringUtil.getInstance().preStatics(
                    maxAmount, 100
                )
            )
        }
        addFooterView(tvName!!)
        addFooterView(tvMax!!)
        setInputType(MeetInputType.Number)
    }

    /**
     * Each setter it calls already runs updateUI, so only this last call renders with the name,
     * amount and hint all set.
     */
    fun setValue(name: String, hint: String, amount: Double) {
        nameStr = name
        setAmountValue(amount)
        setHintValue(hint)
        updateUI()
    }

    fun setAmountValue(amount: Double) {
        this.maxAmount = amount
        updateUI()
    }

    fun setHintValue(hint: String) {
        hintStr = hint
        updateUI()
    }

    /**
     * With hintStr empty, as in setValue("A", "", 5.0), the hint is formatDecimalToString(5.0,
     * 100), Max is gone and input is disabled. Any non-empty hint is shown as is, with Max visible
     * and input enabled.
     */
    private fun updateUI() {
        tvName?.text = nameStr
        setHint(
            if (TextUtils.isEmpty(hintStr)) StringUtil.getInstance()
                .formatDecimalToString(maxAmount, 100) else hintStr
        )
        tvMax?.visibility = if (TextUtils.isEmpty(hintStr)) View.GONE else View.VISIBLE
        setEnable(!TextUtils.isEmpty(hintStr))
    }

    /**
     * Only the name label is recolored; Max keeps bic_color in both themes.
     */
    override fun setTheme(isLight: Boolean) {
        super.setTheme(isLight)
        tvName?.setTextColor(
            ContextCompat.getColor(
                context,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
    }
}
