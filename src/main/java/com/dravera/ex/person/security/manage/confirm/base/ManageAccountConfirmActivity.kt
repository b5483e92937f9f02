/*
 * Abstract base for the disable/delete confirmation screen. Subclasses supply the texts, notice
 * lines, info view and the onContinue action. onCreate binds views, reads the reason extra, fills
 * the UI, applies the theme, shows a zero balance, asks the presenter for assets and opens the
 * reminder dialog. The presenter answers through onTotalAssets, which redraws the balance line. A
 * page started by gotoSafePage that returns RESULT_OK with data has that same data passed back as
 * this screen's result, which is where the caller reads OPREATION_RESULT.
 */
package com.dravera.ex.person.security.manage.confirm.base

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

abstract class ManageAccountConfirmActivity<V : IManageAccountConfirmView, P : ManageAccountConfirmPresenter<V>> : BaseActivity<V, P>(),
    IManageAccountConfirmView {

    /**
     * Shared Intent keys. EXTRA_REASON carries the reason string into this screen and on through
     * gotoSafePage, and OPREATION_RESULT is the boolean result key the caller reads.
     */
    companion object Extras{
        val OPREATION_RESULT = "opreation_result"
        val EXTRA_REASON = "extra_reason"
    }

    /**
     * Used by gotoSafePage and matched in onActivityResult, so both must see the same value.
     */
    val request_code = 301

    /**
     * Stays at 0.0 until onTotalAssets runs, so the balance line first shows a zero amount.
     */
    private var totalAsset = 0.0

    /**
     * Both start unchecked, and continuing is allowed only once both are true.
     */
    private var agreeConsequences = false
    private var agreeBalance = false

    private val noticeList: MutableList<String> = ArrayList<String>()

    private var rvNotice: RecyclerView? = null

    private var tvContinue: TextView? = null
    private var ivConsequences: ImageView? = null
    private var ivBalance: ImageView? = null
    private var tvSubheading: TextView? = null
    private var tvCheckConsequences: TextView? = null
    private var tvCheckBalance: TextView? = null
    private var flTipContent: FrameLayout? = null
    private var ivProcess03: ImageView? = null
    private var vProcess02: View? = null
    private var clConfirmParent: ConstraintLayout? = null
    private var bicTitle: BicTitle? = null

    /**
     * Empty when the Intent lacks the extra, and in that case every continue tap ends in the error
     * toast.
     */
    private var reasonStr = ""

    private var reminderDialog: BicDialog? = null

    override fun onTotalAssets(totalAssetsAmount: Double) {
        totalAsset = totalAssetsAmount
        updateTotalAsset()
    }

    /**
     * Sets the continue button's look from the two checkbox flags, so it must run after each flag
     * change.
     */
    private fun checkBtnStatus(){
        BgColorUtil
            .updateSubmitUI(this, tvContinue, agreeConsequences && agreeBalance)
    }

    /**
     * Forwards the reason under EXTRA_REASON and starts the page with request_code so its result
     * is caught in onActivityResult.
     */
    fun gotoSafePage(reason: String, cl: Class<*>) {
        goToActivity(Intent(this, cl)
            .putExtra(Extras.EXTRA_REASON, reason), request_code)
    }


    /**
     * The selected icon is the same in both themes, while the unselected icon depends on the light
     * setting; a null view does nothing.
     */
    private fun setStatus(iv: ImageView?, boolean: Boolean){
        iv?.apply {
            val rs = if (boolean) R.mipmap.icon_checkbox_square_select
                else if (App.getApp().isLight) R.mipmap.icon_checkbox_square_normal_light else R.mipmap.icon_checkbox_square_normal_dark
            setImageResource(rs)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_manage_account_confirm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        clConfirmParent = findViewById(R.id.cl_confirm_parent)
        bicTitle = findViewById(R.id.bic_title)
        vProcess02 = findViewById(R.id.v_process02)
        flTipContent = findViewById(R.id.fl_tip)
        tvSubheading = findViewById(R.id.tv_subheading)
        tvCheckBalance = findViewById(R.id.tv_check_balance_aaa)
        tvCheckConsequences = findViewById(R.id.tv_check_consequences)
        rvNotice = findViewById(R.id.rv_notice)
        tvContinue = findViewById(R.id.tv_continue)
        ivConsequences = findViewById(R.id.cb_consequences)
        ivBalance = findViewById(R.id.cb_balance)
        ivProcess03 = findViewById(R.id.iv_process03)
        resetStatusViewHeight()

        // A missing extra becomes an empty string, so reasonStr is never null.
        reasonStr = intent.getStringExtra(Extras.EXTRA_REASON) ?: ""

        findViewById<BicTitle>(R.id.bic_title).setTitle(getTitleStr())
        tvSubheading?.text = getSubTitleStr()
        tvContinue?.text = getTitleStr()

        // Filled before the adapter is created, so the adapter starts with the subclass's lines.
        addNoticeList(noticeList)
        rvNotice?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        flTipContent?.addView(confirmInfoView())
        rvNotice?.adapter = TipAdapter(this, noticeList, false, setDefaultThemeIsLight())


        setStatus(ivConsequences, false)
        setStatus(ivBalance, false)
        tvCheckConsequences?.text = getString(getCheckConsequences())


        // reloadTheme styles the button as enabled, so checkBtnStatus must run after it to restore
        // the unchecked look.
        reloadTheme()
        updateTotalAsset()
        checkBtnStatus()
        // The request is skipped when no presenter is attached, and the balance then stays at
        // zero.
        mvpPresenter?.requestAssets()
        showReminder()
        tvContinue?.setOnClickListener {
            // Both boxes must be ticked and a reason present; any miss shows the error toast and
            // skips onContinue.
            if(!agreeConsequences || !agreeBalance || TextUtils.isEmpty(reasonStr)){
                showToastMsg(getString(R.string.error))
                return@setOnClickListener
            }
            onContinue(reasonStr)
        }
        ivConsequences?.setOnClickListener {
            agreeConsequences = !agreeConsequences
            setStatus(ivConsequences, agreeConsequences)
            checkBtnStatus()
        }
        ivBalance?.setOnClickListener {
            agreeBalance = !agreeBalance
            setStatus(ivBalance, agreeBalance)
            checkBtnStatus()
        }
    }

    /**
     * Open so subclasses can restyle. It colours text, backgrounds, the step icon and the rounded
     * tip box from the light or dark setting.
     */
    open fun reloadTheme() {
        val isLight = App.getApp().isLight
        val grey = ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)
        val textColor = ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        val inputBgColor = ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark)

        tvSubheading?.setTextColor(textColor)

        vProcess02?.setBackgroundColor(inputBgColor)
        BgColorUtil
            .updateSubmitUI(App.getContext(), tvContinue, true)

        BgColorUtil
            .setViewBgColor(App.getContext(), clConfirmParent, isLight)
        tvCheckConsequences?.setTextColor(grey)
        tvCheckBalance?.setTextColor(grey)
        ivProcess03?.setImageResource(if (isLight) R.mipmap.icon_checkbox_round_normal_light else R.mipmap.icon_checkbox_round_normal_dark)

        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), flTipContent, if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark, ScreenUtil.dip2px(App.getContext(), 10f))
    }

    /**
     * Hooks for subclasses: the info view placed in fl_tip, the title used for both the header and
     * the button, the subtitle, and two string resource ids for the checkbox labels. The balance
     * label must take the amount as a format argument.
     */
    abstract fun confirmInfoView(): View

    abstract fun getTitleStr(): String
    abstract fun getSubTitleStr(): String
    abstract fun getCheckConsequences(): Int
    abstract fun getCheckBalance(): Int
    abstract fun addNoticeList(list: MutableList<String>)

    /**
     * Formats the asset total to two decimals with a USDT suffix, and posts the redraw to the UI
     * thread so this can be called from any thread.
     */
    private fun updateTotalAsset(){
        val assetAmount = StringUtil.getInstance().plus(StringUtil.getInstance().formatDecimalToString(totalAsset, 2), " USDT")
        runOnUiThread {
            setIconSpan(assetAmount)
        }
    }

    abstract fun onContinue(reasonStr: String)

    /**
     * Only this screen's code with RESULT_OK and non-null data is forwarded; anything else leaves
     * the screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == request_code && resultCode == Activity.RESULT_OK){
            data?.let {
                setResult(Activity.RESULT_OK, data)
                finishIt()
            }
        }
    }

    /**
     * The dialog is built once, with an empty cancel label and a confirm button that dismisses it.
     * It opens on screen start and again on each tap of the question-mark icon.
     */
    private fun showReminder(){
        if(reminderDialog == null) {
            reminderDialog = BicDialog(this)
            reminderDialog?.apply {
                setDialogTitle(getString(R.string.key_personal_friendly_reminder))
                setDialogContent(getString(R.string.key_personal_losses_please_transfer_account))
                setOperationStr("", getString(R.string.key_common_ok))
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogCancel() {
                        super.onDialogCancel()

                    }

                    override fun onDialogConfirm(params: Any?) {
                        super.onDialogConfirm(params)
                        reminderDialog?.disMiss()
                    }
                })
            }
        }
        reminderDialog?.apply {
            show()
        }
    }

    private fun setIconSpan(assetAmount: CharSequence){
        val value = getString(getCheckBalance(), assetAmount)
        // The placeholder text reserves the characters the icon span replaces. Example: a
        // 20-character value gives a 27-character total, and both spans cover indices 21 to 27.
        val icon = "[icon]"
        val total = "$value $icon"
        val s = SpannableString(total)

        // Replace the trailing placeholder with a clickable question-mark icon
        ContextCompat.getDrawable(this, if(App.getApp().isLight) R.mipmap.icon_question_mark_light else R.mipmap.icon_question_mark_dark)?.apply {
            setBounds(0, 0, ScreenUtil.dip2px(this@ManageAccountConfirmActivity, 12f), ScreenUtil.dip2px(this@ManageAccountConfirmActivity, 12f))

            // Centre alignment is used only on Android 10 (API 29) and later, and older versions
            // fall back to baseline alignment.
            val span = ImageSpan(this, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) DynamicDrawableSpan.ALIGN_CENTER else DynamicDrawableSpan.ALIGN_BASELINE)
            val clickSpan = object : ClickableSpan(){
                override fun onClick(view: View) {
                    showReminder()
                }
            }
            s.setSpan(span, total.length - icon.length, total.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(clickSpan, total.length - icon.length, total.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The amount is highlighted only if the formatted label contains it verbatim; otherwise no
        // colour or bold is applied.
        val startIndex = value.indexOf(assetAmount.toString())
        if (startIndex != -1) {
            s.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@ManageAccountConfirmActivity, R.color.bic_color)),
                startIndex,
                startIndex + assetAmount.toString().length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            s.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                startIndex + assetAmount.toString().length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        tvCheckBalance?.text = s
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight hides the tap selection colour.
        tvCheckBalance?.movementMethod = LinkMovementMethod.getInstance()
        tvCheckBalance?.highlightColor = Color.TRANSPARENT
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
