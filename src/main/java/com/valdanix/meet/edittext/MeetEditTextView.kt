/*
 * Extends AppCompatEditText so that one internal TextWatcher rewrites the text as it changes,
 * using the input type, the limits on integer digits and decimal places, and a maximum value. It
 * then forwards every callback to a single external watcher and to a listener.
 * addTextChangedListener is overridden to store that one external watcher, which replaces any
 * earlier one, instead of adding it to the list. Theme and enabled state decide the text and hint
 * colours, and the chosen font is applied again after each input type change.
 */
package com.valdanix.meet.edittext

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.R
import com.valdanix.meet.TextViewFontLoader
import com.valdanix.meet.util.StringUtil

open class MeetEditTextView : AppCompatEditText {
    private var inputType: MeetInputType? = null
    private var maxLimit: Double? = null
    private var listener: CusEditTextViewListener? = null
    private var watcher: TextWatcher? = null
    /**
     * -1 turns off the limit on decimal places; 0 removes the decimal point and everything after
     * it.
     */
    private var inputPrecision = -1
    /**
     * -1 turns off the limit on integer digits.
     */
    private var integerPrecision = -1
    private var fontType = MeetTextType.Regular
    private var lightTheme = true

    interface CusEditTextViewListener {
        fun onInputChange()
    }

