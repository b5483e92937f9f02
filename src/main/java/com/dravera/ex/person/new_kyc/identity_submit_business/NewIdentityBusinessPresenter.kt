/*
 * Backs the business form's country picker, answering isShow for each country with that country's
 * is_show_kyc field.
 */
package com.dravera.ex.person.new_kyc.identity_submit_business

import com.dravera.ex.base.select_country.SelectCountryPresenter
import com.dravera.ex.tools.bean.CountryBean

class NewIdentityBusinessPresenter :
    SelectCountryPresenter<INewIdentityBusinessView>() {
    override fun isShow(countryBean: CountryBean): Int {
        return countryBean.is_show_kyc
    }
}
