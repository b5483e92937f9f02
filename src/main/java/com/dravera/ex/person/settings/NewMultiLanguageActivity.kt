/*
 * Lets the user pick the app's interface language, starting from App.languageType, and restarts
 * the app once the new language has been stored.
 */
package com.dravera.ex.person.settings

import com.dravera.ex.App
import com.dravera.ex.MultiLanguageUtil
import com.dravera.ex.R
import com.dravera.ex.tools.utils.LanguageType
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

class NewMultiLanguageActivity : BaseLanguageActivity<IViewBase, BasePresenter<IViewBase>>() {

    override fun getTitleText(): String {
        return getString(R.string.key_personal_language)
    }

    override fun getDefaultLanguage(): LanguageType {
        return App.getApp().languageType
    }

    /**
     * Returns 14 languages, or 13 when userInfo is null or isKoreanWhite is not true, because Ko
     * is inserted after Ja only for flagged users.
     */
    override fun getAllLanguage(): List<LanguageType> {
        val list = mutableListOf<LanguageType>()
        list.add(LanguageType.En)
        list.add(LanguageType.Id)
        list.add(LanguageType.De)
        list.add(LanguageType.Es)
        list.add(LanguageType.Fi)
        list.add(LanguageType.It)
        list.add(LanguageType.Ja)
        if (App.getApp().userInfo?.isKoreanWhite == true) {
            list.add(LanguageType.Ko)
        }
        list.add(LanguageType.Pt)
        list.add(LanguageType.Ru)
        list.add(LanguageType.Tr)
        list.add(LanguageType.Uk)
        list.add(LanguageType.Vi)
        list.add(LanguageType.Tw)

        return list
    }

    /**
     * A true result from updateLanguage restarts the app so the new language takes effect. A false
     * result leaves the screen open and shows an error toast.
     */
    override fun setLanguage(data: LanguageType) {
        if (MultiLanguageUtil.getInstance().updateLanguage(this, data)) {
            App.getApp().reStartApp()
        } else {
            showFailToastMsg(getString(R.string.error))
        }
    }
}
