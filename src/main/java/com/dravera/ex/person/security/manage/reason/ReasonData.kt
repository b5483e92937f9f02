/*
 * A reason string paired with a mutable selected flag that defaults to false.
 */
package com.dravera.ex.person.security.manage.reason

data class ReasonData(
    var select: Boolean = false,
    val reasonStr: String,
)
