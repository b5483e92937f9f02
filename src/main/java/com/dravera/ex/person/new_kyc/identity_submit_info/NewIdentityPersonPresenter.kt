/*
 * Supplies the shared country-selection presenter with each country's is_show_kyc value as its
 * isShow result.
 */
package com.dravera.ex.person.new_kyc.identity_submit_info

import com.dravera.ex.base.select_country.SelectCountryPresenter
import com.dravera.ex.tools.bean.CountryBean

class NewIdentityPersonPresenter : SelectCountryPresenter<INewIdentityPersonView>() {

    override fun isShow(countryBean: CountryBean): Int {
        return countryBean.is_show_kyc
    }
}
