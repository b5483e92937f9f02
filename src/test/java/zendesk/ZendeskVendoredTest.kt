/*
 * Checks two pieces of the support SDK's code under Robolectric with a plain Application, so the
 * program's own App does not start. The first test puts MessageReceipt into a ComposeView on a
 * bare ComponentActivity. It idles the main looper so composition and layout happen, then walks
 * the semantics tree to check the text, its position and its colour. The second test writes an
 * ArticleDto with ArticleDtoJsonAdapter and reads it back.
 */
package zendesk

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import zendesk.guidekit.android.internal.rest.adapter.LocalDateTimeJsonAdapter
import zendesk.guidekit.android.internal.rest.model.ArticleDto
import zendesk.guidekit.android.internal.rest.model.ArticleDtoJsonAdapter
import zendesk.ui.compose.android.common.model.MessageReceiptPosition
import zendesk.ui.compose.android.conversation.MessageReceipt
import zendesk.ui.compose.android.theme.UiComposeAndroidTheme
import java.time.LocalDateTime

/** The vendored support-SDK files: MessageReceipt renders, and an ArticleDto survives its Moshi adapter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZendeskVendoredTest {

    @Test
    fun messageReceiptShowsTextBeforeIconInFailedRed() {
        // setup takes the activity to resumed, so setContentView attaches the ComposeView to a
        // window, which Compose needs before it composes.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity)
        view.setContent {
            UiComposeAndroidTheme { MessageReceipt(text = "Not sent 22:31", position = MessageReceiptPosition.OUTBOUND_FAILED) }
        }
        activity.setContentView(view)
        // Composition, measure and layout all run on the main looper, so until this idle the
        // semantics tree has no nodes to read.
        shadowOf(Looper.getMainLooper()).idle()

        // The ComposeView's child is the compose host view, and its ViewRootForTest interface
        // gives the semantics owner. The unmerged tree keeps the text node apart from the icon.
        val root = (view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
        // Goes level by level: each step maps a level to its children, and ifEmpty { null } ends
        // the sequence at the first empty level. single then fails unless exactly one node in the
        // whole tree carries Text.
        val text = generateSequence(listOf(root)) { it.flatMap(SemanticsNode::children).ifEmpty { null } }.flatten()
            .single { it.config.getOrNull(SemanticsProperties.Text) != null }
        assertEquals("Not sent 22:31", text.config[SemanticsProperties.Text].joinToString())
        // outbound: the text comes first, the icon after it on the same row
        assertEquals(0f, text.boundsInRoot.left)
        assertTrue(root.boundsInRoot.width > text.boundsInRoot.right)
        // R.color.zuia_color_red_65p, read through the resource build
        val layout = mutableListOf<TextLayoutResult>()
        // The action fills the list with the node's text layout. The style in its layout input
        // carries the colour the text was drawn with.
        text.config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        assertEquals(Color(0xA6D93025), layout.single().layoutInput.style.color)
    }

    @Test
    fun articleDtoRoundTripsThroughItsAdapter() {
        // LocalDateTimeJsonAdapter is added so the adapter can get a LocalDateTime adapter from
        // this Moshi for createdAt and updatedAt.
        val adapter = ArticleDtoJsonAdapter(Moshi.Builder().add(LocalDateTimeJsonAdapter()).build())
        val article = ArticleDto(
            authorId = 7, commentsDisabled = false, createdAt = LocalDateTime.of(2024, 5, 1, 9, 30), htmlUrl = null,
            labelNames = listOf("fees", "deposit"), sectionId = 3, sourceLocale = "en-us", updatedAt = null,
            voteCount = 4, voteSum = 2, body = "<p>How deposits work</p>", draft = false, id = 42, locale = "en-us",
            name = "Deposits", outdated = false, position = 1, promoted = true, title = "Deposits", url = null,
        )
        val json = adapter.toJson(article)
        // The JSON itself is the failure message, so a failure shows what was written. The
        // expected form uses the snake_case name created_at and writes seconds even when they are
        // zero.
        assertTrue(json, json.contains("\"created_at\":\"2024-05-01T09:30:00\""))
        assertEquals(article, adapter.fromJson(json))
    }
}
