/*
 * Configures the shared reason screen for account deletion. It supplies the title, subtitle, the
 * four reason choices, and an intent to DeleteConfirmActivity, which receives the chosen reason.
 */
package com.dravera.ex.person.security.manage.reason

import android.content.Intent

import com.dravera.ex.R
import com.dravera.ex.person.security.manage.confirm.delete.DeleteConfirmActivity

class DeleteReasonActivity : ManageAccountReasonActivity() {
    override fun getTitleStr(): String {
        return getString(R.string.key_personal_delete_account)
    }

    override fun getSubTitleStr(): String {
        return getString(R.string.key_personal_the_reason_you_want_to_delete_account)
    }

    override fun onContinue(): Intent {
        return Intent(this, DeleteConfirmActivity::class.java)
    }

    /**
     * All four reasons start unselected. The entry added last is the one whose text comes from the
     * input field, so other_reasons must stay at the end.
     */
    override fun addReasonList(list: MutableList<ReasonData>) {
        list.add(ReasonData(false, getString(R.string.key_personal_i_never)))
        list.add(ReasonData(false, getString(R.string.key_personal_i_want_to_close_the_account)))
        list.add(ReasonData(false, getString(R.string.key_personal_merge_the_account)))
        list.add(ReasonData(false, getString(R.string.key_personal_other_reasons)))
    }
}
