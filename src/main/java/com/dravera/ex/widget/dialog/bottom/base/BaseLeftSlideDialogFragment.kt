/*
 * Left-edge variant of HorizonDialogFragment, supplying the LeftSlideAnimation style and
 * Gravity.START through its two overrides.
 */
package com.dravera.ex.widget.dialog.bottom.base

import android.view.Gravity

import com.dravera.ex.R

abstract class BaseLeftSlideDialogFragment : HorizonDialogFragment(){

    override fun getSelfAnimation(): Int {
        return R.style.LeftSlideAnimation
    }

    override fun getSelfGravity(): Int {
        return Gravity.START
    }
}
