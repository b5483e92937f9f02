/*
 * Drives a searchable asset picker. It asks the presenter to load spot assets, keeps them in
 * allData, and shows a three-column trending grid of BTC, ETH and USDT plus a wrapping list of
 * past picks. History is a list of asset codes stored in Hawk under the key each subclass returns
 * from searchHistorySPKey. The header views are inflated in getCollapsingFixedView and
 * getCollapsingContentView and kept in nullable fields, which onLayoutCreated, onInputChange and
 * setCollapsingFixedTitleStr then theme or hide. A pick from either list reaches returnData, which
 * records its code in history before passing it to the parent class.
 */
package com.dravera.ex.person_center.others.assets.spot

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.select.BaseSelectActivity
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.search.BaseItemAdapter
import com.dravera.ex.search.SearchHistoryAdapter
import com.dravera.ex.search.TradingAdapter
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ScreenUtil
import com.orhanobut.hawk.Hawk
import java.io.Serializable

@CreatePresenter(AssetsSpotBasePresenter::class)
abstract class AssetsSpotBaseActivity<V : IAssetsSpotBaseView, P : AssetsSpotBasePresenter<V>, VH : AssetSpotBaseAdapter.ViewHolder, ADAPTER : AssetSpotBaseAdapter<VH>> :
    BaseSelectActivity<V, P, NewAssetData, VH, ADAPTER>(), IAssetsSpotBaseView {

    private var vCollapsingFixedView: View? = null
    private var tvCollapsingFixedLetter: TextView? = null
    private var tvCollapsingFixedTitle: TextView? = null
    private var vTopContentView: View? = null
    private var historyViewParent: View? = null
    private var rvTrendingList: RecyclerView? = null
    private var trendingAdapter: TradingAdapter? = null
    /**
     * Filled only by onAssetRequestSuccess and handed to trendingAdapter in initTrendingView.
     */
    private val trendingList: MutableList<NewAssetData> = ArrayList()

    /**
     * Asset codes, most recent first, refilled from Hawk by querySearchHistory and handed to
     * searchAdapter.
     */
    private val historyList = mutableListOf<String>()

    private var searchAdapter: SearchHistoryAdapter? = null

    var rvHistoryList: RecyclerView? = null
    var ivHistoryClear: ImageView? = null
    var tvHistoryTitle: TextView? = null
    private var tvTrendingTitle: TextView? = null
    /**
     * Built on the first tap of a history code that has no match in allData, then reused for later
     * taps.
     */
    internal var delisteDialog: BicDialog? = null

    /**
     * Subclasses that return different keys keep separate histories.
     */
    abstract fun searchHistorySPKey(): String

    override fun onLayoutCreated() {
        super.onLayoutCreated()

        // The presenter loads on a background thread, so assets arrive later in
        // onAssetRequestSuccess, while history is read here at once.
        mvpPresenter.loadSpot()
        querySearchHistory()
        val light = App.getApp().isLight
        ivHistoryClear?.let { iv ->

            iv.setImageResource(if (light) R.mipmap.icon_delete_light else R.mipmap.icon_delete_dark)
        }

        searchAdapter?.changeAdapterTheme(light)
        trendingAdapter?.changeAdapterTheme(light)

        var color = ContextCompat.getColor(
            this, if (App.getApp().isLight) R.color.bic_input_bg_color_light
            else R.color.bic_input_bg_color_dark
        )
        tvCollapsingFixedLetter?.setBackgroundColor(color)

        color = ContextCompat.getColor(
            this, if (App.getApp().isLight) R.color.bic_light_grey_color
            else R.color.bic_deep_grey_color
        )
        tvTrendingTitle?.setTextColor(color)
        tvHistoryTitle?.setTextColor(color)
        tvCollapsingFixedTitle?.setTextColor(color)

    }


    override fun onAssetRequestSuccess(originList: List<NewAssetData>) {
        // Replacing rather than appending keeps allData equal to the latest load; the search text
        // is then cleared.
        allData.clear()
        allData.addAll(originList)
        etSearch?.setText("")

        // Trending section only shows the major coins, each once
        for (data in originList) {
            // Matching is exact and case-sensitive on asset_code, and hasContains skips codes
            // already present, so two BTC entries or a second load still give one BTC tile.
            if (mutableListOf("BTC", "ETH", "USDT")
                    .contains(data.asset_code) && !hasContains(data)
            )
                trendingList.add(data)
        }

        // runOnUiThread runs the block at once when already on the main thread; the title and grid
        // are hidden together when none of the three codes were found.
        runOnUiThread {
            if (trendingList.size > 0) {
                tvTrendingTitle?.visibility = View.VISIBLE
                rvTrendingList?.visibility = View.VISIBLE
            } else {
                tvTrendingTitle?.visibility = View.GONE
                rvTrendingList?.visibility = View.GONE
            }
            trendingAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Linear scan by asset_code, cheap because trendingList never holds more than the three listed
     * codes.
     */
    private fun hasContains(data: NewAssetData): Boolean {
        for (recentAsset in trendingList) {
            if (recentAsset.asset_code == data.asset_code) {
                return true
            }
        }
        return false
    }

    /**
     * Callers read the picked asset back from the result Intent under EXTRA_KEY_ASSET.
     */
    override fun getResult(intent: Intent, data: NewAssetData): Intent {
        return intent.putExtra(EXTRA_KEY_ASSET, data as Serializable)
    }

    override val hintStr: String
        get() = getString(R.string.key_assets_find_crypto)

    override fun getCollapsingFixedView(): View {
        vCollapsingFixedView = LayoutInflater.from(this).inflate(R.layout.layout_deposit_fixed, null)
        tvCollapsingFixedLetter = vCollapsingFixedView?.findViewById(R.id.tv_deposit_fixed_letter)
        tvCollapsingFixedTitle = vCollapsingFixedView?.findViewById(R.id.tv_fixed_title)
        return vCollapsingFixedView!!
    }

    override fun getCollapsingContentView(): View {
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.layout_deposit_withdraw_top, null)
        vTopContentView = contentView?.findViewById(R.id.cl_top_content)
        historyViewParent = contentView?.findViewById(R.id.ic_search_history)
        rvTrendingList = contentView?.findViewById(R.id.rv_trending_list)
        tvTrendingTitle = contentView?.findViewById(R.id.tv_title_trending)
        rvHistoryList = historyViewParent?.findViewById(R.id.rv_history_list)
        ivHistoryClear = historyViewParent?.findViewById(R.id.iv_history_clear)
        tvHistoryTitle = historyViewParent?.findViewById(R.id.tv_title_history)
        // The !! throws NullPointerException if the inflated layout has no rv_trending_list view,
        // whereas the history setup accepts missing views.
        initTrendingView(rvTrendingList!!)
        initHistoryView(ivHistoryClear, rvHistoryList)
        return contentView!!
    }

    private fun initHistoryView(ivHistoryClear: ImageView?, rvHistoryList: RecyclerView?) {
        ivHistoryClear?.setOnClickListener {
            // After a successful delete the re-read falls back to an empty list, which empties the
            // adapter and hides the history block; a failed delete only shows an error toast.
            if (Hawk.delete(searchHistorySPKey())) {
                querySearchHistory()
                return@setOnClickListener
            }
            showFailToastMsg(getString(R.string.error))
        }
        // Row direction with wrapping lets history tags of different widths flow onto new lines.
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        rvHistoryList?.layoutManager = flexboxLayoutManager
        searchAdapter = SearchHistoryAdapter(
            this, historyList, setDefaultThemeIsLight(),
            object : BaseItemAdapter.SearchHistoryAdapterListener<String> {
                override fun onItemClick(data: String, pos: Int) {
                    // History stores only codes, so the tapped code is matched back to a full
                    // asset in allData.
                    val firstOrNull = allData.firstOrNull {
                        it.asset_code == data
                    }
                    // An asset kept in history may no longer be listed
                    firstOrNull?.let {
                        onClickHistoryData(it)
                    } ?: let {
                        if (delisteDialog == null) {
                            delisteDialog = BicDialog(this@AssetsSpotBaseActivity)
                            delisteDialog!!.setDialogContent(getString(R.string.key_assets_deposit_trading_delisted))
                            delisteDialog!!.setDialogTitle(getString(R.string.key_common_tips))
                            delisteDialog!!.setOperationStr("", getString(R.string.key_common_ok))
                            delisteDialog!!.setListener(object : BaseBicDialog.BicDialogListener {
                                override fun onDialogConfirm(extra: Any?) {
                                    super.onDialogConfirm(extra)
                                    delisteDialog?.disMiss()
                                }

                            })
                        }
                        delisteDialog?.show()
                    }

                }

                override fun itemShow(data: String): String {
                    return data
                }
            })
        rvHistoryList?.adapter = searchAdapter
    }

    /**
     * By default this goes through returnData, so the pick is also moved to the front of history.
     */
    open fun onClickHistoryData(data: NewAssetData) {
        returnData(data)
    }

    open fun onClickTrendingData(data: NewAssetData) {
        returnData(data)
    }

    private fun initTrendingView(rvTrendingList: RecyclerView) {
        trendingAdapter = TradingAdapter(
            this, trendingList, setDefaultThemeIsLight(),
            object : BaseItemAdapter.SearchHistoryAdapterListener<NewAssetData> {
                override fun onItemClick(data: NewAssetData, pos: Int) {
                    onClickTrendingData(data)
                }

                override fun itemShow(data: NewAssetData): String {
                    return data.asset_code
                }

            })
        // Three columns put the three trending codes in a single row.
        rvTrendingList.layoutManager = GridLayoutManager(this, 3)
        rvTrendingList.adapter = trendingAdapter
        rvTrendingList.addItemDecoration(
            TradingAdapter.SearchTrendingItemDecoration(
                this
            )
        )
    }

    private fun querySearchHistory() {
        // A missing key yields the empty default list.
        val list = Hawk.get(searchHistorySPKey(), ArrayList<String>())
        historyList.clear()
        historyList.addAll(list)
        runOnUiThread {
            searchAdapter?.notifyDataSetChanged()
            // The whole history block, title and clear icon included, hides when there is nothing
            // to show.
            historyViewParent?.visibility =
                if (this@AssetsSpotBaseActivity.historyList.size > 0) View.VISIBLE else View.GONE
            // Limit the history list to 76dp in height
            rvHistoryList?.post {
                val maxHeight = ScreenUtil.dip2px(this, 76f)
                if (rvHistoryList!!.getHeight() > maxHeight) {
                    val params = rvHistoryList!!.getLayoutParams() as ConstraintLayout.LayoutParams
                    params.height = maxHeight
                    rvHistoryList!!.setLayoutParams(params)
                }
            }
        }
    }

    override fun returnData(data: NewAssetData) {
        // History [ETH, BTC] becomes [BTC, ETH] when BTC is picked, and [XRP, ETH, BTC] when a new
        // XRP is picked, so each code appears once.
        val history = Hawk.get(searchHistorySPKey(), mutableListOf<String>())

        // Move the chosen asset to the front of the search history
        history.remove(data.asset_code)
        history.add(0, data.asset_code)
        Hawk.put(searchHistorySPKey(), history)
        super.returnData(data)
    }

    override fun onInputChange(inputContent: String) {
        super.onInputChange(inputContent)
        // Any typed text hides the fixed header and the trending and history block; clearing the
        // box brings them back.
        if (TextUtils.isEmpty(inputContent)) {
            vCollapsingFixedView?.visibility = View.VISIBLE
            vTopContentView?.visibility = View.VISIBLE
        } else {
            vCollapsingFixedView?.visibility = View.GONE
            vTopContentView?.visibility = View.GONE
        }
    }

    fun setCollapsingFixedTitleStr(title: String) {
        // An empty title hides the letter view instead of showing a blank one.
        if (TextUtils.isEmpty(title)) {
            tvCollapsingFixedLetter?.visibility = View.GONE
        } else {
            tvCollapsingFixedLetter?.visibility = View.VISIBLE
            tvCollapsingFixedLetter?.text = title
        }
    }

    companion object {
        /**
         * Key under which getResult stores the chosen asset in the result Intent.
         */
        const val EXTRA_KEY_ASSET = "extra_key_asset"
    }
}
