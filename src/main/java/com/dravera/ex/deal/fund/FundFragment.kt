/*
 * Shows the user's spot asset balances as a list with two pinned header rows: one for the asset
 * the listener classes as coin and one for the asset it classes as dollar. A SpotAssetChange event
 * or a currency change calls onchange. On one background thread, onchange splits all spot assets
 * with dealListData and sorts the rest by converted value. It then switches to the UI thread to
 * attach the header once, fill both rows through setHeaderData and reset the list. Classing
 * assets, value text, clicks and navigation all go through the FundFragmentListener given to
 * setFundListener, and earn buys come back through onActivityResult.
 */
package com.dravera.ex.deal.fund

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.common.IRequestParentVisibilityListener
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.earn.buy.BuyEarnActivity
import com.dravera.ex.person_center.asset.SpotAssetAdapter
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.EarnProduct
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.RateUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@CreatePresenter(FundPresenter::class)
class FundFragment : NewBaseListFragment<IFundFragmentView, FundPresenter, NewAssetData, SpotAssetAdapter.MyViewHolder, SpotFundAdapter, NewBaseListFragment.FragmentListener>(), IFundFragmentView {

    /**
     * Runs every onchange job on one shared worker thread, so two rebuilds never sort or bind at
     * the same time.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Null until setFundListener is called. Every use goes through ?. or a null check, so without
     * it no asset is classed, value text falls back to "--" and clicks do nothing.
     */
    private var fundFragmentListener: FundFragmentListener? = null

    /**
     * onActivityResult matches this code, so only results from BuyEarnActivity opened by toBuyEarn
     * can lead to the earn wallet.
     */
    private val requestCodeBuyEarn = 23423

    @Suppress("unused")
    fun setFundListener(listener: FundFragmentListener) {
        this.fundFragmentListener = listener
    }

    /**
     * Ignores the height argument and always returns 400dp converted to pixels for the current
     * screen density.
     */
    override fun getEmptyHeight(height: Int): Int {
        return ScreenUtil.dpToPx(requireContext(), 400f)
    }

    private var glideRequestManager: RequestManager? = null
    private var requestOptions: RequestOptions? = null

    /**
     * Glide and the circle-crop options are set here, and setHeaderData uses both with !!, so
     * header images can only load after this runs. reLoadTheme skips any header views that are
     * still null at this point.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        glideRequestManager = Glide.with(requireContext())
        requestOptions = RequestOptions.bitmapTransform(CircleCrop())
        reLoadTheme()
        return view
    }

    private var walletAdapter: SpotFundAdapter? = null

    override fun getListAdapter(): SpotFundAdapter {
        walletAdapter = SpotFundAdapter(requireContext(), listBaseData, App.app.isLight, object : SpotFundAdapter.SpotFundListener {
            override fun toEarnPage(earn: EarningsData.EarningItem) {
                toBuyEarn(earn)
            }

            override fun toDollar(data: NewAssetData): String? {
                return fundFragmentListener?.toDollar(data)
            }
        })
        walletAdapter!!.setShowEmpty(true)
        return walletAdapter!!
    }

    /**
     * The result comes back to onActivityResult under requestCodeBuyEarn.
     */
    private fun toBuyEarn(earnData: EarningsData.EarningItem) {
        BuyEarnActivity.open(this, earnData.asset, earnData.earn_saving_id, requestCodeBuyEarn)
    }

    private var headerView: View? = null
    private var vCoinLine: View? = null
    private var vCoinParent: View? = null
    private var vCoinEarnAd: View? = null

    private var ivCoinIcon: ImageView? = null

    private var tvCoinName: TextView? = null
    private var tvCoinTotalQuantity: TextView? = null
    private var tvCoinTotalValue: TextView? = null
    private var tvCoinEarn: TextView? = null
    private var llCoinEarn: LinearLayout? = null
    private var tvCoinFullName: TextView? = null

    private var vDollarLine: View? = null
    private var vDollarParent: View? = null
    private var vDollarEarnAd: View? = null
    private var ivDollarIcon: ImageView? = null

    private var tvDollarName: TextView? = null
    private var tvDollarTotalQuantity: TextView? = null
    private var tvDollarTotalValue: TextView? = null
    private var tvDollarEarn: TextView? = null
    private var llDollarEarn: LinearLayout? = null
    private var tvDollarFullName: TextView? = null

