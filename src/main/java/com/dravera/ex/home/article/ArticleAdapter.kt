/*
 * Article adapter for the full list: it binds rows with the item_article layout and picks the
 * divider colour from the light or dark input background, based on the current theme.
 */
package com.dravera.ex.home.article

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.data.AnnounceBean

class ArticleAdapter(articleContext: Context, articleIsLight: Boolean, articleList: MutableList<AnnounceBean>)
    : BaseArticleAdapter(articleContext, articleIsLight, articleList) {
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_article
    }

    override fun getLineColor(): Int {
        return if (curThemeIsLight)
            R.color.bic_input_bg_color_light
        else
            R.color.bic_input_bg_color_dark
    }
}
