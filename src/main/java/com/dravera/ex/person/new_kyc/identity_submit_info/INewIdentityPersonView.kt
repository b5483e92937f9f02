/*
 * Screen contract for identity entry; it adds nothing to the country-selection view.
 */
package com.dravera.ex.person.new_kyc.identity_submit_info

import com.dravera.ex.base.select_country.ISelectView

interface INewIdentityPersonView:ISelectView{
}
