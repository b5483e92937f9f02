/*
 * A compound input widget: it inflates a layout holding a CustomTextInput2 inside an inner
 * LinearLayout, reads its XML attributes once at construction and forwards later configuration
 * calls to that inner field. Text edits go from the field's TextWatcher to onContentChange and on
 * to the registered OnInputChange. Focus changes go through onFocusChange, which redraws the
 * background before notifying OnInputFocusChange. The rounded background is rebuilt by changeBg
 * from the field's theme and enabled flags plus this view's hasError, so each setter that changes
 * one of these calls changeBg afterward. Subclasses can override the open hooks and insert views
 * before or after the field.
 */
package com.valdanix.meet.edittext.float_input

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.R
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

//This layout make input view can be inherited
open class MeetBaseFloatEditView : LinearLayout {

    /**
     * Only one listener of each kind is kept: setting a new one replaces the old one, and null
     * removes it.
     */
    private var inputChangeListener: OnInputChange? = null
    private var focusChangeListener: OnInputFocusChange? = null

    /**
     * Both stay null until initView finds them in the inflated layout; later methods use safe
     * calls, so they do nothing if either view is absent.
     */
    private var inputField: CustomTextInput2? = null
    private var parentLayout: LinearLayout? = null

    /**
     * Horizontal padding in pixels, applied to parentLayout rather than to the field; it defaults
     * to 8dp when the attribute is missing.
     */
    private var horizontalPadding: Float = 0F

