/*
 * Home-page variant of the article adapter. It uses the item_home_article layout, requires a click
 * listener, and draws dividers with the new input-background colours for the current theme.
 */
package com.dravera.ex.home.article

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.data.AnnounceBean

class HomeArticleAdapter(
    articleContext: Context,
    homeLight: Boolean,
    homeArticleList: MutableList<AnnounceBean>,
    homeArticleListener: BaseRecyclerViewAdapter.OnItemClickListener<AnnounceBean>
)
    : BaseArticleAdapter(articleContext, homeLight, homeArticleList, homeArticleListener) {
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_home_article
    }

    override fun getLineColor(): Int {
        return if (curThemeIsLight)
            R.color.bic_new_input_bg_color_light
        else
            R.color.bic_new_input_bg_color_dark
    }
}
