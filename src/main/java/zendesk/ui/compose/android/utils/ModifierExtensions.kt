/*
 * Provides a modifier that mirrors content horizontally only when the current layout direction is
 * right-to-left.
 */
package zendesk.ui.compose.android.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * Flips the content horizontally when the layout direction is right-to-left.
 */
internal fun Modifier.mirror(): Modifier = composed {
    val layoutDirection = LocalLayoutDirection.current
    if (layoutDirection == LayoutDirection.Rtl) {
        // A horizontal scale of -1 flips the content around its center, so the size and vertical
        // orientation stay unchanged.
        this.scale(-1f, 1f)
    } else {
        this
    }
}
