/*
 * Provides a bottom dialog with save and share actions around content supplied by a subclass.
 * getCustomLayout inflates the shared frame, places getCustomShareContentView inside it and wires
 * the click handlers. Both actions turn saveView into a bitmap through getShareBitmap at the
 * moment of the click. Saving runs SaveImageToLogoTask, behind a storage permission request below
 * Android 13, and reports the result through the listener. Sharing inserts the bitmap into
 * MediaStore and opens a system chooser.
 */
package com.dravera.ex.widget.dialog.bottom.custom.share

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.tools.utils.PermissionUtil
import com.dravera.ex.tools.utils.SaveImageToLogoTask
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.valdanix.meet.util.TextViewUtil

abstract class BaseShareBottomDialog(val appActivity: FragmentActivity, val shareListener: ShareBottomListener) :
        CustomBottomDialog(appActivity) {

    private var tvSave: TextView? = null
    private var tvShare: TextView? = null
    private var ivSave: ImageView? = null
    private var ivShare: ImageView? = null

    override fun getCustomLayout(): View {
        val view = LayoutInflater.from(appActivity).inflate(R.layout.dialog_base_share, null)
        view.findViewById<FrameLayout>(R.id.fl_share_content)?.addView(getCustomShareContentView())
        tvSave = view.findViewById(R.id.tv_save)
        tvShare = view.findViewById(R.id.tv_share)
        ivSave = view.findViewById(R.id.iv_save)
        ivShare = view.findViewById(R.id.iv_share)
        // Both branches build the same task and listener; the permission request only decides when
        // the task starts.
        view.findViewById<View>(R.id.ll_save)?.setOnClickListener {
            // Storage permission is only requested below Android 13
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                PermissionUtil.startRequest(appActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The bitmap is captured when the click happens and may be null if saveView()
                    // has nothing to render.
                    SaveImageToLogoTask(object : SaveImageToLogoTask.SaveBitmapListener {
                        override fun getContext(): FragmentActivity {
                            return appActivity
                        }

                        override fun saveResult(successful: Boolean) {
                            // Success goes to showSuccessfulToast and failure to the plain
                            // showToast inherited from ShowToastListener.
                            if (successful) {
                                shareListener.showSuccessfulToast(appActivity.getString(R.string.key_personal_share_successfully_saved))
                            } else {
                                shareListener.showToast(appActivity.getString(R.string.key_personal_share_failed_to_save))
                            }
                        }
                    }).execute(getShareBitmap())
                }
            } else {
                SaveImageToLogoTask(object : SaveImageToLogoTask.SaveBitmapListener {
                    override fun getContext(): FragmentActivity {
                        return appActivity
                    }

                    override fun saveResult(successful: Boolean) {
                        if (successful) {
                            shareListener.showSuccessfulToast(appActivity.getString(R.string.key_personal_share_successfully_saved))
                        } else {
                            shareListener.showToast(appActivity.getString(R.string.key_personal_share_failed_to_save))
                        }
                    }
                }).execute(getShareBitmap())
            }
        }
        // Sharing captures the same view as saving, so both actions produce the same image.
        view.findViewById<View>(R.id.ll_share)?.setOnClickListener {
            share(getShareBitmap())
        }
        return view
    }

    // Renders the view returned by saveView() into a bitmap
    private fun getShareBitmap(): Bitmap? {
        // When there is no view yet, this returns null, and share() turns that into an error
        // toast.
        val view = saveView() ?: return null
        view.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        view.isDrawingCacheEnabled = false
        return bitmap
    }

    fun share(shareBitmap: Bitmap?) {
        if (shareBitmap == null) {
            shareListener.showToast(appActivity.getString(R.string.error))
            return
        }
        // insertImage returns null when the insert fails. The run block then shows an error and
        // returns from share() without starting any activity.
        val uri = Uri.parse(
                MediaStore.Images.Media.insertImage(
                        appActivity.contentResolver,
                        shareBitmap, null, null
                ) ?: run {
                    shareListener.showToast(appActivity.getString(R.string.error))
                    return
                }
        )

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // The image travels as a content URI stream with a wildcard image type, so any app that
        // accepts images can be picked.
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "image/*"
        val intent4 = Intent.createChooser(intent, "Share")
        appActivity.startActivity(intent4)
    }

    override fun getTitleStr(): String {
        return appActivity.getString(R.string.key_common_share_1)
    }

    /**
     * Applies the base theme first, then switches the save and share labels and icons between
     * their light and dark variants.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        TextViewUtil.getInstance().setTextColor2(
                ContextCompat.getColor(
                        appActivity,
                        if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                ), tvSave, tvShare
        )
        ivSave?.setImageResource(if (isLight) R.mipmap.icon_download_light2 else R.mipmap.icon_download_dark2)
        ivShare?.setImageResource(if (isLight) R.mipmap.icon_share_light2 else R.mipmap.icon_share_dark2)
    }

    /**
     * Called from getCustomLayout. The returned view is added to fl_share_content.
     */
    abstract fun getCustomShareContentView(): View

    /**
     * This is the view captured for both save and share. Returning null makes share() show an
     * error toast.
     */
    abstract fun saveView(): View?

    interface ShareBottomListener : ShowToastListener {
        // Used only for the save-success message. Failures and errors use the inherited showToast.
        fun showSuccessfulToast(msg: String)
    }
}