    /**
     * Inflates layout_spot_fund only on the first call and caches its children. Later calls return
     * the same view. Both rows reuse the same child ids, so each lookup is scoped to its row
     * parent (v_coin or v_dollar) to keep the two sets apart.
     */
    private fun getHeaderView(context: Context): View {
        if (headerView == null) {
            val from = LayoutInflater.from(context)
            headerView = from.inflate(R.layout.layout_spot_fund, null)

            vCoinParent = headerView?.findViewById(R.id.v_coin)
            ivCoinIcon = vCoinParent?.findViewById(R.id.iv_icon);
            tvCoinName = vCoinParent?.findViewById(R.id.tv_name)
            tvCoinTotalQuantity = vCoinParent?.findViewById(R.id.tv_total_quantity)
            tvCoinTotalValue = vCoinParent?.findViewById(R.id.tv_total_value)
            tvCoinFullName = vCoinParent?.findViewById(R.id.tv_full_name)
            tvCoinEarn = vCoinParent?.findViewById(R.id.tv_earn_savings)
            llCoinEarn = vCoinParent?.findViewById(R.id.ll_earn_info)
            vCoinEarnAd = vCoinParent?.findViewById(R.id.v_earn_ad)
            vCoinLine = vCoinParent?.findViewById(R.id.v_item_line)
            vCoinParent?.findViewById<View>(R.id.iv_into)?.visibility = View.VISIBLE
            // Reads currentCoinAsset when the click happens, so it reports the asset from the
            // latest onchange. The click is ignored while that asset is null.
            vCoinParent?.setOnClickListener {
                if (currentCoinAsset != null)
                    fundFragmentListener?.onItemCoinClick(currentCoinAsset!!)
            }

            vDollarParent = headerView?.findViewById(R.id.v_dollar)
            ivDollarIcon = vDollarParent?.findViewById(R.id.iv_icon)
            tvDollarName = vDollarParent?.findViewById(R.id.tv_name)
            tvDollarTotalQuantity = vDollarParent?.findViewById(R.id.tv_total_quantity)
            tvDollarTotalValue = vDollarParent?.findViewById(R.id.tv_total_value)
            tvDollarFullName = vDollarParent?.findViewById(R.id.tv_full_name)
            tvDollarEarn = vDollarParent?.findViewById(R.id.tv_earn_savings)
            llDollarEarn = vDollarParent?.findViewById(R.id.ll_earn_info)
            vDollarEarnAd = vDollarParent?.findViewById(R.id.v_earn_ad)
            vDollarLine = vDollarParent?.findViewById(R.id.v_item_line)
            vDollarParent?.findViewById<View>(R.id.iv_into)?.visibility = View.VISIBLE
            // The dollar row also reports through onItemCoinClick, just with currentDollarAsset.
            vDollarParent?.setOnClickListener {
                if (currentDollarAsset != null)
                    fundFragmentListener?.onItemCoinClick(currentDollarAsset!!)
            }
        }
        return headerView!!
    }

    /**
     * Posts to the UI thread so callers on any thread can use it. The header view object stays
     * cached, so the next onchange can attach it again through getHeaderView.
     */
    fun cleanList() {
        requireActivity().runOnUiThread {
            walletAdapter?.removeHeaderView()
            resetData(arrayListOf())
        }
    }

    /**
     * Assets last bound to the two header rows. They are written on the UI thread in onchange and
     * read by the row click listeners.
     */
    private var currentCoinAsset: NewAssetData? = null
    private var currentDollarAsset: NewAssetData? = null

    fun onchange() {
        // Asset gathering and sorting run on the pool so the UI thread is not blocked. Calls run
        // one at a time in the order they were made, so the latest call decides what is shown.
        executor.execute {
            val allAssets = IntroMap.getSpotAllAssets2().entries
            val fundWrap = dealListData(allAssets.toList())

            // Sorts by value converted with RateUtil for the current price type, highest first.
            // Ties go to the larger total of available + other_freeze + freeze, then to the lower
            // display_order. Example: values 50 (left) and 120 (right) give compare(120, 50) = 1,
            // so right goes first.
            fundWrap.otherList.sortWith(Comparator { left, right ->
                val rVol = right.available.toDouble() + right.other_freeze.toDouble() + right.freeze.toDouble()
                val lVol = left.available.toDouble() + left.other_freeze.toDouble() + left.freeze.toDouble()
                val onceCompute = java.lang.Double.compare(RateUtil.INSTANCE.getValue(right.asset_code, App.app.priceType.priceName, rVol), RateUtil.INSTANCE.getValue(left.asset_code, App.app.priceType.priceName, lVol))
                if (onceCompute == 0) {
                    val compareAsset = rVol.compareTo(lVol)
                    if (compareAsset == 0) {
                        left.display_order.compareTo(right.display_order)
                    } else {
                        compareAsset
                    }
                } else {
                    onceCompute
                }
            })
            // Skips all UI work if the fragment was detached while the background sort ran.
            if (isAdded) {
                requireActivity().runOnUiThread {
                    // The header is attached only while the adapter has none. reLoadTheme follows
                    // so the newly found header views get theme colours.
                    if (walletAdapter?.headerView == null) {
                        if (context != null) {
                            walletAdapter?.setHeaderView(getHeaderView(requireContext()));
                            reLoadTheme()
                        }
                    }
                    // These are stored before binding, so the click listeners report the same
                    // assets the rows show.
                    currentCoinAsset = fundWrap.coinData
                    currentDollarAsset = fundWrap.dollarData
                    setHeaderData(fundWrap.coinData, vCoinParent, ivCoinIcon, tvCoinName, tvCoinTotalQuantity, tvCoinTotalValue, tvCoinFullName, tvCoinEarn, llCoinEarn, vCoinEarnAd)
                    setHeaderData(fundWrap.dollarData, vDollarParent, ivDollarIcon, tvDollarName, tvDollarTotalQuantity, tvDollarTotalValue, tvDollarFullName, tvDollarEarn, llDollarEarn, vDollarEarnAd)
                    resetData(fundWrap.otherList)
                }
            }
        }
    }

