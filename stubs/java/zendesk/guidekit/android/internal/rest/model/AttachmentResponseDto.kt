// Stand-in for the support SDK's AttachmentResponseDto (zendesk guidekit-android), which no registry here
// serves: the field that AttachmentResponseDtoJsonAdapter reads and writes.
package zendesk.guidekit.android.internal.rest.model

data class AttachmentResponseDto(
    val articleAttachments: List<AttachmentDto>?,
)
