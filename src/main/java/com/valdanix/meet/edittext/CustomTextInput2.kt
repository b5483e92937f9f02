/*
 * A LinearLayout that inflates a Material TextInputLayout and TextInputEditText and passes every
 * text event on to one external TextWatcher, applying numeric rules first (leading zeros,
 * whole-number digit count, decimal places, maximum value). The floating hint is shown only while
 * the field has focus or holds text; focus changes and setText recompute this. Text and hint
 * colours come from the enabled and light-theme flags, and setEnable and reloadTheme recompute
 * them. The init block runs initView first, so the inner views are in place before any setter
 * touches them.
 */
package com.valdanix.meet.edittext

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.R
import com.valdanix.meet.TextViewFontLoader
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.StringUtil

class CustomTextInput2 @JvmOverloads constructor(
    context: Context,
    attribute: AttributeSet? = null,
    defStyleAttr: Int = -1,
    defStyleRes: Int = -1
) : LinearLayout(context, attribute, defStyleAttr, defStyleRes) {
    /**
     * Yields an empty string while input_text is null.
     */
    private val inputContent: String get() = (input_text?.text ?: "").toString()

    private var input_text: TextInputEditText? = null
    private var input_layout: TextInputLayout? = null

    private var textWatcher: TextWatcher? = null
    private var enabled = true
    private var focusChangeListener: OnFocusChangeListener? = null

    private var themeIsLight: Boolean = false
    /**
     * For both precisions, -1 means no trimming is applied.
     */
    private var inputPrecision: Int = -1
    private var integerPrecision: Int = -1
    /**
     * Null means no upper bound on numeric input.
     */
    private var maxLimit: Double? = null

    /**
     * Horizontal padding in px, read from attributes (8dp by default) and applied to this layout,
     * not to the input.
     */
    private var horizontalPadding: Float = 0f// input 内边距

    /**
     * Stored in dp after conversion from px, and converted back to px in setFloatMode.
     */
    private var floatPadding: Float = 0f // floating 内边距

    /**
     * Resolved lazily on the first enabled colour update and reused after that.
     */
    private var grayColor: Int? = null

    private var inputType: MeetInputType? = null

    private var textType: MeetTextType = MeetTextType.Regular

    init {
        initView(context, attribute)
    }

    val currentIsEnable get() = enabled
    val currentThemeIsLight get() = themeIsLight
    val currentIsFocus get() = input_text?.isFocused == true
    val inputEditText get() = input_text

    fun getText(): String = inputContent

    /**
     * The typeface is applied to the layout too, so the floating hint matches the typed text.
     */
    fun setFontTypeface(typeByValue: MeetTextType) {
        textType = typeByValue
        val typeface = TextViewFontLoader.getTypeFaceByType(typeByValue)
        input_layout?.setTypeface(typeface)
        input_text?.setTypeface(typeface)
    }

    // 控制 hint 状态
    private fun setFloatMode(isFloat: Boolean) {
        // The top padding makes room for the floated label; when the label is off, the padding is
        // removed and the text sits flush.
        if (isFloat) {
            input_layout?.isHintEnabled = true
            input_layout?.setPadding(0, ScreenUtil.dip2px(context, floatPadding), 0 ,0)
        } else {
            input_layout?.setPadding(0, 0, 0, 0)
            input_layout?.isHintEnabled = false
        }
    }

    /**
     * Only stored; it takes effect on the next afterTextChanged, so text already present is not
     * trimmed.
     */
    fun setInputPrecision(precision: Int) {
        this.inputPrecision = precision
    }

    fun setIntegerPrecision(precision: Int) {
        this.integerPrecision = precision
    }

    fun setListener(listener: TextWatcher?) {
        this.textWatcher = listener
    }

    /**
     * Existing text is clamped at once: content "150" with value 100.0 is replaced by the
     * formatted 100. Text that is not numeric is left alone.
     */
    fun setMaxLimit(value: Double) {
        this.maxLimit = value
        val content = input_text?.text.toString()
        val value_ = content.toDoubleOrNull() ?: 0.0
        if (isNumeric(content) && value_ > value) {
            input_text?.setText(
                StringUtil.instance.formatDecimalToStringRemoveScientific(
                    value,
                    22
                )
            )
        }
    }

    fun setSelfOnFocusChangeListener(listener: OnFocusChangeListener?) {
        this.focusChangeListener = listener
    }

    /**
     * Empty or non-numeric text returns false, which skips all the numeric rules in
     * afterTextChanged.
     */
    fun isNumeric(input: String): Boolean {
        return try {
            // 尝试将字符串转换为浮点数
            input.toDouble()
            true
        } catch (e: NumberFormatException) {
            // 转换失败则返回 false
            false
        }
    }

    // 更新文本颜色
    fun updateTextColors() {
        // 设置文本颜色
        val textColorId = if (enabled) {
            if (themeIsLight) R.color.meet_text_color_light else R.color.meet_text_color_dark
        } else {
            if (themeIsLight) R.color.meet_input_disable_color_light else R.color.meet_input_disable_color_dark
        }
        input_text?.setTextColor(ContextCompat.getColor(context, textColorId))

        // 设置提示文本颜色
        val hintColor = if (enabled) {
            if (grayColor == null) grayColor = ContextCompat.getColor(context, R.color.meet_gray)
            grayColor!!// R.color.meet_gray
        } else {
            ContextCompat.getColor(
                context,
                if (themeIsLight) R.color.meet_input_disable_color_light
                else R.color.meet_input_disable_color_dark
            )
        }
        input_text?.setHintTextColor(hintColor)

        // The hint colour is written by reflection into TextInputLayout's private field.
        // getDeclaredField throws NoSuchFieldException if the field does not exist.
        val field = TextInputLayout::class.java.getDeclaredField("defaultHintTextColor")
        field.isAccessible = true
        field.set(input_layout, ColorStateList.valueOf(hintColor))

        // 设置浮动文本颜色
        val hintTextAppearance = if (enabled) R.style.ForceCenteredHint else {
            if (themeIsLight) R.style.ForceCenteredHintDisableLight
            else R.style.ForceCenteredHintDisableDark
        }
        input_layout?.setHintTextAppearance(hintTextAppearance)
    }

    fun initView(context: Context, attributeSet: AttributeSet?) {
        // attachToRoot is true, so the inflated views become children of this LinearLayout.
        val viewg = LayoutInflater.from(context).inflate(R.layout.layout_floag_input, this, true)
        input_layout = viewg.findViewById<TextInputLayout>(R.id.input_layout)
        input_text = viewg.findViewById<TextInputEditText>(R.id.input_text)

        // The textCursorDrawable setter exists only from API 29.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            input_text?.textCursorDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_cursor)
        }

        // This internal watcher wraps the external one. Before and on-change calls pass through
        // unchanged, and only afterTextChanged applies rules.
        input_text?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                textWatcher?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textWatcher?.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
                val string = s.toString()
                // 数字输入优化
                if (inputType == MeetInputType.Number) {
                    // For Number type, a run of zeros collapses to one zero ("000" becomes "0"),
                    // and a leading zero before a digit is dropped ("05" becomes "5"). Each edit
                    // re-triggers this watcher, so the early return leaves forwarding to that
                    // nested call.
                    if (!string.contains(".") && string.length > 1 && string.all { it == '0' }) {
                        s?.replace(0, string.length, "0")
                        return
                    } else if (string.length > 1 && string[0] == '0' && string[1] != '.') {
                        s?.delete(0, 1)
                        return
                    }
                }

                if (isNumeric(string)) {
                    if (integerPrecision >= 0) {
                        // Only text that parses as an Int counts here. Decimal text like "12.5"
                        // maps to "0" and is never trimmed. With integerPrecision 3, "12345"
                        // becomes "123".
                        val integerNumberStr =
                            (string.toIntOrNull() ?: 0).toString()
                        if (integerNumberStr.length > integerPrecision) {
                            s?.replace(integerPrecision, integerNumberStr.length, "")
                        }
                    }
                    // With inputPrecision 2, "1.2345" has its dot at index 1 and 4 decimals, so
                    // characters 4 to 6 are removed, giving "1.23". With precision 0, "1.5" is cut
                    // at the dot, giving "1".
                    if (inputPrecision >= 0 && string.contains(".")) {
                        val index = string.indexOf(".")
                        if (inputPrecision == 0) {
                            s?.delete(index, s.length)
                        } else {
                            val decimalCount = string.length - 1 - index
                            if (decimalCount > inputPrecision) {
                                s?.replace(index + 1 + inputPrecision, s.length, "")
                            }
                        }
                    }

                    // The comparison uses the string read at the start of this call. setText
                    // replaces the whole content and fires this watcher again.
                    val number = maxLimit
                    if (number != null) {
                        val numberTemp = string.toDoubleOrNull() ?: 0.0
                        if (numberTemp > number) {
                            input_text?.setText(
                                StringUtil.instance.formatDecimalToStringRemoveScientific(
                                    number,
                                    22
                                )
                            )
                        }
                    }
                }

                // Reached only on passes that made no early zero edit, so the external watcher
                // sees the text after the other rules.
                textWatcher?.afterTextChanged(s)
            }
        })

        // Without an AttributeSet, padding and floatPadding stay 0 and the hint stays empty.
        var hintString = ""
        attributeSet?.let {
            val styledAttributes = context.obtainStyledAttributes(it, R.styleable.CustomTextInput2)
            horizontalPadding = styledAttributes.getDimension(
                R.styleable.CustomTextInput2_MeetInputHorizonPadding,
                ScreenUtil.dip2px(context, 8f).toFloat()
            )
            hintString =
                styledAttributes.getString(R.styleable.CustomTextInput2_customHintText) ?: ""

            // The text size is converted from px to sp because setTextSize uses sp units.
            val textSize =
                styledAttributes.getDimension(R.styleable.CustomTextInput2_customTextSize, -1f)
            // -1 marks a missing attribute; the px value is converted to sp because setTextSize
            // takes sp.
            if (textSize != -1f) {
                setTextSize(ScreenUtil.px2sp(context, textSize))
            }

            // The default is 4dp, converted to px and then back, so floatPadding ends up in dp.
            floatPadding = ScreenUtil.px2dip(
                context,
                styledAttributes.getDimension(
                    R.styleable.CustomTextInput2_cusFloatPadding,
                    ScreenUtil.dip2px(context, 4f).toFloat()
                )
            )

            val fontTypeEnumValue = styledAttributes.getInt(
                R.styleable.CustomTextInput2_customCursFontType,
                MeetTextType.Regular.typeValue
            )
            setFontTypeface(MeetTextType.getTypeByValue(fontTypeEnumValue))

            val inputTypeEnumValue = styledAttributes.getInt(R.styleable.CustomTextInput2_customInputType, 0)
            setSelfInputType(MeetInputType.getTypeByValue(inputTypeEnumValue))
            // A missing attribute gives -1, which makes setMaxLength remove any LengthFilter.
            val maxlength = if (styledAttributes.hasValue(R.styleable.CustomTextInput2_cusMaxLength)) styledAttributes.getInt(
                R.styleable.CustomTextInput2_cusMaxLength,
                -1
            ) else -1
            setMaxLength(maxlength)
            // The typed array must be recycled after the last read.
            styledAttributes.recycle()
        }

        setPadding(horizontalPadding.toInt(), 0, horizontalPadding.toInt(), 0)
        setHint(hintString)

        // The focus listener notifies the external listener before it recomputes the hint state.
        refreshFloatMode()
        input_text?.onFocusChangeListener =
            OnFocusChangeListener { v, hasFocus ->
                focusChangeListener?.onFocusChange(v, hasFocus)
                refreshFloatMode()
            }
        // 初始化颜色
        reloadTheme(true)
    }

    /**
     * The hint floats while the field is focused or non-empty.
     */
    fun refreshFloatMode() {
        if (input_text?.hasFocus() == true) {
            setFloatMode(true)
        } else {
            setFloatMode(!TextUtils.isEmpty(inputContent))
        }
    }

    fun requestSelfFocus() {
        input_text?.requestFocus()
    }

    fun setSelfInputType(type: MeetInputType?) {
        inputType = type
        input_text?.inputType = type?.type ?: InputType.TYPE_CLASS_TEXT
    }

    fun setText(text: String) {
        input_text?.setText(text)
        refreshFloatMode()
    }

    /**
     * Unlike setText, the hint state follows focus alone, so text set while unfocused leaves the
     * hint off.
     */
    fun setText2(text: String) {
        input_text?.setText(text)
        setFloatMode(input_text?.hasFocus() ?: false)
    }

    /**
     * A non-negative limit appends a LengthFilter after the existing filters, so calling it twice
     * leaves two length filters. A negative limit removes every LengthFilter.
     */
    fun setMaxLength(limit: Int) {
        if (limit >= 0) {
            val currentInputFilters = input_text?.filters ?: arrayOf()
            val filters: MutableList<InputFilter> = if (currentInputFilters.isEmpty()) {
                mutableListOf()
            } else {
                currentInputFilters.toMutableList()
            }
            filters.add(InputFilter.LengthFilter(limit))
            input_text?.filters = filters.toTypedArray()

        } else {
            val currentInputFilters = input_text?.filters ?: arrayOf()
            val filters: MutableList<InputFilter> = if (currentInputFilters.isEmpty()) {
                mutableListOf()
            } else {
                currentInputFilters.toMutableList()
            }
            filters.removeIf {
                it is InputFilter.LengthFilter
            }
            input_text?.filters = filters.toTypedArray()
        }
    }

    /**
     * Exceptions from setSelection, such as a position past the text end, are swallowed.
     */
    fun setSelection(pos: Int) {
        try {
            input_text?.setSelection(pos)
        } catch (e: Exception) {
            
        }
    }

    /**
     * Disabling the EditText also switches to the disabled colours.
     */
    fun setEnable(enable: Boolean) {
        this.enabled = enable
        input_text?.isEnabled = enable

        updateTextColors()
    }

    fun reloadTheme(isLight: Boolean) {
        this.themeIsLight = isLight
        updateTextColors()
    }

    fun setTextSize(size: Float) {
        input_text?.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * While the hint is off, it is switched on just long enough to store the text and then
     * switched off again, which keeps the state set by setFloatMode.
     */
    fun setHint(hintText: String) {
        if (input_layout?.isHintEnabled == false) {
            input_layout?.isHintEnabled = true
            input_layout?.hint = hintText
            input_layout?.isHintEnabled = false
        } else {
            input_layout?.hint = hintText
        }
    }
}
