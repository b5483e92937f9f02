package com.dravera.ex.index.mail

/**
 * MailData
 *
 * @property is_read read state, 2 means read
 * @property more whether the item is shown expanded
 */
data class MailData(
    val title: String,
    val jump_type: Int?,
    val id: Int,
    val task_id: Int,
    val content: String,
    val time: Long,
    var is_read: Int,
    val symbol: String?,
    val asset: String?,
    var more: Boolean?,
    val link: String?
) {
    /**
     * Only the value 2 counts as read; any other value, including 0 or 1, is treated as unread.
     */
    fun getIsRead(): Boolean {
        return is_read == 2;
    }
    /**
     * A null jump_type is passed through, and the resulting type may be null.
     */
    fun getJumpType(): MailJumpType? {
        return MailJumpType.getType(jump_type)
    }

}
