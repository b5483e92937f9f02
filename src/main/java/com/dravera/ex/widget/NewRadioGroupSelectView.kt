/*
 * Shows a horizontally scrolling row of radio buttons built from a list of NewRadioItem and
 * reports the user's pick to an OnNewRadioGroupSelectListener. The addData and addItemData methods
 * fill contents and then call addRadioButonToParent, which rebuilds a RadioGroup inside the inner
 * LinearLayout on a later UI-thread pass. Each button's id is baseID plus its list position, and
 * every lookup turns a checked id back into that position. The light and dark text, background and
 * border colors come from styled attributes and are applied by refreshRadioButton whenever the
 * buttons are rebuilt or reloadTheme switches the theme.
 */
package com.dravera.ex.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.ice.work.lib.utils.LogUtil
import com.valdanix.meet.util.ShapeUtil

class NewRadioGroupSelectView : HorizontalScrollView {

    /**
     * Items in display order; an item's position here equals its button's child position and id
     * offset.
     */
    private val contents: ArrayList<NewRadioItem> = arrayListOf()
    /**
     * Chooses between the light and dark color sets; it is read with !! in refreshRadioButton.
     */
    private var curThemeIsLight: Boolean? = App.getApp().isLight
    /**
     * First button id; button n gets baseID + n, so an id of baseID + 2 maps back to item 2.
     */
    private val baseID: Int = R.id.auto_focus
    var listener: OnNewRadioGroupSelectListener? = null
    @JvmName("setListenerOf") fun setListener(l: OnNewRadioGroupSelectListener?) { listener = l }
    private var parentRadioGroup: RadioGroup? = null

    /**
     * Set only for the length of clean(), so the group's checked listener can tell a programmatic
     * clear from a user pick.
     */
    private var isProgrammaticClear: Boolean = false
    private val lin: LinearLayout

    private var margin: Int = 10
    /**
     * -1 means no fixed width: buttons wrap their content and get paddingLR on both sides instead.
     */
    private var itemWidth: Int = -1
    private var paddingLR: Int = 0

    private var lightNormalTextColor: Int? = null
    private var darkNormalTextColor: Int? = null

    private var lightSelectTextColor: Int? = null
    private var darkSelectTextColor: Int? = null

    private var lightSelectBgColor: Int? = null
    private var darkSelectBgColor: Int? = null

    private var lightNormalBgColor: Int? = null
    private var darkNormalBgColor: Int? = null

    private var lightSelectBorderColor: Int? = null
    private var darkSelectBorderColor: Int? = null

    private var lightNormalBorderColor: Int? = null
    private var darkNormalBorderColor: Int? = null

    private var radioButtonTextSize: Float = 0F
    private var radioSize: Float = 0F

    /**
     * When false, no button starts checked after a rebuild.
     */
    private var supportDefaultSelect: Boolean = true

    constructor(context: Context) : this(context, null)

