/*
 * Draws a small status row for a chat message: a text label next to a status icon, both styled
 * from a MessageReceiptPosition value. MessageReceipt maps the position to a drawable id and a
 * colour id, then hands them to MessageReceiptContent. That function uses the same position to
 * decide whether the icon comes before or after the text inside a Row. The position is the only
 * input that drives icon, colour and layout order. The preview functions at the end render each of
 * the five positions inside UiComposeAndroidTheme.
 */
package zendesk.ui.compose.android.conversation

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import zendesk.ui.compose.android.R
import zendesk.ui.compose.android.common.model.MessageReceiptPosition
import zendesk.ui.compose.android.common.model.MessageReceiptPosition.INBOUND
import zendesk.ui.compose.android.common.model.MessageReceiptPosition.INBOUND_FAILED
import zendesk.ui.compose.android.common.model.MessageReceiptPosition.OUTBOUND_FAILED
import zendesk.ui.compose.android.common.model.MessageReceiptPosition.OUTBOUND_SENDING
import zendesk.ui.compose.android.common.model.MessageReceiptPosition.OUTBOUND_SENT
import zendesk.ui.compose.android.theme.UiComposeAndroidTheme
import zendesk.ui.compose.android.theme.messageReceiptTextSize
import zendesk.ui.compose.android.utils.PreviewThemes

/**
 * Public entry point that only resolves resource ids from the position; the colour value itself is
 * loaded later by colorResource in MessageReceiptText. The caller's modifier is applied to the
 * outer Row, not to the text or icon.
 */
@Composable
fun MessageReceipt(
    text: String,
    position: MessageReceiptPosition,
    modifier: Modifier = Modifier,
) {
    val textColor = textColor(position)
    val icon = iconResource(position)
    MessageReceiptContent(
        position = position,
        text = text,
        textColor = textColor,
        iconRes = icon,
        modifier = modifier,
    )
}

@DrawableRes
private fun iconResource(position: MessageReceiptPosition): Int {
    // Both failed positions share one drawable, so INBOUND_FAILED also shows
    // zuia_message_status_outbound_failed. Because this when is an expression, adding a
    // MessageReceiptPosition value fails to compile until it is mapped here.
    @DrawableRes
    val icon = when (position) {
        INBOUND -> R.drawable.zuia_message_status_inbound
        OUTBOUND_SENDING -> R.drawable.zuia_message_status_outbound_sending
        OUTBOUND_SENT -> R.drawable.zuia_message_status_outbound_sent
        INBOUND_FAILED,
        OUTBOUND_FAILED,
        -> R.drawable.zuia_message_status_outbound_failed
    }
    return icon
}

@ColorRes
private fun textColor(position: MessageReceiptPosition): Int {
    // Only the two failed positions turn the text red; the three normal ones use the 65% black
    // colour.
    val textColor = when (position) {
        INBOUND,
        OUTBOUND_SENDING,
        OUTBOUND_SENT,
        -> R.color.zuia_color_black_65p
        INBOUND_FAILED,
        OUTBOUND_FAILED,
        -> R.color.zuia_color_red_65p
    }
    return textColor
}

/**
 * Takes already-resolved ids so that the layout choice is separate from the resource lookup;
 * position is passed again only to pick the child order.
 */
@Composable
private fun MessageReceiptContent(
    position: MessageReceiptPosition,
    text: String,
    @ColorRes textColor: Int,
    @DrawableRes iconRes: Int,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each branch pads only the icon side that faces the text, so the row has no extra outer
        // spacing from this step.
        when (position) {
            // icon - message receipt text
            INBOUND,
            INBOUND_FAILED,
            -> {
                // The end padding adds to the all-round padding that MessageReceiptIcon applies.
                // The gap to the text is therefore two xxsmall spacings, while the outer edge gets
                // one.
                MessageReceiptIcon(
                    modifier = Modifier
                        .padding(
                            end = dimensionResource(
                                id = R.dimen.zuic_horizontal_spacing_xxsmall,
                            ),
                        ),
                    iconRes = iconRes,
                    contentDescription = null,
                )
                MessageReceiptText(
                    text = text,
                    textColor = textColor,
                )
            }

            // message receipt text - icon
            OUTBOUND_SENDING,
            OUTBOUND_SENT,
            OUTBOUND_FAILED,
            -> {
                MessageReceiptText(
                    text = text,
                    textColor = textColor,
                )
                // Mirror of the inbound case: the start padding faces the text. This again gives a
                // two-spacing gap between text and icon.
                MessageReceiptIcon(
                    modifier = Modifier
                        .padding(
                            start = dimensionResource(
                                id = R.dimen.zuic_horizontal_spacing_xxsmall,
                            ),
                        ),
                    iconRes = iconRes,
                    contentDescription = null,
                )
            }
        }
    }
}

@Composable
private fun MessageReceiptIcon(
    @DrawableRes iconRes: Int,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so its one-sided padding is applied outside this uniform
    // padding, and the two add up. A null contentDescription marks the icon as decorative for
    // accessibility services.
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = contentDescription,
        modifier = modifier
            .padding(
                dimensionResource(
                    id = R.dimen.zuic_horizontal_spacing_xxsmall,
                ),
            ),
    )
}

@Composable
private fun MessageReceiptText(
    text: String,
    @ColorRes textColor: Int,
    modifier: Modifier = Modifier,
) {
    // The colour id is resolved at composition time, so it follows the current resource
    // configuration. The font size comes from the shared theme constant rather than a text style.
    Text(
        text = text,
        modifier = modifier,
        color = colorResource(id = textColor),
        fontSize = messageReceiptTextSize,
    )
}

/**
 * All five previews pass the same sample text and differ only in position, so any visual
 * difference between them comes from the icon, colour and ordering rules above.
 */
@PreviewThemes
@Composable
@Suppress("FunctionNaming")
private fun PreviewOutboundSendingMessageReceipt() {
    val text = "Se ver 22:31"
    UiComposeAndroidTheme {
        MessageReceipt(
            text = text,
            position = OUTBOUND_SENDING,
        )
    }
}

@PreviewThemes
@Composable
@Suppress("FunctionNaming")
private fun PreviewOutboundSentMessageReceipt() {
    val text = "Se ver 22:31"
    UiComposeAndroidTheme {
        MessageReceipt(
            text = text,
            position = OUTBOUND_SENT,
        )
    }
}

@PreviewThemes
@Composable
@Suppress("FunctionNaming")
private fun PreviewOutboundFailedMessageReceipt() {
    val text = "Se ver 22:31"
    UiComposeAndroidTheme {
        MessageReceipt(
            text = text,
            position = OUTBOUND_FAILED,
        )
    }
}

@PreviewThemes
@Composable
@Suppress("FunctionNaming")
private fun PreviewInboundMessageReceipt() {
    val text = "Se ver 22:31"
    UiComposeAndroidTheme {
        MessageReceipt(
            text = text,
            position = INBOUND,
        )
    }
}

@PreviewThemes
@Composable
@Suppress("FunctionNaming")
private fun PreviewInboundFailedMessageReceipt() {
    val text = "Se ver 22:31"
    UiComposeAndroidTheme {
        MessageReceipt(
            text = text,
            position = INBOUND_FAILED,
        )
    }
}
