/*
 * Spot-market variant of the coin picker: it reads a query type from its arguments, runs the
 * matching SpotCoinManager query with the current search text and sort rule, and pushes the rows
 * to the list on the UI thread. It also listens on EventBus for favorite-reload messages so the
 * list refreshes when favorites change; registering in onCreateView is paired with unregistering
 * in onDestroyView.
 */
package com.dravera.ex.deal.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.select.base.SelectCoinFragment
import com.dravera.ex.deal.select.base.SelectCoinPresenter
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.base.IViewBase
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectSpotCoinFragment : SelectCoinFragment<HomeCoin, IViewBase, SelectCoinPresenter<IViewBase>>() {

    /**
     * Null until onCreateView, and stays null only when the fragment has no arguments, since a
     * missing key in a present Bundle reads as 0.
     */
    private var spotQueryType: Int? = null

    /**
     * Runs on a pool thread from executeQueryCoin; -1 selects favorites, 0 all spot coins, any
     * other value filters by classes holding that id (stored as "#id1#id2#").
     */
    override fun executeSelf() {
        val data: List<HomeCoin> =
            when (spotQueryType) {
                -1 -> SpotCoinManager.getInstance().querySpotFavoriteList(inputSearchContent, orderByRule)
                null -> mutableListOf()
                0 ->  SpotCoinManager.getInstance().querySpotAllList(inputSearchContent, orderByRule)
                else -> SpotCoinManager.getInstance()
                    .querySpotAllList(inputSearchContent, "coin_market.classes like '%#$spotQueryType#%'", orderByRule)
            }
        // If the fragment is detached, activity is null and the result is dropped.
        activity?.runOnUiThread { resetData(data) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        spotQueryType = arguments?.getInt(QUERY_TYPE_ARGUMENT)
        EventBus.getDefault().register(this)
        return view
    }

    override fun onItemClick(data: HomeCoin, pos: Int) {
        super.onItemClick(data, pos)
        // Forwards the tapped coin to the selection listener set through create.
        childClassOnItemClick(data)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
    companion object {

        fun create(
            fragmentId: Int,
            showFavoriteIcon: Boolean,
            listener: SelectCoinBaseListener<HomeCoin>
        ): SelectSpotCoinFragment {
            val dialog = SelectSpotCoinFragment()
            // fragmentId is stored as the query type argument, so it picks the branch taken in
            // executeSelf.
            create(dialog, fragmentId, showFavoriteIcon, listener)
            return dialog
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.NewNeedReLoadFavorite -> {
                val data = message.messageData
                // Proceeds when the message carries no data or carries CoinType.Spot; any other
                // CoinType value, for example, returns here without reloading.
                if (data != null && (data !is CoinType || data != CoinType.Spot)) {
                    return
                }
                executeQueryCoin()
            }
            else -> {}
        }
    }

}
