/*
 * Share page fragment that shows a static top bitmap beside a referral code and a QR code. The
 * CreatePresenter annotation ties it to ReferralCodePresenter. onCreateView binds the views,
 * onViewCreated starts the request, and referralInfo fills the code and QR when the presenter
 * calls back.
 */
package com.dravera.ex.person_center.others.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dravera.ex.R
import com.dravera.ex.tools.utils.QrCodeUtil
import com.bumptech.glide.Glide
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(ReferralCodePresenter::class)
class ViewShareFragment : BaseShareFragment<IReferralCodeView, ReferralCodePresenter>(),
    IReferralCodeView {
    private var ivTop: ImageView? = null
    private var tvReferralCode: TextView? = null
    private var ivCode: ImageView? = null
    private var clViewShareParent: ConstraintLayout? = null

    companion object {
        /**
         * Shared across instances and set from outside this class. It is read once in
         * onViewCreated, so a value assigned later does not appear in an existing fragment.
         */
        var shareBitmap: Bitmap? = null
    }

    override fun getContentId(): Int {
        return R.layout.fragment_share_view
    }

    /**
     * Returns the root ConstraintLayout bound in onCreateView; it is null before the view exists.
     */
    override fun getContentView(): View? {
        return clViewShareParent
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        ivTop = view?.findViewById(R.id.iv_top_bg)
        tvReferralCode = view?.findViewById(R.id.tv_referral_code)
        ivCode = view?.findViewById(R.id.iv_code)
        clViewShareParent = view?.findViewById(R.id.cl_view_share_parent)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request starts only after onCreateView has found the views, so the callback can fill
        // them.
        mvpPresenter.getReferralInfo()
        shareBitmap?.let {
            ivTop?.setImageBitmap(it)
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun referralInfo(inviteCode: String, url: String) {
        // Unlike ShareActivity2, the QR is built with the round logo bitmap as an extra argument.
        val qrCode = QrCodeUtil.createQrCode(
            url,
            500,
            BitmapFactory.decodeResource(resources, R.mipmap.icon_round_logo)
        )
        ivCode?.let {
            Glide.with(this).load(qrCode).into(it)
        }
        tvReferralCode?.text = inviteCode
    }
}
