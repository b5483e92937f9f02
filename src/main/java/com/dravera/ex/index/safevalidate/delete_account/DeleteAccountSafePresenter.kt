/*
 * Keeps the shared disable/delete account verification flow and only points its request at the
 * delete-account URL.
 */
package com.dravera.ex.index.safevalidate.delete_account

import com.dravera.ex.index.safevalidate.account_delete_disable.DeleteDisableAccountSafePresenter
import com.dravera.ex.tools.utils.Constants

class DeleteAccountSafePresenter : DeleteDisableAccountSafePresenter() {

    override fun requestUrl(): String {
        return Constants.URL_DELETE_ACCOUNT
    }
}
