/*
 * Callback interface with a single no-argument method, onNext.
 */
package com.dravera.ex.data.limit

interface LimitListener {
    fun onNext()
}
