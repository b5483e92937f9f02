/*
 * Single-method callback whose onFront answers with a Boolean.
 */
package com.dravera.ex.common

interface IRequestParentVisibilityListener {
    fun onFront():Boolean
}
