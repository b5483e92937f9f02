/*
 * Base screen that keeps a current country. requestAll asks the presenter for the country list and
 * the IP-based country code, and the presenter's callbacks store the list and pick a country. The
 * user can instead open CountryActivity with the stored list and return a CountryBean under
 * "target", which replaces the current one. Every change reaches the subclass through
 * onCurrentCountryChange, and getCountryId exposes the chosen ID.
 */
package com.dravera.ex.base.select_country

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person_center.others.CountryActivity
import com.dravera.ex.tools.bean.CountryBean
import com.ice.work.lib.base.CreatePresenter
import java.io.Serializable

@CreatePresenter(SelectCountryPresenter::class)
abstract class SelectCountryActivity<V : ISelectView, P : SelectCountryPresenter<V>> :
        BaseActivity<V, P>(), ISelectView {

    /**
     * Null until a country is picked, so getCountryId returns an empty string before then.
     */
    private var currentCountry: CountryBean? = null

    override fun isMvpEnabled(): Boolean = true

    /**
     * A copy of the presenter's filtered list, replaced as a whole on every onAllCountryCallback.
     */
    private val localCountrys = mutableListOf<CountryBean>()

    fun requestAll() {
        requestCountryList()
        requestCurrentCountryInfo()
    }

    open fun requestCountryList() {
        (mvpPresenter as SelectCountryPresenter<*>?)?.requestCountryList()
    }

    open fun requestCurrentCountryInfo() {
        (mvpPresenter as SelectCountryPresenter<*>?)?.requestCurrentCountryCode()
    }

    /**
     * With no list loaded there is nothing to choose from, so an error toast is shown and nothing
     * starts. The list is converted to an array because arrays are Serializable.
     */
    fun toSelectActivity() {
        val intent = Intent(this, CountryActivity::class.java)
        if (localCountrys.isEmpty()) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        intent.putExtra("data", localCountrys.toTypedArray() as Serializable)
        goToActivity(intent, REQUESTCODE_SELECT_COUNTRY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this screen's own request code with a CountryBean under
        // "target" changes the country; anything else is ignored.
        if (null != data && Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUESTCODE_SELECT_COUNTRY) {
                val bundle = data.getSerializableExtra("target")
                if (null != bundle && bundle is CountryBean) {
                    changeCurrentCountry(bundle)
                }
            }
        }
    }

    override fun onPickCurrentCountry(currentCountry: CountryBean) {
        changeCurrentCountry(currentCountry)
    }

    override fun onAllCountryCallback(list: MutableList<CountryBean>) {
        localCountrys.clear()
        localCountrys.addAll(list)
    }

    private fun changeCurrentCountry(country: CountryBean) {
        currentCountry = country
        onCurrentCountryChange(country)
    }

    abstract fun onCurrentCountryChange(currentCountry: CountryBean)

    override fun getCountryId(): String {
        return currentCountry?.ID?.toString() ?: ""
    }

    /**
     * Linear search returning the first country whose ID matches, or null if none does or the list
     * is not loaded yet.
     */
    fun getCountryById(id: Int): CountryBean? {
        localCountrys.forEach {
            if (it.ID == id) {
                return it
            }
        }
        return null
    }

    /**
     * Same effect as the private changeCurrentCountry, but callable from outside the class.
     */
    fun setCurrentCountry(countryBean: CountryBean) {
        currentCountry = countryBean
        onCurrentCountryChange(countryBean)
    }

    companion object {
        private const val REQUESTCODE_SELECT_COUNTRY = 9232
    }
}
