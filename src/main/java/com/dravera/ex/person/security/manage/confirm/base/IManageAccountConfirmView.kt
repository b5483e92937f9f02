/*
 * Lets the presenter deliver the user's total asset amount to the screen.
 */
package com.dravera.ex.person.security.manage.confirm.base

import com.ice.work.lib.base.IViewBase

interface IManageAccountConfirmView : IViewBase {


    fun onTotalAssets(totalAssetsAmount: Double)

}
