/*
 * Ties the generic top-search view contract to HomeCoin spot entries.
 */
package com.dravera.ex.search.top.spot

import com.dravera.ex.search.top.ITopSearchView
import com.dravera.ex.tools.bean.HomeCoin

interface ITopSearchSpotView:ITopSearchView<HomeCoin>
