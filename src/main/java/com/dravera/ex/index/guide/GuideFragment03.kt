/*
 * Third guide page: title, text and background image set 3, shown in the fragment_guide02 layout
 * shared with pages four and five.
 */
package com.dravera.ex.index.guide

import com.dravera.ex.R

/**
 * 功能：主页引导 fragment
 */
class GuideFragment03 : GuideFragment() {
    override fun getContentId() = R.layout.fragment_guide02

    override fun getContentInfo(): Triple<Int, Int, Int> {
        return Triple(
            R.string.key_home_guide_title3,
            R.string.key_home_guide_info3,
            R.mipmap.guide_introducebg03
        )
    }
}
