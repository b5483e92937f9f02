/*
 * Pairs a tab's Fragment with the title shown for that tab.
 */
package com.dravera.ex.base

import androidx.fragment.app.Fragment

data class FragmentTabData(
    /**
     * fragment
     */
    val fragment: Fragment,
    /**
     * 标题
     */
    val title: String,
)
