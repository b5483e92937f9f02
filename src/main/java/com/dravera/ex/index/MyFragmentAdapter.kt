/*
 * Serves a fixed list of prebuilt fragments to a ViewPager2. Each fragment gets a stable id from
 * its item_id argument when that value is positive, and otherwise the default position-based id.
 * containsItem follows the same rule so the pager can tell which saved ids still exist.
 */
package com.dravera.ex.index

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dravera.ex.base.BaseFragment

class MyFragmentAdapter(selfFragment: Fragment, private val fragments: List<BaseFragment<*, *>>) : FragmentStateAdapter(selfFragment) {
    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): BaseFragment<*, *> {
        return fragments[position]
    }

    override fun getItemId(position: Int): Long {
        val bundle = fragments[position].arguments
        // A missing key reads as 0 from Bundle.getLong, so fragments without item_id fall back to
        // the default id.
        val itemId = bundle?.getLong("item_id")
        return if (itemId != null && itemId > 0L) {
            itemId
        } else {
            super.getItemId(position)
        }
    }

    override fun containsItem(itemId: Long): Boolean {
        return if (fragments.isNotEmpty()) {
            var result = false
            for (fragment in fragments) {
                val bundle = fragment.arguments
                val fragmentId = bundle?.getLong("item_id")
                if (fragmentId != null && fragmentId > 0L) {
                    if (fragmentId == itemId) {
                        result = true
                        break
                    }
                } else {
                    // A fragment without a positive item_id is matched by its index, the same
                    // fallback getItemId uses.
                    if (fragments.indexOf(fragment).toLong() == itemId) {
                        result = true
                        break
                    }
                }
            }
            result
        } else false
    }
}