    /**
     * Binds one header row; onchange calls it once with the coin view set and once with the dollar
     * view set. With data, the quantity is the sum of the three balances, each non-numeric string
     * counted as 0. For example, available "1.5", freeze "0.5" and an empty other_freeze give 2.0,
     * formatted to data.precision. Null data hides the row, removes the earn click and resets the
     * texts to "--".
     */
    private fun setHeaderData(data: NewAssetData?, parentView: View?, ivIcon: ImageView?, tvName: TextView?, tvTotalQuantity: TextView?, tvTotalValue: TextView?, tvFullName: TextView?, tvEarn: TextView?, llEarn: LinearLayout?, vEarnAd: View?) {
        ThreadUtils.runOnUIThread {
            if (data != null) {
                parentView?.visibility = View.VISIBLE
                tvName?.text = data.asset_code
                tvFullName?.text = data.getAssetFullName()
                val available = data.available.toDoubleOrNull() ?: 0.0
                val otherFreeze = data.other_freeze.toDoubleOrNull() ?: 0.0
                val freeze = data.freeze.toDoubleOrNull() ?: 0.0
                tvTotalQuantity?.text = StringUtil.instance.preStatisc(otherFreeze + freeze + available, data.precision)
                tvTotalValue?.text = fundFragmentListener?.toDollar(data) ?: "--"
                val assetIcon = data.asset_icon
                // An empty asset_icon skips the load, so the image view keeps whatever it showed
                // before.
                if (assetIcon != "" && ivIcon != null) {
                    glideRequestManager!!.load(assetIcon).apply(requestOptions!!).into(ivIcon)
                }
                // Only show the earn entry when the product is enabled for this context
                val maxRateEarn = data.maxRateEarn
                val ctx = context
                val enableEarn: EarningsData.EarningItem? =
                    if (ctx != null && maxRateEarn != null && maxRateEarn.isEnable(ctx)) maxRateEarn else null

                if (enableEarn == null) {
                    llEarn?.visibility = View.GONE
                    vEarnAd?.visibility = View.GONE
                    vEarnAd?.setOnClickListener(null)
                } else {
                    // rate is multiplied by 100 before formatting with 2 as the precision
                    // argument, so a rate of 0.05 is formatted from 5, and '%' is added after it.
                    val rateStr = StringUtil.instance.preStatics(enableEarn.rate * 100, 2, true) + '%'
                    tvEarn?.text = StringUtil.instance.plus(getString(R.string.key_earn_savings), " ", rateStr)
                    llEarn?.visibility = View.VISIBLE
                    vEarnAd?.visibility = View.VISIBLE
                    context?.let {
                        ShapeUtil.instance.setFillViewRadio(it, llEarn, null, R.color.earn_ad_border_color, ScreenUtil.dpToPx(it, 2f))
                    }
                    // The listener is replaced on each bind, so it always opens the earn item from
                    // the latest data.
                    vEarnAd?.setOnClickListener {
                        toBuyEarn(enableEarn)
                    }
                }
            } else {
                parentView?.visibility = View.GONE
                llEarn?.visibility = View.GONE
                vEarnAd?.visibility = View.GONE
                vEarnAd?.setOnClickListener(null)
                ivIcon?.setImageDrawable(null)
                tvTotalQuantity?.text = "--"
                tvTotalValue?.text = "--"
                tvName?.text = "--"
                tvFullName?.text = "--"
            }
        }
    }

