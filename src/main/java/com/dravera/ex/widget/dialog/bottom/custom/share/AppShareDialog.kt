/*
 * Builds the app-share content for the share dialog: a rounded dark card holding a QR code for the
 * download URL. getCustomShareContentView inflates the layout, keeps references to the card, QR
 * frame and QR image, and rounds their backgrounds. saveView hands the card back so the base class
 * can capture it for saving or sharing. show generates the QR bitmap after super.show() and loads
 * it with Glide once the image view has been found.
 */
package com.dravera.ex.widget.dialog.bottom.custom.share

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.dravera.ex.R
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.QrCodeUtil
import com.bumptech.glide.Glide
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

class AppShareDialog(val appShareActivity: FragmentActivity, appShareListener: ShareBottomListener) :
        BaseShareBottomDialog(appShareActivity, appShareListener) {

    private var vAppShare: View? = null
    private var ivCode: ImageView? = null
    private var vQrCode: View? = null

    /**
     * Returns only the card, so saved and shared images hold the card alone; it stays null until
     * the content view has been inflated.
     */
    override fun saveView(): View? {
        return vAppShare
    }

    override fun getCustomShareContentView(): View {
        val view = LayoutInflater.from(appShareActivity).inflate(R.layout.fragment_share_app, null)
        ivCode = view.findViewById(R.id.iv_qr_code)
        vAppShare = view.findViewById(R.id.cl_content)
        vQrCode = view.findViewById(R.id.v_qr_parent)
        ShapeUtil.getInstance().setFillViewRadio(appShareActivity, vAppShare, R.color.bic_bg_color_dark, ScreenUtil.dip2px(appShareActivity, 12f))
        ShapeUtil.getInstance().setFillViewRadio(appShareActivity, vQrCode, R.color.bic_white_color, ScreenUtil.dip2px(appShareActivity, 4f))
        return view
    }

    override fun show() {
        super.show()
        // The QR bitmap is rebuilt on every show, with 500 passed as the size argument.
        val bitmap = QrCodeUtil.createQrCode(Constants.WEBURL_DOWNLOAD, 500)
        ivCode?.let {
            Glide.with(appShareActivity).load(bitmap).into(it)
        }
    }

}
