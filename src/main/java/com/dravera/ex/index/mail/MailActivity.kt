/*
 * Hosts the inbox pager with one MailFragment per MailType; each fragment is created once and
 * serves both as a page and as the target of mark-all-read.
 */
package com.dravera.ex.index.mail

import android.os.Bundle
import com.dravera.ex.R
import com.dravera.ex.base.BaseViewPagerActivity
import com.dravera.ex.base.FragmentTabData
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

/**
 * The inbox: a tab per MailType; the title's right icon marks every mail read.
 */
class MailActivity : BaseViewPagerActivity<IViewBase, BasePresenter<IViewBase>>() {

    /**
     * The list is built in MailType order, so index i here matches tab i in getContentInfoList and
     * the page position used in rightImageClick.
     */
    private val fragments = MailType.values().map { MailFragment.newInstance(it) }

    override fun isMvpEnabled(): Boolean {
        return false
    }

    override fun getPageTitle(): String {
        return getString(R.string.mail_title)
    }

    override fun getContentInfoList(): List<FragmentTabData> {
        return MailType.values().mapIndexed { i, type -> FragmentTabData(fragments[i], getString(type.showRes)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getBicTitle()?.setTitleRightImg(if (setDefaultThemeIsLight()) R.mipmap.icon_mail_clean_light else R.mipmap.icon_mail_clean_dark)
    }

    override fun rightImageClick() {
        val pos = getCurrentPagePos()
        // A negative position means there is no current page, and then no fragment is touched.
        if (pos >= 0) {
            fragments[pos].readAll()
        }
    }
}
