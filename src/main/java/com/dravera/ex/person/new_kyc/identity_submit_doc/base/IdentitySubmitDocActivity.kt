/*
 * Base screen where the user picks and uploads one or two images of identity documents. Subclasses
 * supply the notes, titles, slot tips, upload type and what happens on submit. onCreate binds the
 * views, applies the theme and shows one upload slot per tip. Tapping a slot opens the system
 * image picker, and the chosen Uri goes to the presenter's uploadToOss. The presenter reports back
 * through onUploadSuccess, which stores the returned name in pic01Url or pic02Url, shows a preview
 * and calls checkEnable. The submit button passes both stored names to onGoClick.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.NoteAdapter
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.view.bic.DashedBorderView
import com.bumptech.glide.Glide
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

abstract class IdentitySubmitDocActivity<V : IdentitySubmitDocView, P : IdentitySubmitDocPresenter<V>> :
    BaseActivity<V, P>(),
    IdentitySubmitDocView {

    /**
     * Each upload passes getUploadType() to the presenter, and that carries the type string.
     */
    enum class UpLoadType(val type: String) {
        PersonID("kyc_front"),
        PersonPassport("kyc_passport"),
        PersonHand("kyc_hold"),
        Business("kyc_business"),
    }

    private var bvUploadDoc1Dash: DashedBorderView? = null
    private var bvUploadDoc2Dash: DashedBorderView? = null
    private var bicTitle: BicTitle? = null
    private var clUploadDoc01Parent: ConstraintLayout? = null
    private var clUploadDoc02Parent: ConstraintLayout? = null
    private var ivUploadDoc01Icon: ImageView? = null
    private var ivUploadDoc01Pic: ImageView? = null
    private var ivUploadDoc02Icon: ImageView? = null
    private var ivUploadDoc02Pic: ImageView? = null
    private var llUploadDoc01Parent: LinearLayout? = null
    private var llUploadDoc02Parent: LinearLayout? = null
    private var rlSubmitParent: RelativeLayout? = null
    private var rvNote: RecyclerView? = null
    private var tvDocTitle: TextView? = null
    private var tvNoteFlag: TextView? = null
    private var tvSubmit: TextView? = null
    private var tvUploadDoc01Content: TextView? = null
    private var tvUploadDoc02Content: TextView? = null
    private var tvUploadDoc1Tip: TextView? = null
    private var tvUploadDoc2Tip: TextView? = null
    private var noteadapter: NoteAdapter? = null
    /**
     * These request codes tell onActivityResult which slot a picked image belongs to: 1231 marks
     * the first slot and 1232 the second.
     */
    private var REQUEST_CODE_PICK_IMAGE_FIRST = 1231
    private var REQUEST_CODE_PICK_IMAGE_SECOND = 1232
    /**
     * Despite its name, pic01Url holds the ossName from onUploadSuccess, not the ossUrl. It stays
     * empty until that slot uploads, and checkEnable tests whether it is empty.
     */
    private var pic01Url = ""
    private var pic02Url = ""
    override fun getContentLayout(): Int {
        return R.layout.activity_identiy_submit
    }

    ///获取说明提示list
    abstract fun getNoteList(): List<String>

    ///底部按钮tip
    abstract fun getSubmitBtnStr(): String

    abstract fun getSubTitleStr(): String
    /**
     * The submit listener calls this without checking the names, so either name can be an empty
     * string.
     */
    abstract fun onGoClick(pic01Url: String, pic02Url: String)
    /**
     * The list size sets the slot count and must be 1 or 2. checkEnable calls this again after
     * each upload, so it must return the same size every time.
     */
    abstract fun uploadItemTip(): List<String>
    abstract fun getUploadType(): UpLoadType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ivUploadDoc01Icon = findViewById(R.id.iv_upload_doc01_icon)
        ivUploadDoc02Icon = findViewById(R.id.iv_upload_doc02_icon)
        tvNoteFlag = findViewById(R.id.tv_note_flag)
        bvUploadDoc1Dash = findViewById(R.id.bv_upload_doc01_dash)
        bvUploadDoc2Dash = findViewById(R.id.bv_upload_doc02_dash)
        bicTitle = findViewById(R.id.bic_title)
        tvSubmit = findViewById(R.id.tv_submit)
        rlSubmitParent = findViewById(R.id.rl_submit_parent)
        clUploadDoc01Parent = findViewById(R.id.cl_upload_doc01_parent)
        tvUploadDoc1Tip = findViewById(R.id.tv_upload_doc01_tip)
        tvUploadDoc2Tip = findViewById(R.id.tv_upload_doc02_tip)
        clUploadDoc02Parent = findViewById(R.id.cl_upload_doc02_parent)
        llUploadDoc02Parent = findViewById(R.id.ll_upload_doc02_parent)
        llUploadDoc01Parent = findViewById(R.id.ll_upload_doc01_parent)
        ivUploadDoc01Pic = findViewById(R.id.iv_upload_doc01_pic)
        tvDocTitle = findViewById(R.id.tv_doc_title)
        ivUploadDoc02Pic = findViewById(R.id.iv_upload_doc02_pic)
        tvUploadDoc02Content = findViewById(R.id.tv_upload_doc02_content)
        tvUploadDoc01Content = findViewById(R.id.tv_upload_doc01_content)
        rvNote = findViewById(R.id.rv_note)
        // reloadTheme uses the views found above, so it must run after them. If it ran earlier,
        // every safe call would do nothing.
        resetStatusViewHeight()
        reloadTheme()
        val context = this
        // getNoteList() is read only once here, so later changes to the list are not shown.
        noteadapter = NoteAdapter(context, noteList = getNoteList(), setDefaultThemeIsLight())
        rvNote?.let {
            it.adapter = noteadapter
        }
        rvNote?.let {
            it.layoutManager = LinearLayoutManager(context)
        }
        ShapeUtil.getInstance().setFillViewHalfRadio(context, tvNoteFlag, R.color.bic_03_color)
        val uploadItemTip = uploadItemTip()
        // A size of 2 shows both slots. A size of 0 or 3 shows an error toast and no slot, and
        // checkEnable then keeps submit off.
        if (uploadItemTip.size != 1 && uploadItemTip.size != 2) {
            showFailToastMsg(getString(R.string.error))
        } else {
            uploadItemTip.forEachIndexed { index, s ->
                var tipTextView: TextView? = null;
                var uploadParentView: ConstraintLayout? = null
                // The tip's index picks the slot. The size check above means only index 0 and 1
                // can reach this point.
                when (index) {
                    0 -> {
                        tipTextView = tvUploadDoc01Content
                        uploadParentView = clUploadDoc01Parent
                    }
                    1 -> {
                        tipTextView = tvUploadDoc02Content
                        uploadParentView = clUploadDoc02Parent
                    }
                }
                tipTextView?.text = s
                uploadParentView?.visibility = View.VISIBLE
            }
        }

        tvDocTitle?.text = getSubTitleStr()
        tvSubmit?.text = getSubmitBtnStr()

        // BlueTextUtil shows the full tip string with the _1 substring drawn in bic_color. The
        // second slot is set up the same way just below.
        BlueTextUtil.getInstance().setTextViewColors(
            tvUploadDoc2Tip,
            mutableListOf(
                BlueTextFlag(
                    getString(R.string.key_personal_kyc_upload_photo_no_more_than_5_1), ContextCompat.getColor(this, R.color.bic_color), null
                )
            ),
            getString(R.string.key_personal_kyc_upload_photo_no_more_than_5),
        )

        BlueTextUtil.getInstance().setTextViewColors(
            tvUploadDoc1Tip,
            mutableListOf(
                BlueTextFlag(
                    getString(R.string.key_personal_kyc_upload_photo_no_more_than_5_1), ContextCompat.getColor(this, R.color.bic_color), null
                )
            ),
            getString(R.string.key_personal_kyc_upload_photo_no_more_than_5),
        )
        tvSubmit?.setOnClickListener {
            onGoClick(pic01Url = pic01Url, pic02Url = pic02Url);
        }
        // Tapping the slot's container and tapping its tip text both open the picker for the same
        // slot.
        llUploadDoc01Parent?.setOnClickListener {
            selectPic(requestCode = REQUEST_CODE_PICK_IMAGE_FIRST)
        }
        llUploadDoc02Parent?.setOnClickListener {
            selectPic(requestCode = REQUEST_CODE_PICK_IMAGE_SECOND)
        }

        tvUploadDoc1Tip?.setOnClickListener {
            selectPic(requestCode = REQUEST_CODE_PICK_IMAGE_FIRST)
        }
        tvUploadDoc2Tip?.setOnClickListener {
            selectPic(requestCode = REQUEST_CODE_PICK_IMAGE_SECOND)
        }
    }

    private fun reloadTheme() {
        // theme!! throws if isLight is null. Once it passes, theme is smart-cast to non-null for
        // the later checks.
        val theme = App.getApp().isLight
        val singleColor = ContextCompat.getColor(
            App.getContext(), if (theme!!) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        //提交按钮
        BgColorUtil.INSTANCE_2.updateSubmitUI(App.getContext(), tvSubmit, false)
        // Just before this, the submit button is drawn in its false state. Only checkEnable
        // switches it on after an upload.
        BgColorUtil.INSTANCE_2.setViewBgColor(App.getContext(), rlSubmitParent, theme)
        //虚线
        val dashColor = ContextCompat.getColor(
            App.getContext(), if (theme) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        bvUploadDoc1Dash?.setColor(dashColor)
        bvUploadDoc2Dash?.setColor(dashColor)

        TextViewUtil.getInstance().setTextColor2(
            singleColor,
            tvUploadDoc02Content,
            tvUploadDoc01Content,
            tvDocTitle,
        )
        // The tips use the same theme-based grey as the dashed borders.
        TextViewUtil.getInstance().setTextColor2(
            dashColor,
            tvUploadDoc2Tip,
            tvUploadDoc1Tip,
        )
        // The light icon is the default and is replaced only when the theme is dark.
        var icon = R.mipmap.icon_kyc_upload_light
        if (!theme) {
            icon = R.mipmap.icon_kyc_upload_dark;
        }

        ivUploadDoc01Icon?.setImageResource(icon)
        ivUploadDoc02Icon?.setImageResource(icon)
    }

    private fun selectPic(requestCode: Int) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or any other request code, is ignored without a message. An OK result
        // with no Uri shows an error toast.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_PICK_IMAGE_FIRST || requestCode == REQUEST_CODE_PICK_IMAGE_SECOND)) {
            val imageUri = data?.data
            if (imageUri == null) {
                showFailToastMsg(getString(R.string.error));
            } else {
                // isFirst comes from the request code: 1231 gives true, 1232 gives false.
                mvpPresenter.uploadToOss(
                    context = this,
                    isFirst = requestCode == REQUEST_CODE_PICK_IMAGE_FIRST,
                    data = imageUri,
                    getUploadType()
                )
            }
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * ossName is stored for submit and ossUrl is used only for the preview. The fields are set
     * before runOnUiThread, and all view changes run on the main thread, so this callback works
     * from any thread.
     */
    override fun onUploadSuccess(first: Boolean, ossUrl: String, ossName: String) {
        if (first) {
            pic01Url = ossName
        } else {
            pic02Url = ossName
        }
        runOnUiThread {
            // Hiding the tip of the uploaded slot reveals its preview image.
            if (first) {
                tvUploadDoc1Tip
            } else {
                tvUploadDoc2Tip
            }?.visibility = View.GONE

            if (first) {
                ivUploadDoc01Pic
            } else {
                ivUploadDoc02Pic
            }?.let {
                // Glide ties the load to this activity, so the load stops when the activity is
                // destroyed.
                Glide.with(this).load(ossUrl).into(it)
            }
            checkEnable()
        }
    }

    /**
     * The button state follows how many slots exist. For example, with two tips and only the first
     * uploaded the state is false. After the second upload succeeds both names are non-empty, so
     * it becomes true.
     */
    private fun checkEnable() {
        BgColorUtil.INSTANCE_2.updateSubmitUI(
            App.getContext(),
            tvSubmit,
            when (uploadItemTip().size) {
                1 -> {
                    !TextUtils.isEmpty(pic01Url)
                }
                2 -> {
                    !TextUtils.isEmpty(pic01Url)&&!TextUtils.isEmpty(pic02Url);
                }
                else -> {
                    // Any tip count other than 1 or 2 keeps submit in its false state for good.
                    false
                }
            },
        )
    }
}
