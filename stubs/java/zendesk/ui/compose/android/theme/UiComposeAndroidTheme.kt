// Stand-in for the support SDK's theme (zendesk ui-compose-android), which no registry here serves:
// the theme composable and the receipt text size that conversation/MessageReceipt.kt uses.
package zendesk.ui.compose.android.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Text size of a message receipt's status text. */
val messageReceiptTextSize: TextUnit = 12.sp

/** Lays the content out inside the Material 3 theme. */
@Composable
fun UiComposeAndroidTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
