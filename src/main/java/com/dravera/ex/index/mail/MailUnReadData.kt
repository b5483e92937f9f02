package com.dravera.ex.index.mail

/**
 * One row of URL_MAIL_UNREAD_COUNT: the unread mails of a type.
 */
data class MailUnReadData(
    val type: Int,
    val count: Int
)
