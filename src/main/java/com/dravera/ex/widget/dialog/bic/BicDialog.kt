/*
 * An open BaseBicDialog with no slot view that defaults to the app's current theme.
 */
package com.dravera.ex.widget.dialog.bic

import android.content.Context

import com.dravera.ex.App

open class BicDialog(context: Context, bicThemeIsLight:Boolean = App.getApp().isLight) : BaseBicDialog(context, bicThemeIsLight) {
}
