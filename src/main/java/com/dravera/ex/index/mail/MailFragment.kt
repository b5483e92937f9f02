/*
 * Shows one mail tab as a paged list loaded by MailPresenter; the tab's MailType travels in the
 * fragment arguments, so it survives recreation. Reading a single mail goes through markRead,
 * which updates the row after the server confirms, while readAll asks the server to mark the whole
 * tab and reloads it.
 */
package com.dravera.ex.index.mail

import android.os.Bundle
import com.dravera.ex.App
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseNewListFragment
import com.dravera.ex.deal.kline.SpotKChartActivity
import com.dravera.ex.newfutures.kline.NewFuturesKChartActivity
import com.dravera.ex.person_center.others.WebActivity
import com.ice.work.lib.base.CreatePresenter

/**
 * One tab of the inbox (its MailType in the arguments). Expanding an unread mail or opening it
 * marks it read; a mail with a jump type opens its link or K-line.
 */
@CreatePresenter(MailPresenter::class)
class MailFragment : BaseNewListFragment<IMailView, MailPresenter, MailData, MailAdapter.ViewHolder, MailAdapter, NewBaseListFragment.FragmentListener>(),
    IMailView {

    companion object {
        private const val KEY_TYPE = "mail_type"

        fun newInstance(type: MailType): MailFragment {
            return MailFragment().apply {
                arguments = Bundle().apply { putSerializable(KEY_TYPE, type) }
            }
        }
    }

    override fun getMailType(): MailType {
        // Missing arguments or a missing key fall back to All, so the request then uses type 0.
        return arguments?.getSerializable(KEY_TYPE) as MailType? ?: MailType.All
    }

    override fun getListAdapter(): MailAdapter {
        return MailAdapter(requireContext(), object : MailAdapter.ShowMoreListener {
            override fun onShowMore(data: MailData) {
                markRead(data)
            }
        }, listBaseData, App.getApp().isLight)
    }

    override fun onItemClick(data: MailData, pos: Int) {
        // Mails that are already read skip the request, and the jump below happens either way
        // without waiting for the read to finish.
        if (!data.getIsRead()) {
            markRead(data)
        }
        val symbol = data.symbol ?: ""
        when (data.getJumpType()) {
            MailJumpType.LINK -> if (!data.link.isNullOrEmpty()) WebActivity.startOpen(requireContext(), data.link)
            MailJumpType.SPOT_KLINE -> if (symbol.isNotEmpty()) SpotKChartActivity.startKChartActivity(this, symbol)
            MailJumpType.FUTURES_KLINE -> if (symbol.isNotEmpty()) NewFuturesKChartActivity.open(this, symbol)
            else -> {}
        }
    }

    private fun markRead(data: MailData) {
        mvpPresenter?.readMail(data.id) {
            // This runs only after the server has confirmed the read; the row's flag is changed in
            // place before needRefresh.
            data.is_read = 2
            needRefresh()
        }
    }

    /** "Mark messages read" of the inbox: every mail of this tab, then the list again. */
    fun readAll() {
        mvpPresenter?.readMail(null) {
            // Refreshes from the server instead of editing rows, because every mail of the tab has
            // changed.
            mvpPresenter?.refresh()
        }
    }
}
