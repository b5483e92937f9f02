/*
 * Extends the withdraw listener with a host activity getter and a success callback carrying a
 * nullable id.
 */
package com.dravera.ex.widget.dialog.bottom.custom.widthdraw

import com.dravera.ex.base.BaseActivity

interface WithDrawConfirmListener: BaseWithdrawConfirmDialog.WithdrawBaseConfirmListener {
    fun getSelfActivity():BaseActivity<*,*>
    fun onWithdrawSuccess(withdrawId:Long?)
}
