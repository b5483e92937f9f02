/*
 * Shows a radio button whose text colour follows its checked state, with separate checked and
 * unchecked colours for the light and dark themes and a font chosen by MeetTextType. initSelf
 * reads colour and font overrides from XML, then applies the theme given by App's global light
 * flag. reloadTheme wraps the chosen pair in a two-state ColorStateList, so the platform switches
 * colours on check changes without further code. setFontTypeface stores the type and loads the
 * matching typeface.
 */
package com.dravera.ex.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.TextViewFontLoader

open class CusRadioButton : AppCompatRadioButton {

    private var selectedColorLight = ContextCompat.getColor(context, R.color.bic_text_color_light)
    private var unSelectedColorLight = ContextCompat.getColor(context, R.color.bic_light_grey_color)
    private var selectedColorDark = ContextCompat.getColor(context, R.color.bic_text_color_dark)
    private var unSelectedColorDark = ContextCompat.getColor(context, R.color.bic_deep_grey_color)
    /**
     * This holds the last font type applied and starts as Regular; setSelfTypeFace reads it.
     */
    private var type = MeetTextType.Regular

    constructor(context: Context) : super(context) {
        initSelf(context,null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initSelf(context,attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initSelf(context,attrs)
    }

    /**
     * Overrides fall back to the resource defaults above, and a button built without attrs keeps
     * those defaults and Regular text.
     */
    private fun initSelf(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CusRadioButton,0,0)
            val mFontStyle = typedArray.getInt(R.styleable.CusRadioButton_cus_radio_button_font_type,MeetTextType.Regular.typeValue)
            this.selectedColorLight = typedArray.getColor(R.styleable.CusRadioButton_cus_radio_button_checked_color_light,selectedColorLight)
            this.unSelectedColorLight = typedArray.getColor(R.styleable.CusRadioButton_cus_radio_button_unchecked_color_light,unSelectedColorLight)
            this.selectedColorDark = typedArray.getColor(R.styleable.CusRadioButton_cus_radio_button_checked_color_dark,selectedColorDark)
            this.unSelectedColorDark = typedArray.getColor(R.styleable.CusRadioButton_cus_radio_button_unchecked_color_dark,unSelectedColorDark)
            setFontTypeface(MeetTextType.getTypeByValue(mFontStyle))
            typedArray.recycle()
        }
        // The theme is read once here, so later global theme changes need an explicit reloadTheme
        // call.
        val isLight = App.getApp().getIsLight()
        reloadTheme(isLight)
    }

    /**
     * Only the text colour changes; the font and check state are left as they are.
     */
    fun reloadTheme(isLight:Boolean){
        this.setTextColor(getRadioButtonColor(if(isLight) selectedColorLight else selectedColorDark,
            if(isLight) unSelectedColorLight else unSelectedColorDark
        ))
    }

    /**
     * 返回一个RadioButton状态的ColorStateList，由checked状态和normal状态的颜色构成
     * @param selectedColor：checked状态下的颜色
     * @param unselectedColor：normal状态下的颜色
     */
    fun getRadioButtonColor(selectedColor: Int, unselectedColor: Int): ColorStateList {
        // The first matching state set wins. Checked comes first, and the negated attribute
        // matches every unchecked state, so every state maps to one of the two colours.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colors = intArrayOf(selectedColor, unselectedColor)
        return ColorStateList(states, colors)
    }



    /**
     * This is public so initSelf and callers share one path that records the type and then reloads
     * the typeface.
     */
    fun setFontTypeface(tf: MeetTextType) {
        type = tf
        setSelfTypeFace()
    }

    private fun setSelfTypeFace(){
        this.typeface = TextViewFontLoader.getTypeFaceByType(type)
    }

}
