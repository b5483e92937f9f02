/*
 * Specialises the shared disable/delete account presenter by pointing its request at the
 * disable-account endpoint.
 */
package com.dravera.ex.index.safevalidate.disable_account

import com.dravera.ex.index.safevalidate.account_delete_disable.DeleteDisableAccountSafePresenter
import com.dravera.ex.tools.utils.Constants

class DisableAccountSafePresenter: DeleteDisableAccountSafePresenter() {
    override fun requestUrl(): String {
        return Constants.URL_DISABLE_ACCOUNT
    }

}
