/*
 * Fifth guide page: title, text and background image set 5, shown in the fragment_guide02 layout
 * shared with pages three and four.
 */
package com.dravera.ex.index.guide

import com.dravera.ex.R

/**
 * 功能：主页引导 fragment
 */
class GuideFragment05 : GuideFragment() {
    override fun getContentId() = R.layout.fragment_guide02

    override fun getContentInfo(): Triple<Int, Int, Int> {
        return Triple(
            R.string.key_home_guide_title5,
            R.string.key_home_guide_info5,
            R.mipmap.guide_introducebg05
        )
    }
}
