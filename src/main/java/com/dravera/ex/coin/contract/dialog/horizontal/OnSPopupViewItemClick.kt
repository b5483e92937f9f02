/*
 * Callback contract for popups over items of type T: reports a selection and a dismissal, and maps
 * each item to a String.
 */
package com.dravera.ex.coin.contract.dialog.horizontal

interface OnSPopupViewItemClick<T> {
    fun onItemSelected(data: T)
    fun onDismissListener()
    fun show(data: T): String
}
