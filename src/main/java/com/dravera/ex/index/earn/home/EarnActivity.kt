/*
 * Shows a list of earn products under a header that holds the balance summary, a popular-products
 * banner, a search field, Savings/Promotions tabs and a term filter. The presenter delivers
 * results through onEarnOverViewData, onPopularList and appendDataList. appendDataList keeps the
 * unfiltered products in allEarnList, and calculateData rebuilds the visible list from it each
 * time the search text, tab or term choice changes. Login changes arrive over EventBus and either
 * re-request the balance totals or clear them. The header views are created inside
 * listActivityAdapter, so every header field stays null until the adapter is built.
 */
package com.dravera.ex.index.earn.home

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.list.activity.BaseNewListActivity
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.earn.buy.BuyEarnActivity
import com.dravera.ex.index.earn.history.EarnHistoryActivity
import com.dravera.ex.index.earn.myearnings.MyEarnOverViewData
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.RateUtil
import com.dravera.ex.widget.NewRadioGroupSelectView
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.youth.banner.Banner

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view for EarnPresenter, which is reached through mvpPresenter. It also receives item
 * clicks from EarningsAdapter through click and onItemViewClick.
 */
@CreatePresenter(EarnPresenter::class)
class EarnActivity : BaseNewListActivity<IEarnView, EarnPresenter, EarningsData, EarningsAdapter.ViewHolder, EarningsAdapter>(), IEarnView, EarningsAdapter.OnSubscribeParentClick {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy, so events are only delivered
        // while the activity exists.
        EventBus.getDefault().register(this)
    }

    /**
     * BACKGROUND mode can run this handler off the main thread, which is why updateBalanceView and
     * updateTopView wrap their view work in runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.LoginStatusChange -> {
                val messageData = message.messageData
                if (messageData is LoginStateChangeData) {
                    if (messageData.state) {
                        // When logged in, only the totals are requested, and the result comes back
                        // through onEarnOverViewData. When logged out, earnData is cleared so the
                        // balance fields fall back to 0.0.
                        sendTotalRequest()
                    } else {
                        earnData = null
                        updateBalanceView()
                    }
                }
                // Runs for every LoginStatusChange message, even when its data is not
                // LoginStateChangeData.
                updateTopView()
            }
            else -> {}
        }
    }

    private fun updateTopView() {
        runOnUiThread {
            // Before the header is inflated, vTopTotal is null and the safe call makes this a
            // no-op.
            vTopTotal?.visibility = if (isLogin()) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private var etSearch: MeetEditTextView? = null
    private var tabType: NewTabLayout3? = null
    private var tvCurrencyUnit: TextView? = null
    private var rgSavingsType: NewRadioGroupSelectView? = null
    private var vSavingsHelper: View? = null
    private var vPromotionHelper: View? = null
    private var ivStatus: ImageView? = null
    private var tvTotal: TextView? = null
    private var tvTotalBTCValue: TextView? = null
    private var tvCumulativeProfit: TextView? = null
    private var tvLastDayPNL: TextView? = null
    private var vSearchBg: View? = null
    private var earnPopular: Banner<EarningsData.EarningItem, PopularAdapter>? = null
    private var vTopTotal: View? = null

    /**
     * Stays null until onEarnOverViewData runs or after logout. updateBalanceView treats null as
     * zero amounts.
     */
    private var earnData: MyEarnOverViewData? = null
    /**
     * Holds the full product list as last delivered. calculateData reads it but never changes it.
     */
    private val allEarnList: MutableList<EarningsData> by lazy { mutableListOf() }
    private var hideBalance = false
    /**
     * Shown in place of every amount while hideBalance is true.
     */
    private val hideStr = "*********"

    override fun onLayoutCreated() {
        super.onLayoutCreated()
        // sendTotalRequest does nothing when logged out, but the popular list is requested either
        // way.
        sendTotalRequest()
        mvpPresenter?.requestPopular()
    }

    override fun listActivityAdapter(): EarningsAdapter {
        // getHeaderViewLayout assigns all header fields as a side effect. With the header at
        // adapter position 0, data rows sit at 1..listData.size, which itemDecoration and
        // onItemViewClick rely on.
        val adapter = EarningsAdapter(this, App.getApp().isLight, getListData(), this)
        adapter.setHeaderView(getHeaderViewLayout())
        return adapter
    }

    private var handler: Handler? = null
    private fun getHeaderViewLayout(): View {
        val headerView = LayoutInflater.from(this).inflate(R.layout.activity_earn, null)

        etSearch = headerView.findViewById(R.id.et_search)
        tabType = headerView.findViewById(R.id.nt_type)
        tvCurrencyUnit = headerView.findViewById(R.id.tv_total_currency_unit)
        rgSavingsType = headerView.findViewById(R.id.nr_savings_type)
        vSavingsHelper = headerView.findViewById(R.id.v_savings)
        vPromotionHelper = headerView.findViewById(R.id.v_promotion)

        ivStatus = headerView.findViewById(R.id.iv_hide)
        tvTotal = headerView.findViewById(R.id.tv_total_deposited_btc)

        tvTotalBTCValue = headerView.findViewById(R.id.tv_total_fix_unit)
        tvCumulativeProfit = headerView.findViewById(R.id.tv_total_earnings_btc)
        tvLastDayPNL = headerView.findViewById(R.id.tv_total_yesterday_btc)
        vSearchBg = headerView.findViewById(R.id.v_search_bg)
        earnPopular = headerView.findViewById(R.id.b_popular)
        vTopTotal = headerView.findViewById(R.id.ic_earn_top)

        tvCurrencyUnit?.text = App.getApp().priceType.priceName

        // The "all" item carries no flag, so getTermType returns null for it and calculateData
        // then applies no term filter.
        val radioData: MutableList<NewRadioGroupSelectView.NewRadioItem> = mutableListOf()
        radioData.add(NewRadioGroupSelectView.NewRadioItem(getString(R.string.key_common_all)))
        radioData.add(NewRadioGroupSelectView.NewRadioItem(EarnType.Flexible.getEarnTypeName(App.getContext()), EarnType.Flexible))
        radioData.add(NewRadioGroupSelectView.NewRadioItem(EarnType.Fixed.getEarnTypeName(App.getContext()), EarnType.Fixed))
        rgSavingsType?.setListener(object : NewRadioGroupSelectView.OnNewRadioGroupSelectListener {
            override fun onSelected(item: NewRadioGroupSelectView.NewRadioItem) {
                calculateData()
            }
        })
        rgSavingsType?.addData(radioData)

        // Toggling only changes the mask. The stored amounts stay as they are and are simply
        // re-rendered.
        ivStatus?.setOnClickListener {
            hideBalance = !hideBalance
            updateBalanceView()
        }
        tabType?.addListener(object : NewTabLayout3.OnTab3SelectedListener {
            override fun onSelected(pos: Int, extra: Any?) {
                // The extra is cast as nullable. A null or Promotions extra shows the promotion
                // helper and hides the term filter.
                val isSaving = (extra as EarningsData.EarnActiveType?) == EarningsData.EarnActiveType.Savings
                rgSavingsType?.visibility = if (isSaving) View.VISIBLE else View.GONE
                vPromotionHelper?.visibility = if (isSaving) View.GONE else View.VISIBLE
                vSavingsHelper?.visibility = if (isSaving) View.VISIBLE else View.GONE
                calculateData()
            }
        })
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change re-filters the whole list from allEarnList.
                calculateData()
            }

        })

        // The extras set here are the EarnActiveType values that getSelectType reads back.
        val newList: MutableList<NewTabLayout3.NewData3> = mutableListOf()
        newList.add(NewTabLayout3.NewData3(NewTabLayout3.ItemInfo(EarningsData.EarnActiveType.Savings.getShowName(this),null), EarningsData.EarnActiveType.Savings))
        newList.add(NewTabLayout3.NewData3(NewTabLayout3.ItemInfo(EarningsData.EarnActiveType.Promotions.getShowName(this),null), EarningsData.EarnActiveType.Promotions))
        tabType?.resetTabList1(newList)
        updateBalanceView()
        reloadTheme()
        earnPopular?.addBannerLifecycleObserver(this)
        // The adapter gets the same popupList instance that onPopularList clears and refills, so
        // that list must be mutated in place and not reassigned.
        val adapter = PopularAdapter(this, App.getApp().isLight, popupList)
        earnPopular?.setAdapter(adapter)
        adapter.setOnBannerListener(object :PopularAdapter.OnBannerListener{
            override fun onSubscribe(data: EarningsData.EarningItem) {
                // A product that is not open shows the status's error text as a toast and does not
                // open the subscribe page.
                val openStatus = data.timeShow(this@EarnActivity)
                if (openStatus.isEnable) {
                    toSubscribePage(data)
                }else{
                    showFailToastMsg(openStatus.errorStr)
                }
            }

        })
        updateTopView()
        return headerView
    }

    override fun getTitleText(): String {
        return getString(R.string.key_assets_earn_title)
    }

    override fun click(itemData: EarningsData.EarningItem) {
        toSubscribePage(itemData)
    }

    private fun toSubscribePage(data: EarningsData.EarningItem){
        // The BuyEarnActivity result returns to onActivityResult under REQUEST_CODE_BUY. Users who
        // are not logged in are sent to login instead.
        if (isLogin()) {
            BuyEarnActivity.open(this, data.asset, data.earn_saving_id, REQUEST_CODE_BUY)
        } else {
            goLoginActivity()
        }
    }

    private var popupList = mutableListOf<EarningsData.EarningItem>()

    /**
     * Waits 100 ms after the click, then scrolls down if the expanded row is the last data row.
     * For example, with 3 products the last row is at position 3, because the header takes
     * position 0.
     */
    override fun onItemViewClick(data: EarningsData, position: Int, isExpanded: Boolean) {
        if (handler == null) {
            handler = Handler()
        }
        handler?.postDelayed({
            if (isExpanded && position == listData.size) {
                getRecyclerView()?.smoothScrollBy(0, 10000)
            }
        }, 100)
    }

    private fun reloadTheme() {
        val isLight = App.getApp().isLight
        etSearch?.reloadTheme(isLight)
        getTitleView()?.let {
            BgColorUtil.setViewBgColor(App.getContext(), it, isLight)
        }
        findViewById<View?>(R.id.v_status2)?.let {
            BgColorUtil.setViewBgColor(App.getContext(), it, App.getApp().isLight)
        }
        // Rounds the search background with a 6 dp radius in the theme's colour.
        ShapeUtil.getInstance().setFillViewRadio(this, vSearchBg, if (isLight) R.color.home_search_bg_color_light else R.color.home_search_bg_color_dark, ScreenUtil.dip2px(this,6f))
        val txtColorId = if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        val textColor = ContextCompat.getColor(this, txtColorId)
        TextViewUtil.getInstance().setTextColor2(textColor, tvCumulativeProfit, tvLastDayPNL, tvTotal,tvCurrencyUnit)
        tabType?.reLoadTheme(isLight)
        getTitleView()?.setTitleRightImg(if (isLight) R.mipmap.icon_record_trade_light else R.mipmap.icon_record_trade_dark)
    }

    override fun rightImageClick() {
        goToActivity(Intent(this, EarnHistoryActivity::class.java))
    }

    /**
     * The total is formatted in the current price type at that type's precision, and also
     * converted to BTC. Cumulative and last-day earnings use a fixed precision of 8 and pass true
     * as the first argument.
     */
    private fun updateBalanceView() {
        runOnUiThread {
            ivStatus?.setImageResource(if (hideBalance) R.mipmap.icon_checkbox6_checked else R.mipmap.icon_checkbox6_normal)
            val priceType = App.getApp().priceType

            val total = earnData?.total_deposited ?: 0.0
            tvTotal?.text = if (hideBalance) hideStr else RateUtil.INSTANCE.getUniformUsdStr(false, "USDT", priceType, total, priceType.precision)
            tvTotalBTCValue?.text = if (hideBalance) hideStr else RateUtil.INSTANCE.convertToBTC("USDT", total)
            val totalEarnings = earnData?.total_earnings ?: 0.0
            val lastPNL = earnData?.yesterday_earninds ?: 0.0
            tvCumulativeProfit?.text = if (hideBalance) hideStr else RateUtil.INSTANCE.getUniformUsdStr(true, "USDT", priceType, totalEarnings, 8)
            tvLastDayPNL?.text = if (hideBalance) hideStr else RateUtil.INSTANCE.getUniformUsdStr(true, "USDT", priceType, lastPNL, 8)
        }
    }

    private fun getSearchAction() = etSearch?.text.toString()
    /**
     * Falls back to Savings when no tab is checked or the checked extra is not an EarnActiveType.
     */
    private fun getSelectType(): EarningsData.EarnActiveType {
        return tabType?.getCurrentCheckData()?.extra?.let { if (it is EarningsData.EarnActiveType) it else EarningsData.EarnActiveType.Savings } ?: EarningsData.EarnActiveType.Savings
    }

    private fun getTermType(): EarnType? {
        return rgSavingsType?.getCheckItemFlag()?.let { if (it is EarnType) it else null }
    }

    override fun onEarnOverViewData(earnTotal: MyEarnOverViewData) {
        earnData = earnTotal
        updateBalanceView()
    }

    override fun onPopularList(popularList: MutableList<EarningsData.EarningItem>) {
        this.popupList.clear()
        this.popupList.addAll(popularList)
        earnPopular?.adapter?.notifyDataSetChanged()
    }

    /**
     * Paging arguments are ignored. Each delivery replaces the whole list, which matches
     * canRefreshAndLoadMore returning false.
     */
    override fun appendDataList(data: List<EarningsData>, isFistPage: Boolean, total: Int, limit: Int) {
        allEarnList.clear()
        allEarnList.addAll(data)
        calculateData()
    }

    /**
     * Drops products whose name lacks the search text, compared case-insensitively. It keeps
     * Savings children only on the Savings tab, and only when they match the term or no term is
     * chosen. Promotions children are kept only on the Promotions tab. Example: search "btc",
     * Savings tab, Fixed term, product "BTC" with Savings/Flexible, Savings/Fixed and Promotions
     * children. Only Savings/Fixed remains.
     */
    private fun calculateData() {
        val newData = mutableListOf<EarningsData>()
        val searchString = getSearchAction()
        allEarnList.forEach { earningsData ->
            val filterContractList: MutableList<EarningsData.EarningItem> = mutableListOf()
            if (searchString.isNotEmpty() && !earningsData.name.contains(searchString, true)) return@forEach
            earningsData.earn_save_list?.let { list ->
                list.forEach { child ->
                    val type = getSelectType()
                    when (child.activity_type) {
                        EarningsData.EarnActiveType.Savings -> {
                            if (type == EarningsData.EarnActiveType.Savings) {
                                val termType = getTermType()
                                if (termType == null) {
                                    filterContractList.add(child)
                                } else {
                                    if (termType == child.type) {
                                        filterContractList.add(child)
                                    }
                                }
                            }
                        }
                        EarningsData.EarnActiveType.Promotions -> {
                            if (type == EarningsData.EarnActiveType.Promotions) {
                                filterContractList.add(child)
                            }
                        }
                        else -> {}
                    }
                }

            }
            // Products left with no matching children are omitted entirely.
            if (filterContractList.isNotEmpty()) {
                // The filtered children, the reset explain flag and the APY are set on the copy
                // rather than on the allEarnList entry.
                val newEarn = earningsData.copy()
                newEarn.earn_save_list = filterContractList
                newEarn.explain = false
                getApy(newEarn,filterContractList)
                newData.add(newEarn)
            }

        }
        resetData2(newData)
    }

    /**
     * Builds the APY label from the lowest and highest child rate, each multiplied by 100. Rates
     * 0.05 and 0.12 give the two formatted values joined by "~", and equal rates give a single
     * value. An empty list leaves apy_rate untouched.
     */
    private fun getApy(data: EarningsData,childProduct: MutableList<EarningsData.EarningItem>){
        if(childProduct.isEmpty()) return
        var apy = ""
        val min =  childProduct.map { it.rate }.minOrNull() ?: 0.0
        val max =  childProduct.map { it.rate }.maxOrNull() ?: 0.0
        val rateF = { rate:Double ->
            StringUtil.getInstance().plus(StringUtil.getInstance().preStatics(rate * 100,2,true),"%")
        }
        apy = if (min == max) rateF(min) else "${rateF(min)}~${rateF(max)}"
        data.apy_rate = apy
    }

    /**
     * Ties the BuyEarnActivity launch in toSubscribePage to its result check below.
     */
    private val REQUEST_CODE_BUY = 982

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result carrying goWallet true is handed on unchanged to this activity's caller before
        // finishing. Totals are re-requested for any OK result.
        if (requestCode == REQUEST_CODE_BUY && resultCode == RESULT_OK) {
            if(data != null && data.getBooleanExtra("goWallet",false)){
                setResult(RESULT_OK, data);
                finishIt()
            }
            sendTotalRequest()
        }
    }

    private fun sendTotalRequest(){
        if (isLogin()) {
            mvpPresenter?.requestTotal()
        }
    }

    /**
     * The header at position 0 gets no spacing. The last data row (position == listData.size) gets
     * 12 dp top and 0 bottom. The first row gets 4 dp top and 12 bottom, and the rest get 12 on
     * both sides. With a single product, position 1 is also the last, so the "final" branch wins
     * with 12 top and 0 bottom.
     */
    override fun itemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val childPosition = parent.getChildLayoutPosition(view)
                val top = if (childPosition == 0) { //0
                    0f
                } else if (childPosition == listData.size) { //final
                    12f
                } else if (childPosition == 1) { //head
                    4f
                } else { //center
                    12f
                }
                val bottom = if (childPosition == 0) { //0
                    0f
                } else if (childPosition == listData.size) { //final
                    0f
                } else { //center
                    12f
                }
                outRect.top = ScreenUtil.dip2px(context, top)
                outRect.bottom = ScreenUtil.dip2px(context, bottom)
            }
        }
    }

    /**
     * Returns false for both refresh and load-more.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return false
    }
}
