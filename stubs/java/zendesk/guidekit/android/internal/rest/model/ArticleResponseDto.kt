// Stand-in for the support SDK's ArticleResponseDto (zendesk guidekit-android), which no registry here
// serves: the field that ArticleResponseDtoJsonAdapter reads and writes.
package zendesk.guidekit.android.internal.rest.model

data class ArticleResponseDto(
    val article: ArticleDto,
)
