/*
 * Provides the shared reason-picking screen, which subclasses fill in with strings, a reason list
 * and the next activity. onCreate binds the views, lets the subclass fill the list, and shows the
 * list through ReasonAdapter with this activity as the click listener. A click selects exactly one
 * row, shows the free-text field only for the last row, and refreshes the submit button. Continue
 * derives the reason text, attaches it under EXTRA_REASON, and starts the confirm screen for a
 * result. An OK result with data is forwarded to this screen's caller before it finishes.
 */
package com.dravera.ex.person.security.manage.reason

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.person.security.manage.confirm.base.ManageAccountConfirmActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ShapeUtil

@CreatePresenter(BasePresenter::class)
abstract class ManageAccountReasonActivity :
        BaseActivity<ManageAccountReasonActivity, BasePresenter<ManageAccountReasonActivity>>(),
        IViewBase, BaseRecyclerViewAdapter.OnItemClickListener<ReasonData> {
    private var rvReason: RecyclerView? = null
    private var clReasonParent: ConstraintLayout? = null
    private var vProcess02: View? = null
    private var ivProcess02: ImageView? = null
    private var ivProcess03: ImageView? = null
    private var tvSubheading: TextView? = null
    private var tvContinue: TextView? = null
    private var bicTitle: BicTitle? = null
    private var etReason: MeetEditTextView? = null
    private var llReason: LinearLayout? = null
    private var tvCount: TextView? = null

    abstract fun getTitleStr(): String
    abstract fun getSubTitleStr(): String
    abstract fun onContinue(): Intent
    abstract fun addReasonList(list: MutableList<ReasonData>)
    override fun getContentLayout(): Int {
        return R.layout.activity_manage_account_reason
    }


    /**
     * The adapter and both click handlers share this list. Its order comes from addReasonList, and
     * its last index always means "other, use the typed text".
     */
    private val list: MutableList<ReasonData> = mutableListOf()
    /**
     * onActivityResult matches this request code to recognize the confirm screen's answer.
     */
    private val REQUEST_CODE_CONFIRM = 203
    private var adapter: ReasonAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rvReason = findViewById(R.id.rv_reason)
        clReasonParent = findViewById(R.id.cl_reason_parent)
        vProcess02 = findViewById(R.id.v_process02)
        ivProcess02 = findViewById(R.id.iv_process02)
        ivProcess03 = findViewById(R.id.iv_process03)
        tvSubheading = findViewById(R.id.tv_subheading)
        tvContinue = findViewById(R.id.tv_continue)
        bicTitle = findViewById(R.id.bic_title)
        etReason = findViewById(R.id.et_reason)
        llReason = findViewById(R.id.ll_reason)
        tvCount = findViewById(R.id.tv_count)

        resetStatusViewHeight()
        bicTitle?.setTitle(getTitleStr())
        tvSubheading?.text = getSubTitleStr()
        // The list is filled before the adapter is built, so the adapter starts with every reason.
        addReasonList(list)
        rvReason?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ReasonAdapter(this, list, setDefaultThemeIsLight()).also {
            it.setOnItemClickListener(this)
        }
        rvReason?.adapter = adapter

        //setText
        tvCount?.text = "0/150"
        etReason?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The counter shows the untrimmed length, so 12 typed characters, spaces included,
            // give "12/150". A null Editable counts as 0.
            override fun afterTextChanged(p0: Editable?) {
                tvCount?.text = p0.toString().trim()
                tvCount?.text = "${p0?.length ?: 0}/150"
            }
        })
        // Only the first selected item is used, and onItemClick keeps at most one selected. With
        // four reasons, selecting index 3 reads the trimmed input field, while index 1 takes that
        // row's reasonStr.
        tvContinue?.setOnClickListener {
            var reason = ""
            var isFind = false
            for ((index, it) in list.withIndex()) {
                if (it.select) {
                    isFind = true
                    // 最后一项为其他原因，取输入框内容
                    reason =
                            if (index == list.size - 1) {
                                etReason?.text.toString().trim()
                            } else {
                                it.reasonStr
                            }
                    break
                }
            }
            // If no row was ever clicked, nothing is selected and a generic error toast is shown.
            if (!isFind) {
                showToastMsg(getString(R.string.error))
                return@setOnClickListener
            }

            // Because it is trimmed, only the last row with a blank or whitespace-only entry
            // reaches this branch, and the screen stays open.
            if (TextUtils.isEmpty(reason)) {
                //需要填写或者选择原因
                showToastMsg(getString(R.string.key_personal_please_specify_the_reason))
                return@setOnClickListener
            }
            //成功，跳转页面
            val intentNext = onContinue()
            // The subclass decides the target activity, and this base adds the reason under the
            // key the confirm screen defines.
            intentNext.putExtra(ManageAccountConfirmActivity.EXTRA_REASON, reason)
            goToActivity(intentNext, REQUEST_CODE_CONFIRM)
        }
        // Theming runs after every view is bound. The submit button is set up with false here and
        // with true only after an item is clicked.
        reloadTheme()
        BgColorUtil.updateSubmitUI(this, tvContinue, false)
    }


    private fun reloadTheme() {
        val islight = App.getApp().isLight
        val textColor = ContextCompat.getColor(
            this,
            if (islight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        // This color is used for the vProcess02 background and matches the input field fill chosen
        // below.
        val view2Color = ContextCompat.getColor(
            this,
            if (islight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        )
        tvSubheading?.setTextColor(textColor)
        vProcess02?.setBackgroundColor(view2Color)
        BgColorUtil.setViewBgColor(this, clReasonParent, islight)
        etReason?.reloadTheme(islight)

        //设置输入框背景为圆角
        ShapeUtil.getInstance().setFillViewRadio(
                this, etReason, null,
                if (islight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,
                ScreenUtil.dip2px(App.getContext(), 10F))


        //设置iv背景 正常
        val normalIcon =
                if (islight) R.mipmap.icon_checkbox_round_normal_light else R.mipmap.icon_checkbox_round_normal_dark

        // Both process icons get the normal, unchecked checkbox image for the current theme.
        ivProcess02?.setImageResource(normalIcon)
        ivProcess03?.setImageResource(normalIcon)

    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Every flag is rewritten, so with four rows a click at pos 1 leaves false, true, false,
     * false. The input area is visible only when the last row is selected. notifyDataSetChanged
     * redraws every row because both the old and the new selection change.
     */
    override fun onItemClick(data: ReasonData, pos: Int) {
        //只选中当前点击项
        list.forEachIndexed { index, it ->
            it.select = (index == pos)
        }
        //控制输入框显示
        llReason?.visibility = if (list[list.size - 1].select) View.VISIBLE else View.GONE
        adapter?.notifyDataSetChanged()
        BgColorUtil.updateSubmitUI(this, tvContinue, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel, another result code or null data leaves this screen open. An OK result passes
        // its data back up and finishes this screen.
        if (REQUEST_CODE_CONFIRM == requestCode && RESULT_OK == resultCode && data != null) {
            setResult(RESULT_OK, data)
            finishIt()
        }
    }

}
