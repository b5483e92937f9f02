/*
 * Callback contract receiving one GenericNotifyData object per generic notification.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.list.openorders.GenericNotifyData

interface WsFuturePositionGenericNotifyChangeListener {
    fun onGenericNotify(position: GenericNotifyData)
}
