/*
 * Callbacks through which SelectCountryPresenter hands the filtered country list and the picked
 * current country to its screen.
 */
package com.dravera.ex.base.select_country

import com.dravera.ex.tools.bean.CountryBean
import com.ice.work.lib.base.IViewBase

interface ISelectView: IViewBase {
    fun getCountryId(): String
    fun onAllCountryCallback(list : MutableList<CountryBean>)
    fun onPickCurrentCountry(currentCountry : CountryBean)
}
