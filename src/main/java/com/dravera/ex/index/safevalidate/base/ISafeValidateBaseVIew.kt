/*
 * Declares the callbacks a security-validation view receives as a per-type countdown starts, ticks
 * and finishes.
 */
package com.dravera.ex.index.safevalidate.base

import com.dravera.ex.index.safevalidate.SecurityType
import com.ice.work.lib.base.IViewBase

interface ISafeValidateBaseVIew : IViewBase {
    fun countStart(type: SecurityType)
    fun countDownFinish(type: SecurityType)
    fun countDownInterval(type: SecurityType, seconds: Long)
}
