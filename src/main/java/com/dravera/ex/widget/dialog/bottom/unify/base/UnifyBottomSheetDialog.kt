/*
 * Base for bottom sheets that share one frame: a subclass body placed in a container, a divider
 * line, and a cancel text that dismisses the sheet. When the parent asks for its content view, the
 * base layout is inflated and getUnifyCancelBottomView is called at that moment to build the body.
 * Subclasses therefore fill their own view fields only then.
 */
package com.dravera.ex.widget.dialog.bottom.unify.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.base.BaseBottomSheetDialog

abstract class UnifyBottomSheetDialog(private val unifyContext: Context) :
    BaseBottomSheetDialog(unifyContext) {

    private var vLineSpan: View? = null
    private var tvCancel: TextView? = null

    override fun getSelfContentViewLayoutRes(): View {
        val inflater = LayoutInflater.from(unifyContext)
        val view = inflater.inflate(R.layout.dialog_bottom_unify_base, null)
        val flUnifyContainer = view.findViewById<FrameLayout>(R.id.fl_unify_container)
        val unifyCancelBottomView = getUnifyCancelBottomView()
        flUnifyContainer?.addView(unifyCancelBottomView)
        vLineSpan = view.findViewById(R.id.v_line_span)
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvCancel?.setOnClickListener { dismiss() }
        return view
    }

    abstract fun getUnifyCancelBottomView(): View

    /**
     * Recolors the cancel text and divider only once the content view exists. The subclasses shown
     * call super first and then color their own views.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val color = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        tvCancel?.setTextColor(color)
        vLineSpan?.setBackgroundColor(
            ContextCompat.getColor(
                App.getContext(),
                if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
            )
        )
    }

}
