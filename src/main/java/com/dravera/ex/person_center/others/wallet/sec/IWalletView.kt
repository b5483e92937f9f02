/*
 * View contract through which the wallet presenter checks login state.
 */
package com.dravera.ex.person_center.others.wallet.sec

import com.ice.work.lib.base.IViewBase

interface IWalletView : IViewBase {

    fun isLogin(): Boolean
}