    /**
     * Reads all sizes and colors from the styled attributes, then runs one empty build that only
     * clears the inner layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        lin = LinearLayout(context)
        isHorizontalScrollBarEnabled = false
        addView(lin)

        val arr =
            context.obtainStyledAttributes(attrs, R.styleable.NewRadioGroupSelectView)
        margin = arr.getDimension(R.styleable.NewRadioGroupSelectView_radio_margin, margin.toFloat())
            .toInt()
        itemWidth =
            arr.getDimension(R.styleable.NewRadioGroupSelectView_radio_item_width, itemWidth.toFloat())
                .toInt()
        paddingLR =
            arr.getDimension(R.styleable.NewRadioGroupSelectView_radio_padding, paddingLR.toFloat())
                .toInt()

        // Default text size is 12sp in pixels, replaced by the attribute if set; radioSize falls
        // back to 6sp.
        radioButtonTextSize = ScreenUtil.spToPx(context, 12)
        radioButtonTextSize = arr.getDimension(R.styleable.NewRadioGroupSelectView_new_radio_button_text_size, radioButtonTextSize)
        radioSize = arr.getDimension(R.styleable.NewRadioGroupSelectView_radio_item_value, ScreenUtil.spToPx(context, 6))

        lightNormalTextColor =
            arr.getColor(R.styleable.NewRadioGroupSelectView_lightNormalTextColor, ContextCompat.getColor(App.getContext(),R.color.new_gray))
        darkNormalTextColor =
            arr.getColor(R.styleable.NewRadioGroupSelectView_darkNormalTextColor, ContextCompat.getColor(App.getContext(),R.color.new_gray))

        lightSelectTextColor = arr.getColor(R.styleable.NewRadioGroupSelectView_lightSelectTextColor, ContextCompat.getColor(App.getContext(),R.color.bic_text_color_light))
        darkSelectTextColor = arr.getColor(R.styleable.NewRadioGroupSelectView_darkSelectTextColor, ContextCompat.getColor(App.getContext(),R.color.bic_text_color_dark))

        lightSelectBgColor = arr.getColor(R.styleable.NewRadioGroupSelectView_lightSelectBgColor, ContextCompat.getColor(context,R.color.bic_radio_bg_color_light))
        darkSelectBgColor = arr.getColor(R.styleable.NewRadioGroupSelectView_darkSelectBgColor, ContextCompat.getColor(context,R.color.bic_radio_bg_color_dark))

        // For the optional background and border colors, a value of -1 (or no attribute) is stored
        // as null; refreshRadioButton then uses 0 for the background and passes the null border
        // through.
        val hasNormalLightBgColor = arr.hasValue(R.styleable.NewRadioGroupSelectView_lightNormalBgColor)
        var nc = (if (hasNormalLightBgColor) arr.getColor(R.styleable.NewRadioGroupSelectView_lightNormalBgColor, -1) else -1)
        lightNormalBgColor = if (hasNormalLightBgColor && nc != -1) nc else null

        val hasNormalDarkBgColor = arr.hasValue(R.styleable.NewRadioGroupSelectView_darkNormalBgColor)
        nc = if (hasNormalDarkBgColor) arr.getColor(R.styleable.NewRadioGroupSelectView_darkNormalBgColor, -1) else -1
        darkNormalBgColor = if (nc != -1) nc else null


        val slbc = if(arr.hasValue(R.styleable.NewRadioGroupSelectView_lightSelectBorderColor)) arr.getColor(R.styleable.NewRadioGroupSelectView_lightSelectBorderColor, -1) else -1
        lightSelectBorderColor = if (slbc != -1) slbc else null
        val sdbc = if(arr.hasValue(R.styleable.NewRadioGroupSelectView_darkSelectBorderColor)) arr.getColor(R.styleable.NewRadioGroupSelectView_darkSelectBorderColor, -1) else -1
        darkSelectBorderColor = if (sdbc != -1) sdbc else null

        val nlbc = if(arr.hasValue(R.styleable.NewRadioGroupSelectView_lightNormalBorderColor)) arr.getColor(R.styleable.NewRadioGroupSelectView_lightNormalBorderColor, -1) else -1
        lightNormalBorderColor = if (nlbc != -1) nlbc else null
        val ndbc = if(arr.hasValue(R.styleable.NewRadioGroupSelectView_darkNormalBorderColor)) arr.getColor(R.styleable.NewRadioGroupSelectView_darkNormalBorderColor, -1)  else -1
        darkNormalBorderColor = if (ndbc != -1) ndbc else null

        arr.recycle()

        // contents is still empty here, so this only clears the inner layout and returns before
        // posting.
        this.addRadioButonToParent()


    }

    /**
     * Stores the theme flag and recolors the current buttons in place without rebuilding them.
     */
    fun reloadTheme(light: Boolean) {
        this.curThemeIsLight = light
        refreshRadioButton()
    }

    /**
     * Builds one ColorStateList from the selected and normal text colors, with 0 for a missing
     * color. It then gives each RadioButton a selected and a normal shape drawable made from the
     * theme's background color, border color and radioSize.
     */
    fun refreshRadioButton() {
        val selectColor = if (curThemeIsLight!!) lightSelectTextColor else darkSelectTextColor
        val normalColor = if (curThemeIsLight!!) lightNormalTextColor else darkNormalTextColor
        val colorList: ColorStateList = BgColorUtil.getRadioButtonColor(selectColor ?: 0, normalColor ?: 0)
        val size = parentRadioGroup?.childCount ?: 0
        for (i in 0..<size) {
            val childView = (parentRadioGroup!!.getChildAt(i))
            if (childView is RadioButton) {
                childView.setTextColor(colorList)
                val selectBgColor = (if (curThemeIsLight!!) lightSelectBgColor else darkSelectBgColor) ?: 0
                val sbc = if (curThemeIsLight!!) lightSelectBorderColor else darkSelectBorderColor
                val normalBgColor = (if (curThemeIsLight!!) lightNormalBgColor else darkNormalBgColor) ?: 0
                val nbc = if (curThemeIsLight!!) lightNormalBorderColor else darkNormalBorderColor
                val selectD: Drawable? = ShapeUtil.getInstance().getFillViewRadio2(childView.context, selectBgColor, sbc, this.radioSize)
                val normalD: Drawable? = ShapeUtil.getInstance().getFillViewRadio2(childView.context, normalBgColor, nbc, this.radioSize)
                BgColorUtil.setRadioButtonDrawable(childView, selectD, normalD)
            }
        }
    }


