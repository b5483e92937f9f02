/*
 * Reuses the shared disable/delete account verification screen, fixing its SMS scene to
 * DisableAccount and pairing it with a presenter that posts to the disable-account URL.
 */
package com.dravera.ex.index.safevalidate.disable_account

import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.account_delete_disable.DisableDeleteAccountSafeActivity
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(DisableAccountSafePresenter::class)
class DisableAccountSafeActivity : DisableDeleteAccountSafeActivity() {
    override fun getSmsTypeScene(): SMSSceneType {
        return SMSSceneType.DisableAccount
    }
}
