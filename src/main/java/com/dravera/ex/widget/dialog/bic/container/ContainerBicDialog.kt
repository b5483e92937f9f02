/*
 * Lets a subclass supply the dialog body by implementing getContainerViewLayout, which the base
 * class's getContainerView hook simply forwards to.
 */
package com.dravera.ex.widget.dialog.bic.container

import android.content.Context
import android.view.View

import com.dravera.ex.widget.dialog.bic.BaseBicDialog

abstract class ContainerBicDialog(containerBicContext: Context) :
    BaseBicDialog(containerBicContext) {
    override fun getContainerView(context: Context) = getContainerViewLayout(context)

    abstract fun getContainerViewLayout(context: Context): View
}
