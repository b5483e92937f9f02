/*
 * Full-screen share sheet that shows a passed-in bitmap above a referral code and QR code, and
 * lets the user save or share a snapshot of that content. open stores the bitmap in App and starts
 * the activity with a theme flag. onCreate reads both back, styles the views for dark or light,
 * wires the buttons and starts getReferralInfo. The referral step either fills the code and QR
 * from the server or, for a logged-out user, shows a QR of the download page. Save and share both
 * render rl_content_parent to a new bitmap through getShareBitmap at the moment of the tap.
 */
package com.dravera.ex.person_center.others.share

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.PermissionUtil
import com.dravera.ex.tools.utils.QrCodeUtil
import com.dravera.ex.tools.utils.SaveImageToLogoTask
import com.bumptech.glide.Glide
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ShareActivity2 : BaseActivity<ShareActivity2, BasePresenter<ShareActivity2>>(), IViewBase {
    private var ivShow: ImageView? = null
    private var ivBottomBg: ImageView? = null
    private var llDialogBg: LinearLayout? = null
    private var ivReferralQR: ImageView? = null
    private var tvReferralCode: TextView? = null
    private var tvReferralCodeFlag: TextView? = null
    private var ivLogo: ImageView? = null
    private var llParent: LinearLayout? = null
    private var vLine: View? = null
    private var vQrCode: View? = null
    private var tv01: TextView? = null
    private var tv02: TextView? = null
    private var iv01: ImageView? = null
    private var iv02: ImageView? = null
    private var rlContent: RelativeLayout? = null

    companion object {
        /**
         * Intent extra key for the boolean theme flag read in onCreate; a missing extra means
         * light theme.
         */
        val darkExtra = "isDarkTheme"
        fun open(context: Activity, bitmap: Bitmap, isDarkTheme: Boolean) {
            val intent = Intent()
            // The bitmap goes through App's shared holder, not the Intent; onCreate shows whatever
            // App.getShareBitmap returns at that point.
            App.setShareBitmap(bitmap)
            intent.setClass(context, ShareActivity2::class.java)
            intent.putExtra(darkExtra, isDarkTheme)
            context.startActivity(intent)
            // Slides the new screen in from the bottom; finishSelf plays the matching close
            // animation.
            context.overridePendingTransition(R.anim.activity_open_bottom, 0)
        }
    }


    /**
     * No presenter is used here; the activity issues its own referral request in getReferralInfo.
     */
    override fun isMvpEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val isDarkTheme = intent.getBooleanExtra(darkExtra, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share2)
        // changeImerTheme receives the inverse of the flag, so light mode passes true.
        changeImerTheme(!isDarkTheme)
        ivShow = findViewById(R.id.iv_show)
        ivLogo = findViewById(R.id.iv_logo)
        ivBottomBg = findViewById(R.id.iv_bottom)
        tvReferralCode = findViewById(R.id.tv_referral)
        tvReferralCodeFlag = findViewById(R.id.tv_referral_flag)
        llDialogBg = findViewById(R.id.ll_share)
        ivReferralQR = findViewById(R.id.iv_code)
        llParent = findViewById(R.id.rl_parent)
        rlContent = findViewById(R.id.rl_content_parent)
        vLine = findViewById(R.id.v_line)
        vQrCode = findViewById(R.id.v_code)
        tv01 = findViewById(R.id.tv_01)
        tv02 = findViewById(R.id.tv_02)
        iv01 = findViewById(R.id.iv_01)
        iv02 = findViewById(R.id.iv_02)
        // Both the cancel label and a tap on the outer rl_parent layout close the screen through
        // finishSelf.
        findViewById<View>(R.id.tv_cancel).setOnClickListener { finishSelf() }
        llParent?.setOnClickListener { finishSelf() }
        llParent?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                (if (isDarkTheme) R.color.translucency_03 else R.color.translucency_02)
            )
        )


        tv01?.setTextColor(
            ContextCompat.getColor(
                this,
                (if (isDarkTheme) R.color.bic_white_color else R.color.bic_black_color)
            )
        )
        tv02?.setTextColor(
            ContextCompat.getColor(
                this,
                (if (isDarkTheme) R.color.bic_white_color else R.color.bic_black_color)
            )
        )
        // The referral flag uses the opposite text colour to tv_01 and tv_02: black on dark theme,
        // white on light.
        tvReferralCodeFlag?.setTextColor(
            ContextCompat.getColor(
                this,
                (if (isDarkTheme) R.color.bic_black_color else R.color.bic_white_color)
            )
        )
        // In dark theme the bottom image is a plain white colour drawable instead of the
        // bg_share_bottom picture.
        ivBottomBg?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (isDarkTheme) R.color.bic_white_color else R.mipmap.bg_share_bottom
            )
        )
        vLine?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (isDarkTheme) R.color.bic_black_color else R.color.home_rect_bg
            )
        )
        vQrCode?.setBackgroundResource(
            if (isDarkTheme) {
                R.drawable.shape_input_disable
            } else {
                R.drawable.shape_white_03
            }
        )

        llDialogBg?.setBackgroundResource(
            if (isDarkTheme) {
                R.drawable.shape_black_top_radius01
            } else {
                R.drawable.shape_whitebg_radius_02
            }
        )

        iv01?.setImageResource(if (isDarkTheme) R.mipmap.icon_download_dark else R.mipmap.icon_download_light)
        iv02?.setImageResource(if (isDarkTheme) R.mipmap.icon_share_dark else R.mipmap.icon_share_light)
        ivLogo?.setImageResource(if (isDarkTheme) R.mipmap.logo_dravera_dark else R.mipmap.logo_dravera_light)

        // Save: snapshots the content and writes it through SaveImageToLogoTask, showing a success
        // or failure toast from saveResult. The two branches differ only in whether the storage
        // permission callback gates the task.
        findViewById<View>(R.id.ll_01).setOnClickListener {
            // Storage permission is only requested below Android 13
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                PermissionUtil.startRequest(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    SaveImageToLogoTask(object : SaveImageToLogoTask.SaveBitmapListener {
                        override fun getContext(): ShareActivity2 {
                            return this@ShareActivity2
                        }

                        override fun saveResult(successful: Boolean) {
                            if (successful) {
                                showSuccessToastMsg(getString(R.string.key_personal_share_successfully_saved))
                            } else {
                                showFailToastMsg(getString(R.string.key_personal_share_failed_to_save))

                            }
                        }

                    }).execute(getShareBitmap())
                }
            } else {
                SaveImageToLogoTask(object : SaveImageToLogoTask.SaveBitmapListener {
                    override fun getContext(): ShareActivity2 {
                        return this@ShareActivity2
                    }

                    override fun saveResult(successful: Boolean) {
                        if (successful) {
                            showSuccessToastMsg(getString(R.string.key_personal_share_successfully_saved))
                        } else {
                            showFailToastMsg(getString(R.string.key_personal_share_failed_to_save))

                        }
                    }

                }).execute(getShareBitmap())
            }


        }
        // Share: the storage permission is requested only below Android 10 (Q); from Q on, the
        // snapshot is shared directly.
        findViewById<View>(R.id.ll_02).setOnClickListener {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                PermissionUtil.startRequest(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    share(getShareBitmap())
                }
            } else {
                share(getShareBitmap())
            }
        }

        resetStatusViewHeight()
        // iv_show stays empty when App holds no bitmap.
        App.getShareBitmap()?.let {
            ivShow?.setImageBitmap(it)
        }
        // Runs last so the referral views are already found and themed before updateUi can touch
        // them.
        getReferralInfo()
    }

    /**
     * Enables the drawing cache only long enough to copy rlContent's rendered pixels into a new
     * Bitmap, then disables it again. Each call captures the current on-screen state, including
     * the referral code and QR once loaded. The !! throws if the layout has no rl_content_parent.
     */
    private fun getShareBitmap(): Bitmap {
        rlContent!!.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(rlContent!!.drawingCache)
        rlContent!!.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * Calls super.finish directly and replaces the default exit with the slide-up close animation.
     */
    private fun finishSelf() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_close_top)
    }

    fun share(shareBitmap: Bitmap) {
        // insertImage returns null when the insert fails; sharing then stops with a message.
        val path = MediaStore.Images.Media.insertImage(
            contentResolver,
            shareBitmap, null, null
        )
        if (path == null) {
            showFailToastMsg(getString(R.string.key_personal_share_failed_to_save))
            return
        }
        // The string from insertImage is a content URI, which the receiving app reads through
        // EXTRA_STREAM.
        val uri = Uri.parse(path)
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.type = "image/*"
        // Wraps the send intent in a chooser titled "Share", so the user picks the target app each
        // time.
        val intent1 = Intent.createChooser(share, "Share")
        startActivity(intent1)
    }

    /**
     * Without a logged-in user, no request is made: the code label and its flag are hidden, and
     * the QR points at Constants.WEBURL_DOWNLOAD with an empty code.
     */
    fun getReferralInfo() {
        if (App.getApp().userInfo == null) {
            tvReferralCodeFlag?.visibility = View.GONE
            tvReferralCode?.visibility = View.GONE
            updateUi("", Constants.WEBURL_DOWNLOAD)
            return
        }
        // Logged-in path: same parsing as ReferralCodePresenter, taking invite_code and the first
        // entry of links. An empty body, a response with no links or malformed JSON leaves the
        // views empty, and the JSON error is only printed.
        val builder = HttpProxy.createBuilder()
            .setUrl(Constants.URL_INVITE_DETAIL)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    if (!TextUtils.isEmpty(t)) {
                        try {
                            val jsonObject = JSONObject(t)
                            val links: JSONArray? = jsonObject.optJSONArray("links")
                            val inviteCode = jsonObject.optString("invite_code")
                            if (links != null && links.length() > 0) {
                                val pickedLink = links.getString(0)
                               updateUi(inviteCode, pickedLink)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                // HTTP failures are handed to the base view's onFailure with the message from the
                // HTTP layer.
                override fun onFailed(msg: String) {
                    onFailure(msg)
                }

            })
        builder.build().executeIt()
    }

    /**
     * Posts to the UI thread so it can be called from the network callback as well as from
     * onCreate. The QR is generated from pickedLink with 500 as its size argument and loaded
     * through Glide. ivReferralQR!! throws if the layout lacks iv_code.
     */
    private fun updateUi(inviteCode: String,pickedLink:String){
        runOnUiThread {
            tvReferralCode?.text = inviteCode
            val qrCode = QrCodeUtil.createQrCode(pickedLink,500)
            Glide.with(this).load(qrCode).into(ivReferralQR!!)
        }
    }
}
