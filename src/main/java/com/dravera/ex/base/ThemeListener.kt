/*
 * Lets callers ask whether the current theme is light or dark.
 */
package com.dravera.ex.base

interface ThemeListener {
	fun getCurrentThemeIsLight(): Boolean
}
