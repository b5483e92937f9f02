/*
 * Callbacks that report whether the whitelist is open and the results of the two enable actions.
 */
package com.dravera.ex.person.security.white

import com.dravera.ex.tools.bean.ValidateBean
import com.ice.work.lib.base.IViewBase

interface IWhiteListView : IViewBase {
    fun whiteIsOpen(isOpen: Boolean, otherValidate: ValidateBean?)

    fun onNewAddressLockOpenSuccessful()

    fun onWhiteListOpenSuccessful(enableLock: Boolean)
}
