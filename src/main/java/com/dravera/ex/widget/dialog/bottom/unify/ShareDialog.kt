/*
 * Shows a bottom sheet with two share choices, each an icon and a label supplied by the caller,
 * under an optional title area and above the cancel row that the unify base adds. The base asks
 * for the body through getUnifyCancelBottomView, which inflates it, fills it and wires the clicks.
 * Until that runs, every view field is null, and the safe calls in addOperationTitle and
 * reloadTheme do nothing. Clicks, show and dismiss are each reported to the one
 * ShareDialogListener.
 */
package com.dravera.ex.widget.dialog.bottom.unify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.unify.base.UnifyBottomSheetDialog

class ShareDialog(
    private val shareContext: Context,
    private val leftRes: Int,
    private val rightRes: Int,
    private val leftStr: String,
    private val rightStr: String,
    private val shareDialogListener: ShareDialogListener
) :
    UnifyBottomSheetDialog(shareContext), View.OnClickListener {

    private var flOperationTitle: FrameLayout? = null
    private var ll01: LinearLayout? = null
    private var ll02: LinearLayout? = null
    private var tvLeft: TextView? = null
    private var tvRight: TextView? = null
    private var ivLeft: ImageView? = null
    private var ivRight: ImageView? = null

    /**
     * Reports which choice was tapped, with true meaning the left one. The dialog is not dismissed
     * here, and clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_01 -> shareDialogListener.select(true)
            R.id.ll_02 -> shareDialogListener.select(false)
        }
    }

    override fun onDialogShow() {
        shareDialogListener.show()
    }

    override fun onDialogDismiss() {
        shareDialogListener.dismiss()
    }

    override fun getUnifyCancelBottomView(): View {
        val inflater = LayoutInflater.from(shareContext)
        val view = inflater.inflate(R.layout.dialog_bottom_share, null)
        flOperationTitle = view.findViewById(R.id.fl_share_title)
        ll01 = view.findViewById(R.id.ll_01)
        ll01 = view.findViewById(R.id.ll_01)
        ll02 = view.findViewById(R.id.ll_02)
        tvLeft = view.findViewById(R.id.tv_01)
        tvRight = view.findViewById(R.id.tv_02)
        ivLeft = view.findViewById(R.id.iv_01)
        ivRight = view.findViewById(R.id.iv_02)
        tvLeft?.text = leftStr
        tvRight?.text = rightStr
        ivLeft?.setImageResource(leftRes)
        ivRight?.setImageResource(rightRes)
        ll01?.setOnClickListener(this)
        ll02?.setOnClickListener(this)
        return view
    }

    /**
     * Calls super first so the cancel text and divider are recolored too, then gives both labels
     * the light or dark text color.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val color = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        tvLeft?.setTextColor(color)
        tvRight?.setTextColor(color)
    }

    /**
     * Ignores the requested amount and always passes 0f to the base.
     */
    override fun setDimAmount(amount: Float) {
        super.setDimAmount(0f)
    }

    /**
     * Only works after the body has been inflated: before that, the frame is null and the view is
     * dropped.
     */
    fun addOperationTitle(titleOperationView: View) {
        flOperationTitle?.addView(titleOperationView)
    }

    interface ShareDialogListener {
        fun select(isLeft: Boolean)
        fun show()
        fun dismiss()
    }

}
