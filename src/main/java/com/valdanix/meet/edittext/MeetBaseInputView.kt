/*
 * Builds a rounded input field by inflating a layout that holds a prefix label, a MeetEditTextView
 * and a clear icon, then reads XML attributes and wires listeners. Typing flows from the edit
 * field's listener through getContent into updateCleanVisibility and then to inputChangeListener.
 * Focus changes call changeBg, which redraws the fill and border from the edit field's focus,
 * enabled state and theme, and then notify focusChangeListener. Tapping the clear icon notifies
 * cleanListener and empties the text, which sends "" down the typing path. The inner LinearLayout
 * (parentLayout) takes extra header and footer views and gets the horizontal padding and height.
 */
package com.valdanix.meet.edittext

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.InputFilter
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.R
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

open class MeetBaseInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Found by id after inflation; every member uses safe calls, so a layout without these ids
     * leaves them null and makes the related calls do nothing.
     */
    var preView: MeetTextView? = null
    var editTextView: MeetEditTextView? = null
    var clearIcon: ImageView? = null
    var parentLayout: LinearLayout? = null
    /**
     * Overwritten in initViews with the XML value, or 8dp converted to px; it is applied once, as
     * left and right padding of parentLayout.
     */
    var horizontalPadding: Float = 0f
    var inputChangeListener: OnInputChange? = null
    var cleanListener: OnCleanListener? = null
    var focusChangeListener: OnInputFocusChange? = null
    /**
     * When non-null, changeBg uses it as the border colour resource in place of the focus border,
     * whether or not the field has focus.
     */
    private var tempBorderColor: Int? = null
    /**
     * Gates the clear icon; setEnable overwrites it with the enabled state.
     */
    var cleanModeEnabled = true
    /**
     * Read only by changeBg, so changing it has no visible effect until the next redraw.
     */
    var focusFrameEnabled = true
    var autoBgEnabled = true
    var autoFrameEnabled = true

    /**
     * Must stay below the property declarations, because Kotlin runs initializers in order; if it
     * came first, the defaults above would run after initViews and overwrite autoBgEnabled,
     * horizontalPadding and the other values read from XML.
     */
    init {
        initViews(context, attrs)
    }

    companion object {
        @JvmStatic
        fun touchIntercept(
            view: View,
            event: MotionEvent,
        ) = with(view) {
            // Always returns false, so the edit field still gets and handles the event after the
            // parent is told whether it may intercept.
            event.let {
                // Masking with ACTION_MASK drops the pointer index bits, so multi-touch variants
                // of these actions compare correctly.
                if (((it.action and MotionEvent.ACTION_MASK))
                    == MotionEvent.ACTION_DOWN
                ) {
                    // 禁止父布局拦截手势
                    parent.requestDisallowInterceptTouchEvent(
                        canScrollVertically(1) or
                                canScrollVertically(-1)
                    )
                } else if (((it.action and MotionEvent.ACTION_MASK))
                    == MotionEvent.ACTION_UP
                ) {
                    //每次结束需要重新允许父布局拦截
                    parent.requestDisallowInterceptTouchEvent(false)
                }
                false
            }
        }

        @JvmStatic
        fun onCleanClick(host: MeetBaseInputView, v: View) {
            // The listener runs before the text is cleared, so it can still read the old content;
            // clearing then fires the text watcher, which hides the icon and reports "" to
            // inputChangeListener.
            host.cleanListener?.onClean()
            host.editTextView?.setText("")
        }


        @JvmStatic
        fun onFocusChanged(host: MeetBaseInputView, v: View?, hasFocus: Boolean) {
            host.changeBg()
            host.focusChangeListener?.onChange(hasFocus)
        }
    }


    /**
     * Called once from init. The -1 values below mean that an attribute was not set.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initViews(
        context: Context,
        attrs: AttributeSet?,
    ) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.meet_layout_input_normal, this)
        gravity = Gravity.CENTER_VERTICAL
        editTextView = findViewById(R.id.et_input)
        preView = findViewById(R.id.tv_pre)
        var hint = ""
        var maxSize = -1
        var textSizeSet = -1f
        var inputTypeSet: MeetInputType? = null

        if (attrs != null) {
            context.obtainStyledAttributes(attrs,
                R.styleable.MeetBaseInputView)
                .apply {
                    hint = getString(R.styleable.MeetBaseInputView_hint) ?: ""
                    maxSize = getInt(R.styleable.MeetBaseInputView_maxSize, -1)
                    // getDimension returns pixels, so the value is converted to sp, the unit
                    // TextView.setTextSize(Float) expects; for example 32px at density 2 becomes
                    // 16sp.
                    textSizeSet = getDimension(R.styleable.MeetBaseInputView_android_textSize, -1f)
                    autoBgEnabled =
                        getBoolean(R.styleable.MeetBaseInputView_support_auto_bg, true)
                    autoFrameEnabled =
                        getBoolean(R.styleable.MeetBaseInputView_support_auto_frame, true)
                    horizontalPadding =
                        getDimension(R.styleable.MeetBaseInputView_meet_base_input_horizontal_padding,
                            ScreenUtil.dip2px(context, 8f).toFloat())
                    editTextView?.setFontTypeface(MeetTextType.getTypeByValue(getInt(
                        R.styleable.MeetBaseInputView_input_view_font_type,
                        MeetTextType.Regular.typeValue)))
                    // A missing attribute gives -1, which maps to null, and setSelfInputType(null)
                    // then sets plain multi-line text.
                    inputTypeSet =
                        MeetInputType.getTypeByValue(getInt(R.styleable.MeetBaseInputView_meet_input_type,
                            -1))
                    recycle()
                }
        }
        if (textSizeSet != -1f) {
            setTextSize(ScreenUtil.px2sp(context, textSizeSet).toFloat())
        }

        editTextView?.setSelfInputType(inputTypeSet)

        editTextView?.setOnTouchListener { view: View, event: MotionEvent ->
            touchIntercept(view, event)
        }
        // Open hook for subclasses; because it runs during construction, an override must not rely
        // on fields of the subclass, which are not initialized yet.
        if (setEditViewSingleLine()) {
            editTextView?.setSingleLine(true)
        }
        parentLayout = findViewById<LinearLayout>(R.id.ll_parent)?.apply {
            val padding = horizontalPadding.toInt()
            setPadding(padding, 0, padding, 0)
        }

        clearIcon = findViewById<ImageView>(R.id.iv_clean)?.apply {
            setOnClickListener {
                onCleanClick(this@MeetBaseInputView, it)
            }
        }
        // Runs after editTextView is found, because changeBg reads focus, enabled state and theme
        // from it.
        changeBg()

        editTextView?.setOnFocusChangeListener { view: View?, b: Boolean ->
            onFocusChanged(this@MeetBaseInputView, view, b)
        }

        editTextView?.setListener(object : MeetEditTextView.CusEditTextViewListener {
            override fun onInputChange() {
                val content = getContent()
                updateCleanVisibility(content)
                inputChangeListener?.onChange(content)
            }
        })

        setHint(hint)

        if (maxSize != -1) {
            setMaxLength(maxSize)
        }
        // Sets the initial icon state, since no text change has fired yet.
        updateCleanVisibility(getContent())
    }

    open fun addFooterView(view: View) {
        parentLayout?.addView(view)
    }

    open fun addHeaderView(view: View) {
        // Index 0 puts the view before everything already inside parentLayout.
        parentLayout?.addView(view, 0)
    }

    /**
     * Example: enabled, light theme, focused, both frame flags on and no temporary colour gives
     * the light fill with a meet_color border and a 6dp radius. When disabled, the border is never
     * drawn, and the background is either the disabled fill or removed entirely.
     */
    open fun changeBg() {
        val hasFocus = getCurrentInputHasFocus()
        val isLight = getCurrentInputThemeIsLight()
        val isEnable = getCurrentInputIsEnable()
        if (isEnable) {
            var bgRes =
                if (isLight) R.color.meet_input_bg_color_light else R.color.meet_input_bg_color_dark
            var frameRes = if (hasFocus && focusFrameEnabled && autoFrameEnabled) {
                R.color.meet_color
            } else null
            if (tempBorderColor != null) {
                frameRes = tempBorderColor
            }

            ShapeUtil.getInstance()
                .setFillViewRadio(context,
                    this,
                    if (autoBgEnabled) bgRes else null,
                    frameRes,
                    ScreenUtil.dip2px(context, 6f))
        } else {
            if (autoBgEnabled) {
                ShapeUtil.getInstance()
                    .setFillViewRadio(context,
                        this,
                        if (isLight) R.color.meet_btn_disable_bg_color_light else R.color.meet_btn_disable_bg_color_dark,
                        ScreenUtil.dip2px(context, 6f))
            } else {
                background = null
            }

        }
    }

    fun changeCleanMode(support: Boolean) {
        cleanModeEnabled = support
        updateCleanVisibility(getContent())
    }

    /**
     * The JvmName keeps the property getter from clashing on the JVM with the getContent()
     * function below.
     */
    @get:JvmName("contentOf") val content get() = getContent()

    fun getContent(): String {
        if (editTextView != null) {
            return editTextView!!.text.toString()
        } else {
            return ""
        }
    }

    /**
     * Each falls back to true when there is no edit field, so changeBg then draws the enabled
     * light style.
     */
    fun getCurrentInputHasFocus() = editTextView?.let { it.hasFocus() } ?: true
    fun getCurrentInputIsEnable() = editTextView?.let { it.isEnabled } ?: true
    fun getCurrentInputThemeIsLight() = editTextView?.let { it.getCurrentThemeIsLight() } ?: true

    fun requestEditTextFocus() {
        editTextView?.requestFocus()
    }


    fun setEditOptions(options: Int) {
        editTextView?.imeOptions = options
    }

    fun setEditTextContent(str: String) {
        editTextView?.setText(str)
    }

    open fun setEnable(isEnable: Boolean) {
        editTextView?.setEnabled(isEnable)
        changeBg()
        // Enabling turns the clear icon mode back on even if changeCleanMode(false) was called
        // earlier.
        cleanModeEnabled = isEnable
        updateCleanVisibility(getContent())
    }

    open fun setEditViewSingleLine() = true

    fun setFocusFrame(isFrame: Boolean) {
        focusFrameEnabled = isFrame
    }

    fun setHeight(height: Int) {
        // Sizes the inner layout, not this view; the height is in pixels.
        parentLayout?.let {
            val layoutParams = it.layoutParams
            layoutParams.height = height
            it.layoutParams = layoutParams
        }
    }

    fun setHint(hintStr: String) {
        editTextView?.hint = hintStr
    }

    fun setHint(hintId: Int) {
        val hint = context.getString(hintId)
        setHint(hint)
    }

    fun setInputCleanListener(listener: OnCleanListener?) {
        this.cleanListener = listener
    }

    fun setInputType(type: MeetInputType) {
        editTextView?.setSelfInputType(type)
    }

    /**
     * Replaces the whole filter array, so any other filters on the edit field are removed.
     */
    fun setMaxLength(length: Int) {
        val filterArray: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(length))
        editTextView?.filters = filterArray
    }

    fun setMaxLimit(limit: Double) {
        editTextView?.setMaxLimit(limit)
    }

    fun setOnInputChangeListener(listener: OnInputChange?) {
        inputChangeListener = listener
    }

    fun setOnInputFocusChangeListener(listener: OnInputFocusChange?) {
        focusChangeListener = listener
    }

    fun setPreStr(str: String) {
        preView?.text = str
    }

    fun setPrecisionLimit(limit: Int) {
        editTextView?.setInputPrecision(limit)
    }

    /**
     * Pass null to restore the focus-based border; the value is used like the colour resource ids
     * in changeBg.
     */
    fun setTempBorderColor(color: Int?) {
        tempBorderColor = color
        changeBg()
    }

    open fun setTextSize(textSize: Float) {
        editTextView?.setTextSize(textSize)
        preView?.setTextSize(textSize)
    }

    /**
     * The edit field's theme must be reloaded first, because changeBg reads it from the edit
     * field.
     */
    open fun setTheme(isLight: Boolean) {
        editTextView?.reloadTheme(isLight)
        changeBg()
        preView?.setTextColor(ContextCompat.getColor(context,
            if (isLight) R.color.meet_text_color_light else R.color.meet_text_color_dark))
    }

    fun setTransformationMethod(method: TransformationMethod?) {
        editTextView?.transformationMethod = method
    }

    fun setTypeface(typeFace: Typeface) {
        editTextView?.typeface = typeFace
    }

    fun updateCleanVisibility(content: String) {
        // GONE rather than INVISIBLE, so the icon frees its space when hidden.
        clearIcon?.visibility = if (cleanModeEnabled && content.isNotEmpty()) VISIBLE else GONE
    }

    interface OnCleanListener {
        fun onClean()
    }

    interface OnInputChange {
        fun onChange(change: String)
    }

    interface OnInputFocusChange {
        fun onChange(hasFocus: Boolean)
    }
}