    /**
     * Changed only through setError; in changeBg an error takes priority over focus when the
     * stroke colour is chosen.
     */
    private var hasError: Boolean = false


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, -1)
    constructor(context: Context, attributeSet: AttributeSet?, defaultStyleAttr: Int) : super(context, attributeSet, defaultStyleAttr) {
        initView(context, attributeSet)
    }

    private fun initView(context: Context, attributeSet: AttributeSet?) {
        // Inflation must happen first, because the findViewById calls below look up children of
        // this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.meet_layout_input_normal3, this)
        inputField = findViewById(R.id.et_input)
        parentLayout = findViewById(R.id.ll_parent)

        var hintStr = ""
        // The -1 values mean the attribute was not given, and the matching setter below is then
        // skipped.
        var textSize = -1F
        var maxInputLength = -1
        var inputType: MeetInputType? = null
        attributeSet?.let { attr ->
            val typeArray = context.obtainStyledAttributes(attr, R.styleable.MeetBaseInputView3)
            try {
                val hint = typeArray.getString(R.styleable.MeetBaseInputView3_MeetInputHint)
                hint?.let {
                    hintStr = it
                }

                //get input max length from attribute
                maxInputLength = typeArray.getInt(R.styleable.MeetBaseInputView3_MeetInputInputMaxLength, -1)

                //set input padding
                horizontalPadding = typeArray.getDimension(R.styleable.MeetBaseInputView3_MeetInputHorizonPadding, ScreenUtil.dip2px(context, 8F).toFloat())

                //get input default text size
                textSize = typeArray.getDimension(R.styleable.MeetBaseInputView_android_textSize, -1F)

                //get input font type
                val fontType = typeArray.getInt(R.styleable.MeetBaseInputView3_MeetFontType, MeetTextType.Regular.typeValue)
                inputField?.setFontTypeface(MeetTextType.getTypeByValue(fontType))

                inputType = MeetInputType.getTypeByValue(typeArray.getInt(R.styleable.MeetBaseInputView3_MeetInputInputType, -1))
            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                typeArray.recycle()
            }

        }

        //set input type
        inputField?.setSelfInputType(inputType)

        textSize.let {
            if (it != -1F) {
                // The dimension is read in pixels and converted with ScreenUtil.px2sp before it is
                // passed to setTextSize.
                setTextSize(ScreenUtil.px2sp(context, it).toFloat())
            }
        }

        //Set Input Style common
        inputField?.setOnTouchListener { v, event ->
            interceptTouch(v, event)
        }
        // The field's own padding is cleared so that horizontal spacing comes only from
        // parentLayout's padding.
        inputField?.setPadding(0, 0, 0, 0)
        parentLayout?.setPadding(horizontalPadding.toInt(), 0, horizontalPadding.toInt(), 0)

        // Draws the first background from the field's starting theme and enabled state, with
        // hasError still false.
        changeBg()

        inputField?.setSelfOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Routed through the open onFocusChange so that subclasses can extend focus
                // handling.
                this@MeetBaseFloatEditView.onFocusChange(hasFocus)
            }

        })

        //add watch of input change
        inputField?.setListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onContentChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        //set hint text in input
        setHint(hintStr)

        //set input max length
        if (maxInputLength != -1) {
            setMaxLength(maxInputLength)
        }
    }

    open fun addHeaderView(view: View) {
        // Index 0 places the view before the input field; addFooterView appends after it.
        parentLayout?.addView(view, 0)
    }

    open fun addFooterView(view: View) {
        parentLayout?.addView(view)
    }

    // 获取当前输入是否有错误
    fun getCurrentInputHasError(): Boolean {
        return hasError
    }


    /**
     * Runs after every edit and reads the whole current text, not the changed span, so listeners
     * always receive the full string.
     */
    open fun onContentChange() {

        val content = getContent()
        inputChangeListener?.let {
            it.onChange(content)
        }
    }

    open fun onFocusChange(hasFocus: Boolean) {

        // The background is redrawn before listeners run, so the stroke already matches the new
        // focus state.
        changeBg()

        focusChangeListener?.let {
            it.onChange(hasFocus)
        }
    }

    /**
     * Returns an empty string when the field or its text is null.
     */
    fun getContent() = inputField?.getText()?.toString() ?: ""

    // The getters above and below in the property form the subclasses read them in.
    @get:JvmName("contentOf") protected val content get() = getContent()
    /**
     * JvmName renames these getters because their default JVM names, such as getContent, would
     * clash with the functions of the same name in this class.
     */
    @get:JvmName("currentFocusOf") protected val currentFocus get() = getCurrentFocus()
    @get:JvmName("currentInputIsEnableOf") protected val currentInputIsEnable get() = getCurrentInputIsEnable()
    @get:JvmName("currentInputThemeIsLightOf") protected val currentInputThemeIsLight get() = getCurrentInputThemeIsLight()

    /**
     * Reports light when there is no field.
     */
    private fun getCurrentInputThemeIsLight(): Boolean {
        var isLight = true
        inputField?.let {
            if (!it.currentThemeIsLight) {
                isLight = false
            }
        }
        return isLight
    }

    /**
     * Reports enabled when there is no field, so changeBg then draws the enabled background.
     */
    private fun getCurrentInputIsEnable(): Boolean {
        var isEnable = true
        inputField?.let {
            if (!it.currentIsEnable) {
                isEnable = false
            }
        }
        return isEnable
    }

    /**
     * Reports false when there is no field.
     */
    fun getCurrentFocus(): Boolean {
        inputField?.let {
            if (it.currentIsFocus) {
                return true
            }
        }
        return false
    }

    open fun setTheme(isLight: Boolean) {
        inputField?.reloadTheme(isLight)

        changeBg()
    }

    fun setEditTextContent(content: String) {
        inputField?.setText(content)
    }

    /**
     * Resolves a string resource and delegates to the String overload.
     */
    fun setHint(hintRes: Int) {
        val hintStr = context.getString(hintRes)
        setHint(hintStr)
    }

    open fun setEnable(isEnable: Boolean) {
        inputField?.setEnable(isEnable)
        changeBg()
    }

    fun setError(isError: Boolean) {
        hasError = isError
        changeBg()
    }

    fun setMaxLength(length: Int) {
        inputField?.setMaxLength(length)
    }

    fun setPrecisionLimit(precision: Int) {
        inputField?.setInputPrecision(precision)
    }

    fun setMaxLimit(max: Double) {
        inputField?.setMaxLimit(max)
    }

    /**
     * When enabled, the fill is the light or dark input colour. The stroke is the error colour if
     * hasError is set, otherwise meet_color if focused, otherwise null for no stroke; for example,
     * a focused, error-free light field gets the light fill with a meet_color stroke. When
     * disabled, the theme's disabled fill is drawn with no stroke, ignoring error and focus.
     * Corners are 6dp in both cases.
     */
    open fun changeBg() {

        var isLight = getCurrentInputThemeIsLight()

        var newStroke: Int? = null
        val radius = ScreenUtil.dip2px(context, 6F).toFloat()

        if (getCurrentInputIsEnable()) {
            val fillColor = if (isLight) {//light
                ContextCompat.getColor(context, R.color.meet_input_bg_color_light)
            } else {//dark
                ContextCompat.getColor(context, R.color.meet_input_bg_color_dark)
            }

            //add stroke
            if (hasError) { //error
                newStroke = ContextCompat.getColor(context, R.color.meet_input_error)
            } else if (getCurrentFocus()) {
                newStroke = ContextCompat.getColor(context, R.color.meet_color)
            }

            ShapeUtil.instance.setFillViewRadio2(context, this, fillColor, newStroke, radius)
        } else { //disable
            var fillRes = R.color.meet_btn_disable_bg_color_light
            if (!isLight) {
                fillRes = R.color.meet_btn_disable_bg_color_dark
            }


            ShapeUtil.instance.setFillViewRadio(context, this, fillRes, radius)
        }

    }

    fun setHint(text: String) {
        inputField?.setHint(text)
    }

    fun setOnInputChangeListener(change: OnInputChange?) {
        this.inputChangeListener = change
    }

    fun setInputType(type: MeetInputType) {
        inputField?.setSelfInputType(type)
    }

    fun requestEditTextFocus() {
        inputField?.requestFocus()
    }

    open fun getEditTextView(): CustomTextInput2? {
        return inputField
    }

    fun setTextSize(size: Float) {
        inputField?.setTextSize(size)
    }

    /**
     * Changes only the inner parentLayout's height, in pixels, by reusing its existing layout
     * params.
     */
    fun setHeight(height: Int) {
        parentLayout?.let {
            val params = it.layoutParams
            params.height = height
            it.setLayoutParams(params)
        }
    }

    fun setOnInputFocusChangeListener(listener: OnInputFocusChange?) {
        this.focusChangeListener = listener
    }

    companion object {
        /**
         * On ACTION_DOWN the parent is asked not to intercept if the field can scroll up or down,
         * so a scrolling parent does not take the field's own scroll gesture; ACTION_UP releases
         * that request. ACTION_MASK removes the pointer-index bits before the comparison.
         */
        fun interceptTouch(view: View, event: MotionEvent): Boolean {

            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    view.parent.requestDisallowInterceptTouchEvent(view.canScrollVertically(1) || view.canScrollVertically(-1))
                }
                MotionEvent.ACTION_UP -> {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }
                else -> {
                }
            }


            // Returning false leaves the event unconsumed, so the field still handles it normally.
            return false
        }
    }

    fun interface OnInputChange {
        fun onChange(content: String)
    }

    fun interface OnInputFocusChange {
        fun onChange(hasFocus: Boolean)
    }
}
