/*
 * Subclasses supply the layout, side, width and animation through the abstract and open hooks. The
 * base inflates the layout, calls reloadTheme with the page's light or dark flag once the view
 * exists, and shapes the dialog window on each start.
 */
package com.dravera.ex.widget.dialog.bottom.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dravera.ex.App

/**
 * A full-height panel docked to one side of the screen: the subclass gives its layout, side,
 * width and slide animation; the theme is applied once the view exists.
 */
abstract class HorizonDialogFragment : DialogFragment() {

    abstract fun getSelfAnimation(): Int

    abstract fun getSelfGravity(): Int

    abstract fun getContentLayout(): Int

    open fun getCurrentPageThemeIsLight(): Boolean = App.getApp().isLight

    open fun getDefaultWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    open fun reloadTheme(isLight: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar; theme 0 leaves the default dialog theme for that style.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getContentLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reloadTheme(getCurrentPageThemeIsLight())
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart on every start; the transparent background lets the layout's
        // own background show instead of the default dialog frame, and the height always fills the
        // screen.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(getSelfGravity())
            setLayout(getDefaultWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
            setWindowAnimations(getSelfAnimation())
        }
    }
}
