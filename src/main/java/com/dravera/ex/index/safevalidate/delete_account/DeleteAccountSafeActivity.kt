/*
 * Reuses the account disable/delete verification screen with DeleteAccountSafePresenter, changing
 * only the SMS scene to DeleteAccount.
 */
package com.dravera.ex.index.safevalidate.delete_account

import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.account_delete_disable.DisableDeleteAccountSafeActivity
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(value = DeleteAccountSafePresenter::class)
class DeleteAccountSafeActivity : DisableDeleteAccountSafeActivity() {

    override fun getSmsTypeScene(): SMSSceneType = SMSSceneType.DeleteAccount
}
