// Stand-in for the support SDK's PreviewThemes annotation (zendesk ui-compose-android), which no registry
// here serves: it marks the preview composables in conversation/MessageReceipt.kt.
package zendesk.ui.compose.android.utils

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class PreviewThemes
