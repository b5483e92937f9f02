/*
 * Declares what a single-method verification view provides: an onCodeError callback and xiContent.
 */
package com.dravera.ex.index.safevalidate.base.single

import com.dravera.ex.index.safevalidate.base.ISafeValidateBaseVIew

interface ISafeValidateSingleView : ISafeValidateBaseVIew {

    fun onCodeError(msg :String)

    val xiContent : String
}
