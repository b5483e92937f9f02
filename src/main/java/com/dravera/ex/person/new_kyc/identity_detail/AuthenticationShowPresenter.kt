/*
 * An empty presenter for the result screen, typed to IAuthenticationShowView.
 */
package com.dravera.ex.person.new_kyc.identity_detail

import com.ice.work.lib.base.BasePresenter

class AuthenticationShowPresenter : BasePresenter<IAuthenticationShowView>() {
}
