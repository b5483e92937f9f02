/*
 * Callbacks the presenter drives: each image upload result, echoing isFirst, and final submission
 * success.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.base

import com.ice.work.lib.base.IViewBase

interface IdentitySubmitDocView : IViewBase {
    fun onUploadSuccess(first: Boolean, ossUrl: String, ossName: String)
    fun onAllSubmitSuccess()
}
