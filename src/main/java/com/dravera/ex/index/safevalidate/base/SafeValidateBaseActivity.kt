/*
 * Hosts a security-validation screen: it inflates the shared layout, inserts the subclass's
 * container view, sets the title, and wires a contact-us link in the tip text and a submit button.
 * Subclasses supply the container layout, the confirm action and the SMS scene. They may also
 * override the title, the full-screen weight, the contact-us visibility and the button styling.
 * The submit button starts disabled, and the click listener's activity reference is dropped in
 * onDestroy.
 */
package com.dravera.ex.index.safevalidate.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ZendeskUtil
import com.dravera.ex.view.bic.BicTitle
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

abstract class SafeValidateBaseActivity<T : ISafeValidateBaseVIew, P : SafeValidateBasePresenter<T>> : BaseActivity<T, P>(), ISafeValidateBaseVIew {

    private lateinit var tvTip: TextView
    private lateinit var tvSubmit: TextView
    private lateinit var llParent: LinearLayout
    private lateinit var bicTitle: BicTitle
    /**
     * Lazy, so if the contact-us text was never set up, onDestroy creates the listener just to
     * release it.
     */
    private val myClickListener: MyClickListener by lazy { MyClickListener(this) }

    override fun getContentLayout(): Int = R.layout.activity_safe_validate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()
        llParent = findViewById(R.id.ll_parent)
        tvSubmit = findViewById(R.id.tv_submit)
        bicTitle = findViewById(R.id.bic_title)
        tvTip = findViewById(R.id.tv_tip)
        val btnShapeType = setDefaultThemeIsLight()
        BgColorUtil.setViewBgColor(this, llParent, btnShapeType)
        if (visContactUs()) {//是否展示联系我们按钮
            val originTxt = getString(R.string.key_login_cannot_receive)
            // Splits the string at an ASCII or full-width question mark, and the part after it
            // becomes the clickable blue text. Any result other than exactly two parts leaves that
            // text empty.
            val infoArr = if (originTxt.contains("?")) {
                originTxt.split("?")
            } else if (originTxt.contains("？")) {
                originTxt.split("？")
            } else {
                null
            }
            val s = if (infoArr?.size == 2) {
                infoArr[1]
            } else ""
            val blueTextList = mutableListOf(
                    BlueTextFlag(s, ContextCompat.getColor(this, com.ice.work.lib.R.color.btn_color), myClickListener)
            )
            BlueTextUtil.getInstance().setTextViewColors(tvTip, blueTextList, originTxt)
        } else {
            tvTip.visibility = View.INVISIBLE
        }

        val inflate = LayoutInflater.from(this).inflate(getContainerView(), null, false)
        // Index 2 places the container as the third child, so the layout must already hold at
        // least two children. Inflation used no root, so addView gives the view default
        // LinearLayout params, and the cast below relies on that.
        llParent.addView(inflate, 2)
        bicTitle.setTitle(getSafeValidateTitle())
        val layoutParams = inflate.layoutParams as LinearLayout.LayoutParams
        if (validateIsFullScreen()) {
            layoutParams.weight = 1f
        }
        // Weight 1 lets the container take the leftover space; without it the container only wraps
        // its content.
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        inflate.layoutParams = layoutParams
        //提交
        tvSubmit.setOnClickListener {
            onConfirmButClick()
        }
        // Stays disabled until changeBtnStatus(true) is called.
        changeBtnStatus(false)
    }

    abstract fun getContainerView(): Int

    open fun getSafeValidateTitle(): String = getString(R.string.key_personal_verification)

    open fun changeBtnStatus(isEnable: Boolean) {
        val btnShapeType = setDefaultThemeIsLight()
        BgColorUtil.updateSubmitUI2(this, tvSubmit, isEnable, btnShapeType)
    }

    open fun validateIsFullScreen(): Boolean {
        return false
    }
    open fun visContactUs():Boolean=true

    abstract fun onConfirmButClick()

    abstract fun getSmsTypeScene(): SMSSceneType

    override fun onDestroy() {
        // After this, taps on the tip text do nothing, since onClick checks the reference for
        // null.
        myClickListener.releaseReference()
        super.onDestroy()
    }

    /**
     * Appends after every existing child, below the inserted container.
     */
    fun addViewToFoot(view: View) {
        llParent.addView(view)
    }

    /**
     * 联系客服点击事件监听
     */
    class MyClickListener(private var activity: SafeValidateBaseActivity<*, *>?) : BlueTextUtil.OnBlueTextClickListener {
        override fun onClick() {
            activity?.let {
                ZendeskUtil.openZendeskPage(it)
            }
        }

        //释放activity引用
        fun releaseReference() {
            activity = null
        }
    }
}