    /**
     * Clears the inner layout at once, but builds the new group only inside post, so the group,
     * its listener and the buttons are created on a later UI-thread pass.
     */
    private fun addRadioButonToParent() {
        lin.removeAllViews()
        if (contents.isEmpty()) {
            return
        }
        post {

            // The previous group is emptied and dropped before a fresh one is attached to lin.
            parentRadioGroup?.apply {
                removeAllViews()
                parentRadioGroup = null
            }
            parentRadioGroup = RadioGroup(context).also {
                lin.addView(it)
            }
            parentRadioGroup!!.orientation = LinearLayout.HORIZONTAL
            // The listener is attached before any button is added, so checking a default button
            // during the build can reach it as well.
            parentRadioGroup!!.setOnCheckedChangeListener { _, checkId ->
                LogUtil.d(
                    "NewRadioGroupSelectView",
                    "setOnCheckedChangeListener，isProgrammaticClear：$isProgrammaticClear"
                )
                if (!isProgrammaticClear) {
                    //非无痕调用
                    val checkIndex = checkId - baseID
                    if (checkIndex < 0 || checkIndex > contents.size - 1) {
                        LogUtil.d(
                            "NewRadioGroupSelectView",
                            "setOnCheckedChangeListener，失败，下标不合法，checkIndex：$checkIndex"
                        )
                    } else {
                        contents[checkIndex].let {
                            // Writes the position into the item before handing it to the caller's
                            // listener.
                            it.index = checkIndex
                            listener?.onSelected(it)
                        }
                    }
                }

            }
            var index = 0
            // If any item is marked defaultSelect, only those are checked; otherwise the first
            // button is. With A, B(default), C(default), the group keeps C checked because
            // checking C unchecks B.
            val checkDefaultSelect = hasDefaultSelect(contents)
            for (d in contents) {
                val idx = index + 1
                val rd: RadioButton =
                    if (d.dradable != -1) {
                        createDrawableRadioButton(d.dradable, index)
                    } else createTextRadioButton(d.name, index)
                parentRadioGroup!!.addView(rd)
                //默认选中
                if (supportDefaultSelect) {
                    if (checkDefaultSelect) {
                        if (d.defaultSelect) rd.isChecked = true
                    } else {
                        if (index == 0) {
                            rd.isChecked = true
                        }
                    }
                }
                index = idx
            }

            // Layout params are applied one more pass later and take this scroll view's height at
            // that moment as each button's height.
            parentRadioGroup!!.post {

                parentRadioGroup!!.apply {
                    val count = childCount
                    for (i in 0..<count) {
                        val button: RadioButton = getChildAt(i) as RadioButton
                        val param = RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT,
                            this@NewRadioGroupSelectView.height
                        )

                        if (itemWidth != -1) {
                            param.width = itemWidth
                        } else {
                            button.setPadding(paddingLR, 0, paddingLR, 0)
                        }

                        // Splits margin between neighbors. With margin 10 and three buttons, the
                        // first gets right 5, the middle gets 5 on each side and the last gets
                        // left 5. A single button is treated as the first.
                        var left = 0
                        var right = 0
                        if (i == 0) {
                            //第一个
                            right = margin / 2
                        } else if (i == childCount - 1) {
                            //最后一个
                            left = margin / 2
                        } else {
                            right = margin / 2
                            left = margin / 2
                        }
                        param.setMargins(left, 0, right, 0)
                        button.layoutParams = param
                    }
                }
            }

            // Applies colors and drawables right after the buttons are added, still within the
            // posted block.
            this.refreshRadioButton()
        }
    }

    private fun hasDefaultSelect(contents: ArrayList<NewRadioItem>): Boolean {
        for (item in contents) {
            if (item.defaultSelect) {
                return true
            }
        }
        return false
    }

    private fun createTextRadioButton(name: String, index: Int): RadioButton {
        return createRadioButton(name, index)
    }

    private fun createDrawableRadioButton(icon: Int, index: Int): RadioButton {
        return createRadioButton(icon, index)
    }

    /**
     * Makes a bare button with no check mark, with id baseID + index. A String label is centered
     * as text; the label is ignored for any other type.
     */
    private fun createRadioButton(labView: Any?, index: Int): RadioButton {
        // the button id encodes its position: baseID + index
        val id = this.baseID + index
        val rd = RadioButton(context)
        rd.id = id
        rd.buttonDrawable = null
        if (labView != null) {
            if (labView is String) {
                rd.text = labView
                rd.gravity = Gravity.CENTER

            } else if (labView is Int) {
            }
        }

        rd.setTextSize(TypedValue.COMPLEX_UNIT_PX, radioButtonTextSize)

        // All buttons start unchecked; the caller decides the default check after adding the
        // button to the group.
        rd.isChecked = false

        return rd

    }

    /**
     * Compares the argument with child ids, so it expects an id such as baseID + n, not a
     * position; parentRadioGroup must already exist.
     */
    fun hasView(i: Int): Boolean {
        val count = parentRadioGroup!!.childCount
        for (index in 0..<count) {
            val childAt = parentRadioGroup!!.getChildAt(index)
            if (childAt.id == i) {
                return true
            }
        }
        return false
    }


    /**
     * Replaces the items and triggers a rebuild; the supportDefaultSelect set by the two-argument
     * form stays in effect for later calls.
     */
    fun addData(stringList: List<NewRadioItem>) {
        contents.clear()
        this.addItemData(stringList)
    }
    fun addData(stringList: List<NewRadioItem>, supportDefaultSelect: Boolean) {
        this.supportDefaultSelect = supportDefaultSelect
        contents.clear()
        this.addItemData(stringList)
    }

    /**
     * Appends to the current items and rebuilds every button, not only the new ones.
     */
    fun addItemData(stringList: List<NewRadioItem>) {
        contents.addAll(stringList)
        this.addRadioButonToParent()
    }

    fun currentTabSize(): Int {
        return contents.size
    }

    fun cleanAll() {
        contents.clear()
        this.addRadioButonToParent()
    }

    /**
     * Returns -1 when there is no group, no buttons or no checked button; otherwise it returns the
     * checked id minus baseID, which is the child position.
     */
    fun getCheckItemIndex(): Int {
        if (parentRadioGroup == null) return -1
        if (parentRadioGroup!!.childCount == 0) return -1
        if (parentRadioGroup!!.checkedRadioButtonId == -1) return -1
        return (parentRadioGroup!!.checkedRadioButtonId) - baseID
    }

    fun getItemIndexByFlag(flag: Any): Int {
        for ((index, value) in contents.withIndex()) {
            if (value.flag == flag) {
                return index
            }
        }
        return -1
    }

    /**
     * Uses the checked position as a child index and returns an empty string when nothing is
     * checked.
     */
    fun getCheckItemText(): String {
        val index = getCheckItemIndex()
        if (index == -1) return ""

        val rButton = parentRadioGroup!!.getChildAt(index) ?: return ""
        val rb = rButton as RadioButton
        return rb.text.toString()
    }

    fun setItemText(pos: Int, text: String) {
        this.getRadioButton(pos)?.let {
            it.text = text
        }
    }


    /**
     * Returns null for an out-of-range index or a non-RadioButton child, including before the
     * posted build has created the group.
     */
    fun getRadioButton(index: Int): RadioButton? {
        val count = parentRadioGroup?.childCount ?: 0
        if (index > -1 && index < count) {

            parentRadioGroup?.let {

                val view = it.getChildAt(index)
                if (view != null && view is RadioButton) {
                    return view
                }
            }
        }

        return null
    }

    /**
     * Also checks the position against contents, since the buttons are rebuilt later than contents
     * changes.
     */
    fun getCheckItemFlag(): Any? {
        val checkItemIndex = this.getCheckItemIndex()
        if (checkItemIndex < 0 || checkItemIndex >= contents.size) return null
        return contents[checkItemIndex].flag
    }

    /**
     * Ignores positions outside the current children. Checking a button here goes through the
     * group's listener, which calls onSelected.
     */
    fun setCheckItem(findSelfEarn: Int) {

        if (findSelfEarn < 0 || findSelfEarn >= (parentRadioGroup?.childCount ?: 0)) {
            return
        }

        val view = parentRadioGroup?.getChildAt(findSelfEarn)
        if (view != null && view is RadioButton) {
            view.isChecked = true
        }
    }

    /**
     * The flag is raised only while clearCheck runs so the resulting change callback does not call
     * onSelected.
     */
    fun clean() {
        this.isProgrammaticClear = true
        parentRadioGroup?.clearCheck()
        this.isProgrammaticClear = false
    }


    /**
     * The constructor's defaultSelect and flag are plain parameters. The property initializers run
     * first and set them to false and null, then init copies the arguments over them.
     */
    class NewRadioItem(var name: String, defaultSelect: Boolean, flag: Any?) {
        var index: Int = -1
        var defaultSelect: Boolean = false
        var flag: Any? = null
        /**
         * -1 selects a text button; any other value goes to createDrawableRadioButton.
         */
        var dradable = -1

        constructor(name: String) : this(name, false, null)

        constructor(name: String, flag: Any?) : this(name, false, flag)

        init {
            this.name = name
            this.flag = flag
            this.defaultSelect = defaultSelect
        }
    }

    /**
     * Receives the item the user picked, with its index already set to its position.
     */
    fun interface OnNewRadioGroupSelectListener {
        fun onSelected(item: NewRadioItem)
    }

}
