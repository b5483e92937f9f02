/*
 * Configures the shared reason screen for disabling the account. It supplies the disable title and
 * subtitle, four reason choices, and an intent to DisableConfirmActivity for the chosen reason.
 */
package com.dravera.ex.person.security.manage.reason

import android.content.Intent

import com.dravera.ex.R
import com.dravera.ex.person.security.manage.confirm.disable.DisableConfirmActivity

class DisableReasonActivity : ManageAccountReasonActivity() {
    override fun getTitleStr(): String {
        return getString(R.string.key_personal_disable_account)
    }

    override fun getSubTitleStr(): String {
        return getString(R.string.key_personal_the_reason_you_want_to_disable_account)
    }

    override fun onContinue(): Intent {
        return Intent(this, DisableConfirmActivity::class.java)
    }

    /**
     * Each reason starts unselected. The base screen reads typed text when the final entry is
     * chosen, so other_reasons must remain the last item added.
     */
    override fun addReasonList(list: MutableList<ReasonData>) {
        list.add(ReasonData(false, getString(R.string.key_personal_my_email_account)))
        list.add(ReasonData(false, getString(R.string.key_personal_i_never)))
        list.add(ReasonData(false, getString(R.string.key_personal_i_already_use)))
        list.add(ReasonData(false, getString(R.string.key_personal_other_reasons)))
    }
}
