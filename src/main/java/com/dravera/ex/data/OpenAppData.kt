/*
 * Pairs an optional launch action type with an untyped payload.
 */
package com.dravera.ex.data

data class OpenAppData(
    val actionType: ActionType?,
    val actionData: Any?,
) {
    enum class ActionType {
        activity,
    }

}