    constructor(context: Context) : super(context) {
        setupWatcher(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupWatcher(context)
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr) {
        setupWatcher(context)
        readAttributes(context, attrs)
    }

    /**
     * Calls super.addTextChangedListener because the override below would only store the watcher
     * instead of registering it.
     */
    fun setupWatcher(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textCursorDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_cursor)
        }
        super.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Changing s inside afterTextChanged calls this method again with the new text, so
                // each early return leaves the forwarding to that nested call.
                val text = s.toString()
                if (inputType == MeetInputType.Number) {
                    // input made only of zeros collapses to a single "0"
                    if (!text.contains(".") && text.length > 1 && text.all { it == '0' }) {
                        s?.replace(0, text.length, "0")
                        return
                    } else if (text.length > 1) {
                        if (text[0] == '0') {
                            if (text[1] != '.') {
                                s?.delete(0, 1)
                                return
                            }
                        }
                    }
                }
                if (isNumeric(text)) {
                    if (integerPrecision >= 0) {
                        // Applies only to text that parses as an Int, since decimals give 0. With
                        // integerPrecision 3, "12345" has the range 3 to 5 removed and becomes
                        // "123".
                        val integerStr = text.toIntOrNull() ?: 0
                        if (integerStr.toString().length > integerPrecision) {
                            s?.replace(integerPrecision,
                                integerStr.toString().length,
                                "")
                        }
                    }
                    if (inputPrecision >= 0) {
                        if (text.contains(".")) {
                            val dotIndex = text.indexOf(".")
                            if (inputPrecision == 0) {
                                s?.delete(dotIndex, s.length)
                            } else if (text.length - 1 - dotIndex > inputPrecision) {
                                s?.replace(dotIndex + inputPrecision + 1, s.length, "")
                            }
                        }
                    }
                    if (maxLimit != null) {
                        val limit = maxLimit!!
                        val inputNumber = text.toDoubleOrNull() ?: 0.0
                        if (inputNumber > limit) {
                            // This is this class's setText, so the cursor also moves to the end of
                            // the clamped text.
                            setText(StringUtil.getInstance()
                                .formatDecimalToStringRemoveScientific(limit, 22))
                        }
                    }
                }
                watcher?.apply {
                    afterTextChanged(s)
                }
                listener?.apply {
                    onInputChange()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
                watcher?.apply {
                    beforeTextChanged(s, start, count, after)
                }
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                watcher?.apply {
                    onTextChanged(s, start, before, count)
                }
            }

        })
    }

    /**
     * An enabled field uses the gray hint in both themes; only the disabled state depends on the
     * theme.
     */
    fun updateHintColor() {
        setHintTextColor(ContextCompat.getColor(context,
            if (isEnabled)
                R.color.meet_gray
            else
                if (lightTheme)
                    R.color.meet_input_disable_color_light
                else
                    R.color.meet_input_disable_color_dark))
    }

    fun updateTextColor() {
        setTextColor(ContextCompat.getColor(context,
            if (isEnabled)
                if (lightTheme)
                    R.color.meet_text_color_light
                else
                    R.color.meet_text_color_dark
            else
                if (lightTheme)
                    R.color.meet_input_disable_color_light
                else
                    R.color.meet_input_disable_color_dark))
    }

    /**
     * Stores only one watcher; a second call replaces the first, and passing null stops
     * forwarding.
     */
    override fun addTextChangedListener(watcher: TextWatcher?) {
        this.watcher = watcher
    }

    fun getCurrentThemeIsLight() = lightTheme

    fun getMaxLimitValue() = maxLimit

    fun reloadTheme(isLight: Boolean) {
        lightTheme = isLight
        updateTextColor()
        updateHintColor()
    }

    /**
     * Recolours on every change of the enabled state, so callers need not refresh the colours
     * themselves.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateTextColor()
        updateHintColor()
    }

    fun setFontTypeface(tf: MeetTextType) {
        this.fontType = tf
        applyFontTypeface()
    }

    fun setInputPrecision(precision: Int) {
        inputPrecision = precision
    }

    fun setIntegerPrecision(precision: Int) {
        this.integerPrecision = precision
    }

    fun setListener(listener: CusEditTextViewListener?) {
        this.listener = listener
    }

    /**
     * Appends a LengthFilter and keeps the existing filters; a limit of zero or less is ignored.
     */
    fun setMaxLength(limit: Int) {
        if (limit > 0) {
            var filters = if (getFilters().isEmpty()) {
                listOf()
            } else {
                getFilters().toList()
            }
            filters = filters + InputFilter.LengthFilter(limit)
            setFilters(filters.toTypedArray())
        }
    }

    /**
     * Also clamps the current text at once, because the watcher only checks the limit on the next
     * edit.
     */
    fun setMaxLimit(value: Double) {
        maxLimit = value
        val text = text.toString()
        val inputNumber = text.toDoubleOrNull() ?: 0.0
        if (isNumeric(text) && inputNumber > value) {
            setText(StringUtil.getInstance().formatDecimalToStringRemoveScientific(value, 22))
        }
    }

    fun setSelfInputType(inputType: MeetInputType?) {
        this.inputType = inputType
        // With null, the field falls back to plain multi-line text.
        this.setInputType(inputType?.let { it.type } ?: (InputType.TYPE_CLASS_TEXT
                or InputType.TYPE_TEXT_FLAG_MULTI_LINE))
        // A password type makes setInputType switch to monospace; the field keeps its own font.
        applyFontTypeface()
    }

    /**
     * Moves the cursor to the end of the new text.
     */
    fun setText(text: String) {
        super.setText(text)
        this.setSelection(this.getText()?.length ?: 0)
    }

    fun isNumeric(input: String) = try {
        input.toDouble()
        true
    } catch (e: NumberFormatException) {
        false
    }

    /**
     * Only the constructors that take attributes call this, so the one-argument constructor keeps
     * the default IME action and sets no input type from XML.
     */
    fun readAttributes(context: Context, attrs: AttributeSet) {
        val attributes =
            context.obtainStyledAttributes(attrs,
                R.styleable.MeetEditTextView,
                0,
                0)
        val fontType = attributes.getInt(R.styleable.MeetEditTextView_cus_edit_font_type,
            MeetTextType.Regular.typeValue)
        val rawInputType = attributes.getInt(R.styleable.MeetEditTextView_meet_input_type, -1)
        // The -1 default means the attribute was not set; the current input type is then kept.
        val inputType = if (rawInputType == -1) null else MeetInputType.getTypeByValue(rawInputType)
        inputType?.let { setSelfInputType(it) }
        setFontTypeface(MeetTextType.getTypeByValue(fontType))
        attributes.recycle()

        setImeOptions(EditorInfo.IME_ACTION_DONE)
    }

    fun applyFontTypeface() {
        setTypeface(TextViewFontLoader.getTypeFaceByType(fontType))
    }
}
