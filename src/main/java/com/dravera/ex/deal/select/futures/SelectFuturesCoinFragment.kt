/*
 * Shows a searchable list of futures coins: either the favorites or the full list, chosen by an
 * integer in the fragment arguments. onCreateView reads that integer and subscribes to the default
 * EventBus, and onDestroyView unsubscribes, so the subscription lasts as long as the view.
 * executeSelf queries FuturesCoinManager with the inherited search text and sort rule. It removes
 * entries whose coin.ihd is true and posts the result to resetData on the UI thread. A
 * favorite-reload event, delivered on a background thread, calls the inherited executeQueryCoin so
 * the list is rebuilt.
 */
package com.dravera.ex.deal.select.futures

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.select.base.SelectCoinFragment
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.ice.work.lib.base.CreatePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@CreatePresenter(SelectFuturesCoinPresenter::class)
class SelectFuturesCoinFragment :
    SelectCoinFragment<FuturesDataWrapper, ISelectFuturesView, SelectFuturesCoinPresenter>(),
    ISelectFuturesView {
    /**
     * Null only when the fragment has no arguments bundle. A bundle without the key makes getInt
     * return 0, which selects the full list.
     */
    private var futuresQueryType: Int? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        futuresQueryType = arguments?.getInt(QUERY_TYPE_ARGUMENT)

        // Paired with the unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so a second onCreateView needs that unregister first.
        EventBus.getDefault().register(this)
        return view
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Delivered on an EventBus background thread, so the query it starts runs off the main thread.
     * executeSelf posts its results back with runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.NewNeedReLoadFavorite ->{
                // A null payload means reload for any coin type. Any payload other than
                // CoinType.Futures is ignored.
                if(message.messageData==null || message.messageData==CoinType.Futures){
                    executeQueryCoin()
                }
            }
            else ->{

            }
        }
    }

    override fun onItemClick(data: FuturesDataWrapper, pos: Int) {
        super.onItemClick(data, pos)
        // Base click handling runs first, then childClassOnItemClick receives the same wrapper.
        childClassOnItemClick(data)
    }


    /**
     * Every branch ends in resetData on the UI thread, because this can run on a background thread
     * such as the EventBus handler.
     */
    override fun executeSelf() {
        // With no arguments bundle there is no type to query, so the list is cleared.
        if (futuresQueryType == null) {
            activity?.runOnUiThread { resetData(ArrayList()) }
            return
        }

        if (futuresQueryType == -1) {
            var futuresFavoriteList = FuturesCoinManager.getInstance().queryFuturesFavoriteList(inputSearchContent, orderByRule)
            // Entries whose coin.ihd is true are removed from the returned list in place before
            // display.
            futuresFavoriteList.removeIf { futuresWrapper -> futuresWrapper.coin.ihd }
            activity?.runOnUiThread { resetData(futuresFavoriteList) }
        }else if (futuresQueryType == 0) {
            var futuresList = FuturesCoinManager.getInstance().queryFuturesList(inputSearchContent, orderByRule)
            futuresList.removeIf { futuresWrapper -> futuresWrapper.coin.ihd }
            activity?.runOnUiThread { resetData(futuresList) }
        } else {
            // Any other type value, e.g. 5, shows an empty list.
            activity?.runOnUiThread { resetData(ArrayList()) }
        }

    }


    companion object {
        /**
         * Builds a new fragment and hands it to the inherited create overload with the id,
         * favorite flag and listener. retryAlert is just that new instance.
         */
        fun create(
            id: Int,
            showFavorite: Boolean,
            listener: SelectCoinBaseListener<FuturesDataWrapper>
        ): SelectFuturesCoinFragment {
            val retryAlert = SelectFuturesCoinFragment()
            create(retryAlert, id, showFavorite, listener)
            return retryAlert
        }
    }
}
