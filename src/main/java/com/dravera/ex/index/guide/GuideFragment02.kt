/*
 * Second guide page: title, text and background image set 2, shown in the same fragment_guide01
 * layout as page one.
 */
package com.dravera.ex.index.guide

import com.dravera.ex.R

/**
 * 功能：主页引导 fragment
 */
class GuideFragment02 : GuideFragment() {
    override fun getContentId() = R.layout.fragment_guide01

    override fun getContentInfo(): Triple<Int, Int, Int> {
        return Triple(
            R.string.key_home_guide_title2,
            R.string.key_home_guide_info2,
            R.mipmap.guide_introducebg02
        )
    }
}
