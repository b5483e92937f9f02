/*
 * Maps a mail's numeric jump_type to the action MailFragment takes when the mail is clicked.
 */
package com.dravera.ex.index.mail

/**
 * Where a mail leads when opened (MailData.jump_type): nowhere, its link, or the K-line of its
 * spot or futures symbol.
 */
enum class MailJumpType(val type: Int) {
    NO(0),
    LINK(1),
    SPOT_KLINE(2),
    FUTURES_KLINE(3);

    companion object {
        /** Null for a null or unknown value. */
        fun getType(type: Int?): MailJumpType? {
            return values().firstOrNull { it.type == type }
        }
    }
}
