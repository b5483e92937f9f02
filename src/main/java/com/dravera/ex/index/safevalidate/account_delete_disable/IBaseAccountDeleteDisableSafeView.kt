/*
 * Extends the verification view contract so the presenter can read the chosen reason.
 */
package com.dravera.ex.index.safevalidate.account_delete_disable

import com.dravera.ex.index.safevalidate.base.multiple.ISafeValidateNewView

interface IBaseAccountDeleteDisableSafeView: ISafeValidateNewView {
    fun getReason(): String
}
