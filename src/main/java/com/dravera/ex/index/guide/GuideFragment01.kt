/*
 * First guide page: title, text and background image set 1, shown in the fragment_guide01 layout,
 * which page two also uses.
 */
package com.dravera.ex.index.guide

import com.dravera.ex.R

/**
 * 功能：主页引导 fragment
 */
class GuideFragment01 : GuideFragment() {

    override fun getContentInfo(): Triple<Int, Int, Int> {
        return Triple(
            R.string.key_home_guide_title1,
            R.string.key_home_guide_info1,
            R.mipmap.guide_introducebg01
        )
    }

    override fun getContentId() = R.layout.fragment_guide01

}
