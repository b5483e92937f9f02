/*
 * Callback contract signalling a risk change that carries no data, only the fact of the change.
 */
package com.dravera.ex.ws.future.listener

interface WsFutureRiskChangeListener {
    fun onRiskChange()
}
