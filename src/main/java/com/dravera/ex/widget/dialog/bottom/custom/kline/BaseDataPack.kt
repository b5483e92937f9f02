/*
 * Abstract serializable list item pairing a checked flag with display text.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline

import android.content.Context

import java.io.Serializable

abstract class BaseDataPack(var selfCheck: Boolean) : Serializable {

    abstract fun show(context: Context): String
}