    /**
     * Checks isCoin before isDollar for each entry. If more than one entry matches the same test,
     * the last one in iteration order wins. Coin and dollar assets are kept even with a zero
     * balance; other assets are kept only when their balance total is above zero. maxRateEarn is
     * written onto each kept asset object itself. Without a listener, the result has null rows and
     * an empty list.
     */
    private fun dealListData(allAssets: List<Map.Entry<String, NewAssetData>>): FundWarpData {
        var coinData: NewAssetData? = null
        var dollarData: NewAssetData? = null
        val otherList = arrayListOf<NewAssetData>()
        allAssets.forEach {
            if (fundFragmentListener != null) {
                if (fundFragmentListener!!.isCoin(it.value)) {
                    coinData = it.value
                    coinData!!.maxRateEarn = EarnProduct.getMaxRateEarn(it.value.asset_code)
                } else if (fundFragmentListener!!.isDollar(it.value)) {
                    dollarData = it.value
                    dollarData!!.maxRateEarn = EarnProduct.getMaxRateEarn(it.value.asset_code)
                } else {
                    val available = it.value.available.toDouble()
                    val otherFreeze = it.value.other_freeze.toDouble()
                    val freeze = it.value.freeze.toDouble()
                    if (available + otherFreeze + freeze > 0) {
                        it.value.maxRateEarn = EarnProduct.getMaxRateEarn(it.value.asset_code)
                        otherList.add(it.value)
                    }
                }
            }
        }
        return FundWarpData(coinData, dollarData, otherList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so events still arrive while no
        // view exists. The isAdded check in onchange covers the detached case.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered off the main thread; onchange only queues work on the executor. Only
     * SpotAssetChange is handled.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.SpotAssetChange -> {
                onchange()
            }
            else -> {
            }
        }
    }

    /**
     * Must run while the fragment is attached, because it calls requireContext. Header views that
     * are not yet inflated are null and are skipped, which is why onchange calls this again after
     * attaching the header.
     */
    fun reLoadTheme() {
        val isLight = App.app.isLight
        walletAdapter?.changeAdapterTheme(isLight)
        val lineColor = ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark)
        vCoinLine?.setBackgroundColor(lineColor)
        vDollarLine?.setBackgroundColor(lineColor)
        val primaryTextColor = ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        TextViewUtil.instance.setTextColor2(primaryTextColor, tvCoinName, tvCoinTotalQuantity, tvDollarName, tvDollarTotalQuantity)
    }

    /**
     * Implemented by the host. It decides which asset is coin or dollar, formats converted value,
     * and handles item clicks and the earn wallet. onFront comes from
     * IRequestParentVisibilityListener.
     */
    interface FundFragmentListener : IRequestParentVisibilityListener {
        fun onItemCoinClick(data: NewAssetData)
        fun isCoin(item: NewAssetData): Boolean
        fun isDollar(item: NewAssetData): Boolean
        fun toDollar(data: NewAssetData): String?
        fun toEarnWallet()
    }

    override fun onItemClick(data: NewAssetData, pos: Int) {
        fundFragmentListener?.onItemCoinClick(data)
    }

    /**
     * Returns true only when the base check passes and the listener also reports onFront; without
     * a listener it returns false.
     */
    override fun isOnFront(): Boolean {
        if (super.isOnFront()) {
            if (fundFragmentListener != null && fundFragmentListener!!.onFront()) {
                return true
            }
        }
        return false
    }

    /**
     * Pull-to-refresh and load-more are turned off; the list changes only through onchange and
     * cleanList.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return false
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Rebuilds the list because the sort and value text depend on the current price type.
     */
    fun onCurrencyChange() {
        needRefresh()
        onchange()
    }

    /**
     * Refreshes maxRateEarn for the list items only, then redraws from position 1 so position 0,
     * where the header sits once attached, is not touched. The header rows pick up new earn data
     * on the next onchange.
     */
    fun onEarnProductSuccess() {
        listBaseData.forEach {
            it.maxRateEarn = EarnProduct.getMaxRateEarn(it.asset_code)
        }
        if (listBaseData.isNotEmpty())
            walletAdapter?.notifyItemRangeChanged(1, listBaseData.size)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeBuyEarn) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing intent or a missing "goWallet" extra both count as true. Only an
                // explicit false keeps the user on this screen.
                if (data == null || data.getBooleanExtra("goWallet", true)) {
                    goEarnWallet()
                }
            }
        }
    }

    private fun goEarnWallet() {
        fundFragmentListener?.toEarnWallet()
    }

    /**
     * Carries the dealListData split from the worker thread to the UI block. otherList is mutable
     * so onchange can sort it in place.
     */
    data class FundWarpData(val coinData: NewAssetData?, val dollarData: NewAssetData?, val otherList: MutableList<NewAssetData>)
}
