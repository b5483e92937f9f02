/*
 * Gson target for the upload response; property names must match the JSON keys.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.base

data class UploadData(
    val image_url: String,
    val image_path: String
)
