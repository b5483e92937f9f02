/*
 * Makes a text view act as a two-state check box, with separate text, fill and border colours for
 * the light and dark palettes. Defaults come from colour resources in the field initialisers, XML
 * attributes may override each one, and the font type is read through the CusRadioButton
 * styleable. The theme flag starts from App's global light setting and changes through
 * reloadTheme, while clicks and changeCheck flip curCheck. Every one of these paths ends in
 * refreshUI, which picks the three colours for the current theme and check state and applies them
 * through ShapeUtil with a 4 dp radius.
 */
package com.dravera.ex.widget

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

class CusCheckBox : MeetTextView{
    /**
     * True selects the light palette. The flag is read once at creation, so a later global theme
     * switch needs a reloadTheme call.
     */
    private var currentTheme = App.getApp().getIsLight()
    /**
     * The box always starts unchecked; no XML attribute sets its starting state.
     */
    private var curCheck = false

    /**
     * These initialisers run after the super constructor and before each constructor body, so
     * initSelf can pass them to getColor as fallbacks.
     */
    private var selectedColorLight = ContextCompat.getColor(context, R.color.bic_color)
    private var unSelectedColorLight = ContextCompat.getColor(context, R.color.bic_text_color_light)
    private var selectedColorDark = ContextCompat.getColor(context, R.color.bic_color)
    private var unSelectedColorDark = ContextCompat.getColor(context, R.color.bic_text_color_dark)

    /**
     * By default the checked and unchecked fills share one colour per theme, so only the text and
     * border show the state unless XML overrides a fill.
     */
    private var selectedFillColorLight = ContextCompat.getColor(context, R.color.bic_new_input_bg_color_light)
    private var unSelectedFillColorLight = ContextCompat.getColor(context, R.color.bic_new_input_bg_color_light)
    private var selectedFillColorDark = ContextCompat.getColor(context, R.color.bic_new_input_bg_color_dark)
    private var unSelectedFillColorDark = ContextCompat.getColor(context, R.color.bic_new_input_bg_color_dark)


    private var selectedBorderColorLight = ContextCompat.getColor(context, R.color.bic_color)
    /**
     * This stays null unless the XML sets it, and that null is passed straight to ShapeUtil as the
     * border colour of an unchecked box.
     */
    private var unSelectedBorderColorLight :Int? = null
    private var selectedBorderColorDark = ContextCompat.getColor(context, R.color.bic_color)
    private var unSelectedBorderColorDark :Int? = null


    constructor(context: Context) : super(context) {
        initSelf(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initSelf(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initSelf(context, attrs)
    }

    private fun initSelf(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, R.styleable.CusCheckBox, 0, 0)
            // The font type is read from an array obtained with the CusRadioButton styleable,
            // which declares that attribute.
            val fontArray =
                context.obtainStyledAttributes(it, R.styleable.CusRadioButton, 0, 0)
            val mFontStyle = fontArray.getInt(
                R.styleable.CusRadioButton_cus_radio_button_font_type,
                MeetTextType.Regular.typeValue
            )
            fontArray.recycle()

            this.selectedColorLight = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_checked_text_color_light,
                selectedColorLight
            )
            this.unSelectedColorLight = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_unchecked_text_color_light,
                unSelectedColorLight
            )
            this.selectedColorDark = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_checked_text_color_dark,
                selectedColorDark
            )
            this.unSelectedColorDark = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_unchecked_text_color_dark,
                unSelectedColorDark
            )

            this.selectedFillColorLight = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_checked_fill_color_light,
                selectedFillColorLight
            )
            this.unSelectedFillColorLight = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_unchecked_fill_color_light,
                unSelectedFillColorLight
            )
            this.selectedFillColorDark = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_checked_fill_color_dark,
                selectedFillColorDark
            )
            this.unSelectedFillColorDark = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_unchecked_fill_color_dark,
                unSelectedFillColorDark
            )

            this.selectedBorderColorLight = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_checked_border_color_light,
                selectedBorderColorLight
            )
            // hasValue is checked first because getColor needs a non-null default, and 0 is itself
            // a valid colour; a missing attribute therefore stays null instead of becoming 0.
            this.unSelectedBorderColorLight = if (typedArray.hasValue(R.styleable.CusCheckBox_cus_checkbox_unchecked_border_color_light))
                typedArray.getColor(
                    R.styleable.CusCheckBox_cus_checkbox_unchecked_border_color_light,0)
                 else null

            this.selectedBorderColorDark = typedArray.getColor(
                R.styleable.CusCheckBox_cus_checkbox_checked_border_color_dark,selectedBorderColorDark)
            this.unSelectedBorderColorDark = if (typedArray.hasValue(R.styleable.CusCheckBox_cus_checkbox_unchecked_border_color_dark))
                typedArray.getColor(
                    R.styleable.CusCheckBox_cus_checkbox_unchecked_border_color_dark,0)
                else null


            setFontTypeface(MeetTextType.getTypeByValue(mFontStyle))
            typedArray.recycle()
        }
        // This runs whether or not attrs was given, so a box created in code still gets its
        // default colours and shape.
        refreshUI()
        // Tapping toggles through changeCheck, so the listener is notified; a caller that sets its
        // own click listener replaces this toggle.
        setOnClickListener {
            changeCheck(!curCheck)
        }
    }

    /**
     * This only recolours from the palettes already loaded and keeps the current check state.
     */
    fun reloadTheme(isLight: Boolean) {
        currentTheme = isLight
        refreshUI()
    }

    var checkChangeListener:CheckChangeListener?= null

    /**
     * An equal value returns early, so repeated calls neither redraw nor notify; changes made in
     * code notify the listener the same way taps do.
     */
    fun changeCheck(check: Boolean){
        if(check == curCheck) return
        curCheck = check
        refreshUI()
        checkChangeListener?.onChange(curCheck)
    }

    /**
     * Each colour is chosen by theme first and then by check state. For example, a light theme
     * with the box unchecked gives unSelectedColorLight text, unSelectedFillColorLight fill and
     * unSelectedBorderColorLight border, which is null unless the XML set it.
     */
    private fun refreshUI() {
        val textColor = if(currentTheme)
            if(curCheck) selectedColorLight else unSelectedColorLight
        else
            if(curCheck) selectedColorDark else unSelectedColorDark
        setTextColor(textColor)

        val fillViewColor =  if(currentTheme)
            if(curCheck) selectedFillColorLight else unSelectedFillColorLight
        else
            if(curCheck) selectedFillColorDark else unSelectedFillColorDark


        val borderViewColor =  if(currentTheme)
            if(curCheck) selectedBorderColorLight else unSelectedBorderColorLight
        else
            if(curCheck) selectedBorderColorDark else unSelectedBorderColorDark

        // The 4 dp radius is converted to pixels for the current screen density on every refresh.
        ShapeUtil.getInstance().setFillViewRadio2(context,this,fillViewColor,borderViewColor, ScreenUtil.dip2px(context,4f))
    }

    interface CheckChangeListener{
        fun onChange(curCheck:Boolean)
    }

}
