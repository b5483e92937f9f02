/*
 * Callback for moving an item from one list position to another.
 */
package com.dravera.ex.test

interface ItemTouchMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int):Boolean
}
