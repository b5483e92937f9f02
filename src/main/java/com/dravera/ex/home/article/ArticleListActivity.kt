/*
 * Screen that lists announcement articles. The base list activity loads them through
 * ArticlePresenter, which the annotation binds. It shows listData through ArticleAdapter, themed
 * by the app-wide light flag. Tapping a row opens that row's resume value in WebActivity.
 */
package com.dravera.ex.home.article

import android.content.Context
import android.text.TextUtils

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.list.activity.BaseNewListActivity
import com.dravera.ex.data.AnnounceBean
import com.dravera.ex.person_center.others.WebActivity
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(ArticlePresenter::class)
class ArticleListActivity :
    BaseNewListActivity<IArticleView, ArticlePresenter, AnnounceBean, BaseArticleAdapter.ViewHolder, ArticleAdapter>(),
    IArticleView {

    override fun onItemClick(data: AnnounceBean, pos: Int) {
        // TextUtils.isEmpty is true for both null and empty, so a row without a resume opens
        // nothing and shows an error toast instead.
        if (!TextUtils.isEmpty(data.resume)) {
            WebActivity.startOpen(this, data.resume)
        } else {
            showFailToastMsg(
                getString(R.string.error)
            )
        }
    }

    override fun listActivityAdapter(): ArticleAdapter {
        return ArticleAdapter(this, App.getApp().isLight,
            listData
        )
    }

    override fun getTitleText(): String {
        return getString(R.string.key_home_announcement
        )
    }
}
