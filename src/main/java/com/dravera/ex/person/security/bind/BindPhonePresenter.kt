/*
 * Country-selection presenter for phone binding that uses each country's is_show value as its
 * visibility.
 */
package com.dravera.ex.person.security.bind

import com.dravera.ex.base.select_country.ISelectView
import com.dravera.ex.base.select_country.SelectCountryPresenter
import com.dravera.ex.tools.bean.CountryBean

class BindPhonePresenter : SelectCountryPresenter<ISelectView>() {
    override fun isShow(countryBean: CountryBean): Int = countryBean.is_show
}
