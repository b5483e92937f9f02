/*
 * A title bar inflated from a layout, with a back icon, a title text or image, sub and third
 * titles, a right text and two right images. Each optional part keeps a stored value and has an
 * update method. That method shows the view when the value is set, and hides it and drops its
 * click handler when the value is empty or null. Attributes seed these values at inflation, and
 * later setters change one part and re-render it. Clicks go to a single OnClickListener, and
 * setTheme picks the light or dark back icon and recolors the titles.
 */
package com.dravera.ex.view.bic

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class BicTitle @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr) {

    private var ivLeft: ImageView? = null
    private var ivRight: ImageView? = null
    private var ivRight2: ImageView? = null
    private var tvRight: TextView? = null
    private var ivTitle: ImageView? = null
    private var tvTitle: TextView? = null
    /**
     * The light icon is first and the dark icon second; null means the back button is hidden.
     */
    private var leftBackIconInfo: Pair<Drawable, Drawable>? = null
    /**
     * Starts from the app-wide light flag; true picks the first drawable of leftBackIconInfo and
     * false picks the second.
     */
    private var bicTheme = App.getApp().isLight

    private var listener: OnClickListener? = null
    private var rightRes: Drawable? = null
    private var rightRes2: Drawable? = null
    private var rightTextColor: Int? = null
    private var rightStr = ""
    /**
     * Stays null until setTheme runs, so until then a right text with no rightTextColor keeps its
     * layout color.
     */
    private var titleColor: Int? = null
    private var subTitleStr = ""
    private var thirdTitleStr = ""
    private var tvSubTitle: TextView? = null
    private var tvThirdTitle: TextView? = null

    init {
        initSelf(context, attrs)
    }

    private fun initSelf(context: Context, attrs: AttributeSet?) {
        val rootView = inflate(this.context, R.layout.layout_bic_title, this)
        ivLeft = rootView.findViewById(R.id.iv_back)
        tvTitle = rootView.findViewById(R.id.tv_title)
        ivTitle = rootView.findViewById(R.id.iv_title)
        tvRight = rootView.findViewById(R.id.tv_right)
        ivRight = rootView.findViewById(R.id.iv_right)
        ivRight2 = rootView.findViewById(R.id.iv_right02)
        tvSubTitle = rootView.findViewById(R.id.tv_sub_title)
        tvThirdTitle = rootView.findViewById(R.id.tv_third_title)
        // Without attributes nothing below runs. The views keep their layout state and no back
        // icon is stored, so the back button keeps its layout visibility until setBackIcon is
        // called.
        if (attrs != null) {
            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.BicTitle)
            val title = typeArray.getString(R.styleable.BicTitle_title_str) ?: ""
            subTitleStr = typeArray.getString(R.styleable.BicTitle_title_sub_str) ?: ""
            thirdTitleStr = typeArray.getString(R.styleable.BicTitle_title_third_str) ?: ""
            rightStr = typeArray.getString(R.styleable.BicTitle_title_right_str) ?: ""
            rightRes = typeArray.getDrawable(R.styleable.BicTitle_title_right_res)
            rightRes2 = typeArray.getDrawable(R.styleable.BicTitle_title_right_res2)
            // hasValue tells an absent attribute from a set one; an absent one stays null, so the
            // right text follows the title color.
            val textColor: Int? =
                if (typeArray.hasValue(R.styleable.BicTitle_title_right_text_color)) {
                    typeArray.getColor(
                        R.styleable.BicTitle_title_right_text_color,
                        ContextCompat.getColor(context, R.color.bic_black_color)
                    )
                } else null
            // setRightTextColor already renders the right text from the rightStr read above, so
            // the attribute string and color take effect together.
            setRightTextColor(textColor)
            setTitle(title)
            // Inflation applies both the sub title and the third title from attributes.
            updateSubTitleUI()
            updateThirdTitleUI()
            updateRightImageUI2()
            updateRightImageUI()
            // A literal "null" for the left icon hides the back button
            val backSrc = typeArray.getString(R.styleable.BicTitle_title_left_res)
            if (!TextUtils.isEmpty(backSrc) && backSrc == "null") setBackIcon(null) else {
                val backR = typeArray.getDrawable(R.styleable.BicTitle_title_left_res)
                // With no drawable in the attribute, the default arrow pair is used; a drawable
                // that is given serves both themes.
                if (backR == null) setBackIcon(
                    R.mipmap.icon_arrow_left_01_light, R.mipmap.icon_arrow_left_01_dark
                )
                else setBackIcon(Pair(backR, backR))
            }
            typeArray.recycle()
        }
    }

    /**
     * The click handler looks up listener when the click happens, so a listener set later still
     * receives leftClick. Hiding the icon also clears the handler.
     */
    private fun updateBackIconUI() {
        if (leftBackIconInfo == null) {
            ivLeft?.visibility = GONE
            ivLeft?.setOnClickListener(null)
        } else {
            ivLeft?.visibility = VISIBLE
            ivLeft?.setOnClickListener { listener?.leftClick() }
            if (bicTheme) ivLeft?.setImageDrawable(leftBackIconInfo!!.first)
            else ivLeft?.setImageDrawable(leftBackIconInfo!!.second)
        }
    }

    fun setBackIcon(leftIcon: Pair<Drawable, Drawable>?) {
        leftBackIconInfo = leftIcon
        updateBackIconUI()
    }

    /**
     * If either resource gives a null drawable, the back button is hidden rather than shown with
     * only one theme's icon.
     */
    fun setBackIcon(lightIcon: Int, darkIcon: Int) {
        val lightDrawable = ContextCompat.getDrawable(context, lightIcon)
        val darkDrawable = ContextCompat.getDrawable(context, darkIcon)
        if (lightDrawable == null || darkDrawable == null) setBackIcon(null)
        else setBackIcon(Pair(lightDrawable, darkDrawable))
    }

    /**
     * setTitleColor recolors all three title texts and then re-renders the right text, so a right
     * text without its own color changes with the theme too.
     */
    fun setTheme(isLight: Boolean) {
        bicTheme = isLight
        updateBackIconUI()
        setTitleColor(
            ContextCompat.getColor(
                context,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
    }

    fun setTitle(title: String?) {
        tvTitle?.text = title
    }

    /**
     * Null hides the title image; the String overload below loads a URL instead.
     */
    fun setTitleImg(res: Int?) {
        if (res == null) ivTitle?.visibility = View.GONE else {
            ivTitle?.visibility = View.VISIBLE
            ivTitle?.setImageResource(res)
        }
    }

    fun setTitleRightImg(res: Int?) {
        // If getDrawable returns null, the right image is hidden, as it is for a null res.
        rightRes = if (res == null) null else ContextCompat.getDrawable(context, res)
        updateRightImageUI()
    }

    fun setTitleRightImg2(res: Int?) {
        rightRes2 = if (res == null) null else ContextCompat.getDrawable(context, res)
        updateRightImageUI2()
    }

    /**
     * An empty string hides the right text and removes its click handler.
     */
    fun setTitleRightTest(text: String) {
        rightStr = text
        updateRightTextUI()
    }

    /**
     * A null or empty URL hides the image. Otherwise Glide loads it into ivTitle cropped to a
     * circle, with the request tied to this view.
     */
    fun setTitleImg(url: String?) {
        if (TextUtils.isEmpty(url)) ivTitle?.visibility = View.GONE else {
            ivTitle?.visibility = View.VISIBLE
            ivTitle?.let {
                Glide.with(this)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(it)
            }
        }
    }

    /**
     * Null is stored as an empty string, which hides the sub title.
     */
    fun setSubTitle(title: String?) {
        subTitleStr = title ?: ""
        updateSubTitleUI()
    }

    fun setRightTextColor(rightTextColor: Int?) {
        this.rightTextColor = rightTextColor
        updateRightTextUI()
    }

    fun setThirdTitle(title: String?) {
        thirdTitleStr = title ?: ""
        updateThirdTitleUI()
    }

    private fun updateSubTitleUI() {
        if (TextUtils.isEmpty(subTitleStr)) tvSubTitle?.visibility = View.GONE else {
            tvSubTitle?.visibility = View.VISIBLE
            tvSubTitle?.text = subTitleStr
        }
    }

    private fun updateThirdTitleUI() {
        if (TextUtils.isEmpty(thirdTitleStr)) tvThirdTitle?.visibility = View.GONE else {
            tvThirdTitle?.visibility = View.VISIBLE
            tvThirdTitle?.text = thirdTitleStr
        }
    }

    /**
     * For example, with rightTextColor and titleColor both null the text color is left untouched;
     * once setTheme sets titleColor, the same call applies it.
     */
    private fun updateRightTextUI() {
        if (TextUtils.isEmpty(rightStr)) {
            tvRight?.visibility = View.GONE
            tvRight?.text = ""
            tvRight?.setOnClickListener(null)
        } else {
            tvRight?.setOnClickListener { listener?.rightTextClick() }
            tvRight?.text = rightStr
            tvRight?.visibility = View.VISIBLE
            // Without an explicit right text color, follow the title color
            if (rightTextColor == null) {
                if (titleColor != null) tvRight?.setTextColor(titleColor!!)
            } else tvRight?.setTextColor(rightTextColor!!)
        }
    }

    /**
     * Each right image works like the back icon: it is visible with a handler when a drawable is
     * set and gone with no handler otherwise. ivRight2 reports rightImage2Click.
     */
    private fun updateRightImageUI2() {
        if (rightRes2 == null) {
            ivRight2?.visibility = GONE
            ivRight2?.setOnClickListener(null)
        } else {
            ivRight2?.visibility = VISIBLE
            ivRight2?.setImageDrawable(rightRes2)
            ivRight2?.setOnClickListener { listener?.rightImage2Click() }
        }
    }

    private fun updateRightImageUI() {
        if (rightRes == null) {
            ivRight?.visibility = GONE
            ivRight?.setOnClickListener(null)
        } else {
            ivRight?.visibility = VISIBLE
            ivRight?.setImageDrawable(rightRes)
            ivRight?.setOnClickListener { listener?.rightImageClick() }
        }
    }

    /**
     * Replaces any earlier listener; only one is kept, and all four kinds of click go to it.
     */
    fun setOnBtnClickListener(clickListener: OnClickListener) {
        listener = clickListener
    }

    interface OnClickListener {
        fun leftClick()
        fun rightImage2Click()
        fun rightImageClick()
        fun rightTextClick()
    }

    /**
     * titleColor is stored before updateRightTextUI so that the re-render can fall back to it.
     */
    private fun setTitleColor(titleColor: Int) {
        tvTitle?.setTextColor(titleColor)
        tvSubTitle?.setTextColor(titleColor)
        tvThirdTitle?.setTextColor(titleColor)
        this.titleColor = titleColor
        updateRightTextUI()
    }
}
