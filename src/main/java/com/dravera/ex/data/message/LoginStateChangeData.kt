/*
 * Wraps the Boolean login state in a single-field data class.
 */
package com.dravera.ex.data.message

data class LoginStateChangeData(val state: Boolean)
