/*
 * Loading dialog whose logo image rotates while it is visible. The animation set is started by the
 * show listener and cancelled by the dismiss listener, so it runs only between show and dismiss.
 * show(alpha) sets a custom dim level before showing, and dismissal puts the dim back to 0.6.
 */
package com.dravera.ex.coin.facoin.widget.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.dravera.ex.R
import com.dravera.ex.tools.utils.MyAnimation

class LoadingDialog(loadingContext: Context) : AlertDialog(loadingContext, R.style.loading_dialog) {

    private val animatorSet: AnimatorSet = AnimatorSet()

    init {
        val view: View = View.inflate(loadingContext, R.layout.dialog_loading, null)
        val logoImage = view.findViewById<ImageView>(R.id.iv_logo)

        // 旋转动画
        val rotateAnimator = MyAnimation.getAnimation(
            logoImage,
            MyAnimation.animationType.rotation,
            2000,
            true,
            null,
            0f,
            360f,
            360f * 2
        )
        // The set holds only this rotation, so starting and cancelling it controls that one
        // animator.
        animatorSet.play(rotateAnimator);

        setView(view)
        setOnShowListener {
            animatorSet.start()
        }

        // Cancelling here stops the animator once the dialog is gone, so it does not keep running
        // while hidden.
        setOnDismissListener {
            animatorSet.cancel()
            // Restores the default dim, so a later show without an alpha does not keep the value
            // passed to the last show(alpha).
            window?.attributes?.dimAmount = 0.6f
        }
    }

    /**
     * The alpha is written into the window attributes before super.show(), so the dim applies to
     * this showing; for example, show(0f) gives no dimming.
     */
    fun show(alpha: Float) {
        val attributes = window?.attributes
        attributes?.dimAmount = alpha
        super.show()
    }

}
