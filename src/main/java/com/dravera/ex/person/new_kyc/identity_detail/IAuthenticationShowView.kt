/*
 * The result screen's view contract, adding nothing beyond IViewBase.
 */
package com.dravera.ex.person.new_kyc.identity_detail

import com.ice.work.lib.base.IViewBase

interface IAuthenticationShowView : IViewBase {
}
