/*
 * Shows a list of market rows, either spot coins or futures wrappers, under a header of four
 * sortable columns. Tapping a column steps a sort rule held in orderByRule, redraws the header
 * arrows and passes the rule to the host listener; the fragment never sorts the rows itself.
 * Long-pressing a row opens a popup with favorite, alert, pin-to-top and edit actions, where pin
 * and edit appear only if the listener returns a click handler for that row. Tapping a row opens
 * the spot or futures K-line chart for its symbol. Sorting, favorites and refresh only reach the
 * host after setListener has been called.
 */
package com.dravera.ex.coin.bitcoin.market.detail

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.deal.kline.SpotKChartActivity
import com.dravera.ex.deal.select.OrderByType
import com.dravera.ex.deal.select.SelectOrderByData
import com.dravera.ex.deal.select.SelectOrderByFrom
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.kline.NewFuturesKChartActivity
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

@CreatePresenter(MarketDetailPresenter::class)
class MarketDetailFragment :
    NewBaseListFragment<IMarketDetailView, MarketDetailPresenter, IMarketData, MarketAdapter.ViewHolder, MarketAdapter, NewBaseListFragment.FragmentListener>(),
    View.OnClickListener {

    /**
     * Long-press popup; a new one is built on each long press, and releaseFavoriteWindow drops the
     * old one only if it is still showing.
     */
    private var mMorePopupWindow: PopupWindow? = null

    /**
     * Opaque value stored for the host through setExtra/getExtra; nothing in this fragment reads
     * it.
     */
    private var extra: Any? = null

    /**
     * Current sort rule, where null means no column is sorted; changeOrder steps it from DESC to
     * ASC to null for a column.
     */
    private var orderByRule: SelectOrderByData? = null

    private var marketAdapter: MarketAdapter? = null

    private var ivPair: ImageView? = null

    private var ivVol: ImageView? = null

    private var ivLastPrice: ImageView? = null

    private var ivChange: ImageView? = null

    private var llPair: LinearLayout? = null

    private var llVol: LinearLayout? = null

    private var llLastPrice: LinearLayout? = null

    private var llChange: LinearLayout? = null

    /**
     * Host callbacks; while unset, popup actions only close the popup and sort taps only redraw
     * the arrows.
     */
    private var listener: OnOrderByChangeListener? = null

    /**
     * Header holding the four sort cells, kept so setHeaderVisibility can show or hide it later.
     */
    private var vMarketHeader: View? = null

    fun setExtra(value: Any?) {
        extra = value
    }

    fun getExtra(): Any? {
        return extra
    }

    fun getOrderByRule() = orderByRule

    fun setOrderByRule(orderByRule: SelectOrderByData?) {
        this.orderByRule = orderByRule
    }

    //----------------------------------------------------------------------------

    interface OnOrderByChangeListener {
        /**
         * Called after every sort cell tap with the new rule, which is null once sorting on a
         * column has been cleared.
         */
        fun change(fragment: MarketDetailFragment, orderByRule: SelectOrderByData?)

        /**
         * Returning null hides the pin-to-top action; topPos is the adapter position of the
         * long-pressed row.
         */
        fun onFavoriteTop(data: IMarketData, topPos: Int): View.OnClickListener?

        fun onFavoriteChange(data: IMarketData)

        /**
         * Returning null hides the edit action in the popup.
         */
        fun onFavoriteEdit(data: IMarketData): View.OnClickListener?

        fun onAlert(data: IMarketData)

        /**
         * Called after the base class has handled pull-to-refresh.
         */
        fun onPageRefresh()
    }

    //----------------------------------------------------------------------------
    // -- init
    //----------------------------------------------------------------------------
    fun setListener(onOrderByChangeListener: OnOrderByChangeListener) {
        this.listener = onOrderByChangeListener
    }

    override fun getListAdapter(): MarketAdapter {
        // The adapter is also kept in marketAdapter; the theme flag is read once here, and
        // reLoadTheme pushes later theme changes.
        marketAdapter = MarketAdapter(requireContext(), App.getApp().isLight, getListBaseData())
        return marketAdapter!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class builds the list view first, so addTopView below has a list to attach the
        // header to.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val vHeader =
            LayoutInflater.from(requireContext()).inflate(R.layout.layout_market_header, null)
        vHeader?.run {
            ivPair = findViewById(R.id.iv_pair)
            ivVol = findViewById(R.id.iv_vol)
            ivLastPrice = findViewById(R.id.iv_last_price)
            ivChange = findViewById(R.id.iv_change)
            llPair = findViewById(R.id.ll_pair)
            llVol = findViewById(R.id.ll_vol)
            llLastPrice = findViewById(R.id.ll_last_price)
            llChange = findViewById(R.id.ll_change)
            llPair?.setOnClickListener(this@MarketDetailFragment)
            llVol?.setOnClickListener(this@MarketDetailFragment)
            llLastPrice?.setOnClickListener(this@MarketDetailFragment)
            llChange?.setOnClickListener(this@MarketDetailFragment)
        }
        vMarketHeader = vHeader
        // Arrows are drawn right after the header exists, so a rule set earlier through
        // setOrderByRule shows up at once.
        addTopView(vMarketHeader!!)
        updateOrderByUI()
        adapter?.run {
            setOnItemLongClickListener(object :
                BaseRecyclerViewAdapter.OnItemLongClickListener<IMarketData> {
                override fun onItemLongClick(view: View, data: IMarketData, pos: Int) {
                    showFavoritePopupWindow(view, data, pos)
                }
            })
        }
        return view
    }

    override fun onItemClick(data: IMarketData, pos: Int) {
        // Rows of any other IMarketData type do nothing on tap.
        when (data) {
            is HomeCoin -> {
                // A blank symbol shows an error toast instead of opening a chart with nothing to
                // load.
                if (TextUtils.isEmpty(data.symbol)) {
                    showFailToastMsg(getString(R.string.error))
                } else {
                    SpotKChartActivity.startKChartActivity(this, data.symbol)
                }
            }
            is FuturesDataWrapper -> {
                if (TextUtils.isEmpty(data.coin.symbol)) {
                    showFailToastMsg(getString(R.string.error))
                } else {
                    NewFuturesKChartActivity.open(this,data.coin.symbol)
                }
            }

        }
    }

    //----------------------------------------------------------------------------//
    //-- FavoritePopupWindow --//
    //----------------------------------------------------------------------------

    /**
     *    释放淡出窗口
     */
    private fun releaseFavoriteWindow() {
        // Only a popup that is showing gets dismissed and cleared; one already closed stays
        // referenced until the next long press replaces it.
        mMorePopupWindow?.run {
            if (isShowing) {
                mMorePopupWindow?.dismiss()
                mMorePopupWindow = null
            }
        }
    }

    /**
     * True from the moment the popup is shown until its dismiss listener runs, however it was
     * closed.
     */
    private var showFavorite = false

    fun currentIsShowLongPressDialog() = showFavorite

    private fun showFavoritePopupWindow(view: View, data: IMarketData, pos: Int) {
        // Skipped when the fragment is detached, because requireContext would throw.
        if (isAdded) {
            val isLight = App.getApp().isLight
            // Closes a popup left open by an earlier long press before building a new one.
            releaseFavoriteWindow()
            val inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popUpView = inflater.inflate(R.layout.popup_favorite, null)
            mMorePopupWindow = PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true)
            mMorePopupWindow?.isOutsideTouchable = true
            mMorePopupWindow?.run {
                elevation = 10f
            }
            // Read once at opening, so the checkbox icon shows the favorite state at that moment.
            var isFavorite = data.currentIsFavorite()
            val llParent = popUpView?.findViewById<LinearLayout>(R.id.ll_fun_parent)
            val ivArrowDown = popUpView?.findViewById<ImageView>(R.id.iv_arrow_down)
            val ivFavorite = popUpView?.findViewById<ImageView>(R.id.iv_favorite)
            val ivTop = popUpView?.findViewById<ImageView>(R.id.iv_top)
            val ivAlert = popUpView?.findViewById<ImageView>(R.id.iv_alert)
            val ivEdit = popUpView?.findViewById<ImageView>(R.id.iv_edit)
            ShapeUtil.getInstance()
                .setFillViewRadio2(
                    requireContext(),
                    llParent,
                    ContextCompat.getColor(
                        requireContext(),
                        if (isLight) R.color.bic_border_color_light else R.color.bic_border_color_dark
                    ),
                    ScreenUtil.dip2px(requireContext(), 2f)
                )
            ivArrowDown?.setImageResource(if (isLight) R.mipmap.icon_arrow_down_05_light else R.mipmap.icon_arrow_down_05_dark)
            ivFavorite?.setImageResource(
                if (isFavorite) R.mipmap.icon_checkbox7_checked else if (isLight) R.mipmap.icon_checkbox7_normal_light
                else R.mipmap.icon_checkbox7_normal_dark
            )
            ivTop?.setImageResource(if (isLight) R.mipmap.icon_favorite_top_light else R.mipmap.icon_favorite_top_dark)
            ivEdit?.setImageResource(if (isLight) R.mipmap.icon_market_edit_light else R.mipmap.icon_market_edit_dark)
            ivAlert?.setImageResource(if (isLight) R.mipmap.icon_coin_price_alert_light else R.mipmap.icon_coin_price_alert_dark)
            ivFavorite?.setOnClickListener {
                // Each action closes the popup before it tells the listener, so host dialogs are
                // not shown under it.
                mMorePopupWindow?.dismiss()
                listener?.onFavoriteChange(data)
            }
            ivAlert?.setOnClickListener {
                mMorePopupWindow?.dismiss()
                listener?.onAlert(data)
            }
            // The host is asked again on every long press, so pin-to-top can be offered for some
            // rows and not for others.
            val onFavoriteTopClickListener = listener?.onFavoriteTop(data, pos)
            if (onFavoriteTopClickListener == null) {
                ivTop?.setOnClickListener(null)
            } else {
                ivTop?.setOnClickListener {
                    mMorePopupWindow?.dismiss()
                    onFavoriteTopClickListener.onClick(it)
                }
            }
            ivTop?.visibility = if (onFavoriteTopClickListener == null) View.GONE else View.VISIBLE
            val onFavoriteEditClickListener = listener?.onFavoriteEdit(data)
            if (onFavoriteEditClickListener == null) {
                ivEdit?.setOnClickListener(null)
            } else {
                ivEdit?.setOnClickListener {
                    mMorePopupWindow?.dismiss()
                    onFavoriteEditClickListener.onClick(it)
                }
            }
            ivEdit?.visibility =
                if (onFavoriteEditClickListener == null) View.GONE else View.VISIBLE
            // Keeps currentIsShowLongPressDialog correct for every way of closing: an action, an
            // outside touch or back.
            mMorePopupWindow?.setOnDismissListener {
                showFavorite = false
            }
            // The x offset moves the popup 122dp right of the row's left edge, and the negative y
            // lifts it from below the row to above it; for example a 150px row with 24dp at 72px
            // gives a y offset of -222px.
            mMorePopupWindow?.showAsDropDown(
                view,
                ScreenUtil.dip2px(requireContext(), 122f),
                -(view.height + ScreenUtil.dip2px(requireContext(), 24f))
            )
            // Set after showAsDropDown, so the flag turns true only once the popup is on screen.
            showFavorite = true
        }
    }


    //----------------------------------------------------------------------------//
    //-- Page refresh
    //----------------------------------------------------------------------------

    override fun onRefreshLayoutRefresh() {
        super.onRefreshLayoutRefresh()
        listener?.onPageRefresh()
    }

    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        // Only pull-to-refresh is allowed, never load-more, and only when the user is logged in.
        return isLogin() && isRefresh
    }

    //----------------------------------------------------------------------------//
    //-- order by
    //----------------------------------------------------------------------------

    override fun onClick(v: View?) {
        // Maps each header cell to its sort column; other view ids are ignored.
        when (v?.id) {
            R.id.ll_pair -> changeOrder(SelectOrderByFrom.Pair)
            R.id.ll_vol -> changeOrder(SelectOrderByFrom.Vol)
            R.id.ll_last_price -> changeOrder(SelectOrderByFrom.Price)
            R.id.ll_change -> changeOrder(SelectOrderByFrom.Change)
        }
    }

    private fun changeOrder(toType: SelectOrderByFrom) {
        // Worked cycle: with no rule, tapping Vol gives Vol DESC, a second tap gives Vol ASC, a
        // third clears the rule, and tapping Pair while Vol is sorted gives Pair DESC.
        if (orderByRule == null) {
            orderByRule = SelectOrderByData(toType, OrderByType.DESC)
        } else {
            if (orderByRule!!.orderByFrom != toType) {
                // This changes the existing rule object in place, so anyone holding the earlier
                // reference sees the new column.
                orderByRule!!.orderByFrom = toType
                orderByRule!!.orderByType = OrderByType.DESC
            } else {
                if (orderByRule!!.orderByType == OrderByType.DESC) {
                    orderByRule!!.orderByType = OrderByType.ASC
                } else {
                    orderByRule = null
                }
            }
        }
        // Arrows are redrawn before the listener is notified, so the header already matches the
        // rule the host receives.
        updateOrderByUI()
        listener?.change(this@MarketDetailFragment, orderByRule)
    }

    //----------------------------------------------------------------------------//
    //-- etc

    private fun updateOrderByUI() {
        // All four arrows are reset first, so only the sorted column keeps a direction icon.
        cleanAllOrderBy()
        orderByRule?.run {
            val imageView = when (orderByFrom) {
                SelectOrderByFrom.Pair -> ivPair
                SelectOrderByFrom.Vol -> ivVol
                SelectOrderByFrom.Price -> ivLastPrice
                SelectOrderByFrom.Change -> ivChange
            }
            setOrderByUI(imageView, orderByType)
        }
    }

    private fun cleanAllOrderBy() {
        setOrderByUI(ivChange, OrderByType.Normal)
        setOrderByUI(ivVol, OrderByType.Normal)
        setOrderByUI(ivPair, OrderByType.Normal)
        setOrderByUI(ivLastPrice, OrderByType.Normal)
    }

    private fun setOrderByUI(ivOrderByImageView: ImageView?, orderByType: OrderByType) {
        ivOrderByImageView?.run {
            // The theme is read on each call, so a redraw after a theme switch uses the matching
            // icon set.
            val isLight: Boolean = App.getApp().run { isLight }
            setImageResource(if (isLight) orderByType.lightIcon else orderByType.darkIcon)
        }
    }

    //----------------------------------------------------------------------------//
    //-- 主题
    //----------------------------------------------------------------------------

    fun reLoadTheme() {
        // 适配器重新适配
        adapter?.changeAdapterTheme(App.getApp().run { isLight })
    }

    //----------------------------------------------------------------------------//
    //-- 法币变更
    //----------------------------------------------------------------------------

    fun onCurrencyChange() {
        // 更新价格
        needRefresh()
    }

    //----------------------------------------------------------------------------//
    //-- more
    //----------------------------------------------------------------------------

    // 表头 显示/隐藏切换
    fun setHeaderVisibility(vis: Int) {
        // Nothing happens if the header is already in the requested state or the fragment is
        // detached; the change is posted to the UI thread so this can be called from any thread.
        vMarketHeader?.let { header ->
            if (header.visibility == vis) {
                // 状态无改变
                return
            }
            if (!isAdded) {
                return
            }
            requireActivity().runOnUiThread {
                header.visibility = vis
            }
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

}
