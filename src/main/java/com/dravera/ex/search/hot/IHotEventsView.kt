/*
 * Specializes the list view contract to HotEventsData, adding no members.
 */
package com.dravera.ex.search.hot

import com.dravera.ex.base.list.ISpotBaseListView

interface IHotEventsView: ISpotBaseListView<HotEventsData>
