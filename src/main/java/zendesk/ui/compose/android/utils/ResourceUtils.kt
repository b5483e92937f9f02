/*
 * Reads a float-valued dimension resource through the context of the current composition.
 */
package zendesk.ui.compose.android.utils

import android.content.Context
import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.res.ResourcesCompat

@Composable
fun floatResources(@DimenRes id: Int): Float {
    val context: Context = LocalContext.current
    // ResourcesCompat.getFloat throws Resources.NotFoundException when the id is missing.
    return ResourcesCompat.getFloat(context.resources, id)
}
