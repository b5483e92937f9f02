/*
 * View contract for article lists, with AnnounceBean as the row type.
 */
package com.dravera.ex.home.article

import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.data.AnnounceBean

interface IArticleView : ISpotBaseListView<AnnounceBean>
