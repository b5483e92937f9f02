// Stand-in for the support SDK's MessageReceiptPosition (zendesk ui-compose-android), which no registry here
// serves: the positions that conversation/MessageReceipt.kt picks its icon, colour and order by.
package zendesk.ui.compose.android.common.model

enum class MessageReceiptPosition {
    INBOUND,
    INBOUND_FAILED,
    OUTBOUND_FAILED,
    OUTBOUND_SENDING,
    OUTBOUND_SENT,
}
