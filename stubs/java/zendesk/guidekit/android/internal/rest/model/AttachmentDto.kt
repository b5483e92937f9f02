// Stand-in for the support SDK's AttachmentDto (zendesk guidekit-android), which no registry here serves:
// the fields that AttachmentDtoJsonAdapter reads and writes.
package zendesk.guidekit.android.internal.rest.model

import java.time.LocalDateTime

data class AttachmentDto(
    val articleId: Long,
    val contentType: String?,
    val contentUrl: String?,
    val createdAt: LocalDateTime?,
    val displayFileName: String?,
    val fileName: String?,
    val relativePath: String?,
    val updatedAt: LocalDateTime?,
    val id: Long,
    val inline: Boolean?,
    val size: Long?,
    val url: String?,
)
