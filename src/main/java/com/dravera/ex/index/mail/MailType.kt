/*
 * Defines the inbox tabs in display order, each with its request type and tab label.
 */
package com.dravera.ex.index.mail

import com.dravera.ex.R

/**
 * The inbox's tabs: the "type" URL_MAIL_LIST is asked with (0 = every type).
 */
enum class MailType(val type: Int, val showRes: Int) {
    All(0, R.string.mail_type_all),
    System(1, R.string.mail_type_system),
    Activity(2, R.string.mail_type_activity),
}
