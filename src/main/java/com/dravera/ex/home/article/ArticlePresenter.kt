/*
 * Tells the paged list base presenter how to fetch announcements: send a GET to the announce URL,
 * parse the response with a Gson type for BaseListData of AnnounceBean, and add extra request
 * parameters.
 */
package com.dravera.ex.home.article

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.data.AnnounceBean
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.request.HttpMethod

import java.lang.reflect.Type

class ArticlePresenter : SpotBaseListPresenter<AnnounceBean, IArticleView>() {

    override fun parseType(): Type {
        return object : TypeToken<BaseListData<AnnounceBean>?>() {}.type
    }

    override fun getRequestMethod(): HttpMethod {
        return HttpMethod.GET
    }

    override fun getRequestUrl(): String {
        return Constants.URL_ANNOUNCE
    }

    override fun getOtherParams(): Map<String, String> {
        // The base parameters are copied into a mutable map, so the added type and class_id keys
        // extend them instead of replacing them.
        val map = super.getOtherParams().toMutableMap()
        map["type"] = "news"
        map["class_id"] = ""
        return map
    }
}
