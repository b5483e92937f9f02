/*
 * Contract for passing a message string to be shown as a toast.
 */
package com.dravera.ex.base

interface ShowToastListener {
    fun showToast(msg: String)
}
