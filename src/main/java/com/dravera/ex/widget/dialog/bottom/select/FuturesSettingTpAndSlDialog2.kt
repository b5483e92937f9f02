/*
 * Bottom-sheet dialog for setting take-profit and stop-loss on one futures position: a header
 * shows the symbol, direction, margin mode with leverage, entry price, last price and estimated
 * liquidation price, and the body holds the TP/SL pages. If canChangeType is true, a two-tab
 * ViewPager2 shows an entire-position page and a partial page; the partial page is either an input
 * form or a list of existing partial orders. Otherwise a single form chosen by defaultSelect sits
 * in fl_container. show() must store the coin, position and order before the view exists, because
 * onViewCreated builds the pages from them. The host then pushes updates through onPositionChange,
 * updateTpSlList and checkDismiss, and child pages reach the host through tpAndSlPositionListener.
 */
package com.dravera.ex.widget.dialog.bottom.select

import androidx.core.view.isVisible
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.index.MyFragmentAdapter
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.list.positions.PositionChangeType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.tp_sl.entire.TpSlEntirePositionFragment
import com.dravera.ex.newfutures.tp_sl.partial.TpSlPartialPositionFragment
import com.dravera.ex.newfutures.tp_sl.partial.list.TpSlPartialListFragment
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.dialog.bottom.base.BaseBottomSheetDialogFragment
import com.dravera.ex.widget.newtab.NewTabData
import com.dravera.ex.widget.newtab.NewTabLayout2
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.ScreenUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * The position, coin and order fields are read each time a page fragment is created. The entire
 * and partial form pages receive them as Serializable arguments, while the list page reads them
 * through listener callbacks.
 */
class FuturesSettingTpAndSlDialog2 : BaseBottomSheetDialogFragment() {
    private var tvDialogTitle: TextView? = null
    private var tbSelectContent: NewTabLayout2? = null
    private var vpSelectContent: ViewPager2? = null
    private var vParentBg: View? = null
    private var flContainer: FrameLayout? = null
    private var tvPositionName: TextView? = null
    private var tvPositionDirection: TextView? = null
    private var tvPositionMarginMode: TextView? = null
    private var tvPositionEstLiqPrice: TextView? = null
    private var tvPositionOpenPrice: TextView? = null
    private var tvLastPrice: TextView? = null
    private var tabLine:View? = null


    /**
     * Backs the pager adapter and is filled only when canChangeType is true. Index 0 is always the
     * entire-position page, and index 1 is either the partial form or the partial list, which
     * updatePartialFragment swaps in place.
     */
    private val localFragments: MutableList<BaseFragment<*, *>> = ArrayList()

    private var selfFuturesCoinInfo: FuturesDataWrapper? = null
    private var selfFuturesPositionInfo: PositionShowData? = null
    private var currentTpSlData: OpenOrderTpSlData? = null
    /**
     * Host callbacks, which child pages also reach through the anonymous listeners below. Most
     * calls go through ?. so they do nothing before a listener is set.
     */
    var tpAndSlPositionListener: FuturesTpSlPositionListener? = null

    /**
     * When true, the tabbed pager is used. When false, one form is shown in fl_container, and the
     * partial form also receives currentTpSlData so it edits that existing order.
     */
    private var canChangeType:Boolean = true
    /**
     * Maps to the starting page: Entire is tab or form 0 and Partial is tab or form 1. NONE leaves
     * the pager on its current item and, in single-page mode, adds no fragment at all.
     */
    private var defaultSelect:VolType = VolType.NONE

    /**
     * Boolean? results are checked with != true in checkDismiss, so a null answer is treated the
     * same as false.
     */
    interface FuturesTpSlPositionListener {
        fun showToast(isSuccessFul:Boolean, stringRes: String)
        fun showBicDialog(titleRes: Int, contentRes: Int)
        fun currentPageIsLight(): Boolean?
        fun getRunnable(function:Runnable)
        fun showLoading(show: Boolean)
        fun getCurrentPositionIsExist(data: PositionShowData): Boolean?
        fun currentOrderIsExist(data: OpenOrderTpSlData): Boolean?
        fun getFuturesCouponAvailable(): Double?
        fun getNumType(): NumType?
    }

    public fun setSetTpAndSlListener(listener: FuturesTpSlPositionListener) {
        tpAndSlPositionListener = listener
    }

    /**
     * Uses the second value of the screen size when two values come back, otherwise 700dp, then
     * subtracts 44dp. For example, a height of 2400px at density 3 gives 2400 - 132 = 2268px.
     */
    override fun getDialogHeight(): Int {
        val size = ScreenUtil.getScreenSize(requireContext())
        return (if (size.size == 2) size[1] else ScreenUtil.dip2px(
            requireContext(), 700f
        )) - ScreenUtil.dip2px(requireContext(), 44f)
    }


    override fun onDestroyView() {
        vpSelectContent?.let {
            it.post {
                vpSelectContent?.setAdapter(null)
            }
        }
        // Dropping the page list and the cached fragments means a later onViewCreated builds fresh
        // pages rather than reusing ones from a destroyed view.
        localFragments.clear()
        entirePositionFragment = null
        partialPositionFragment = null
        partialPositionListFragment = null
        vParentBg = null
        vpSelectContent = null
        tbSelectContent = null
        super.onDestroyView()
    }


    /**
     * Used by both form pages when they need an existing order removed. It deletes the order by id
     * and closes the dialog only if the request succeeds; on failure the dialog stays open and
     * deleteTpSl shows the error toast.
     */
    private fun onCanChangPageNeedDeleteOrder(data: OpenOrderTpSlData) {

        deleteTpSl(data.id,object:DeleteOrderListener{
            override fun onDeleteSuccess() {
                dismiss()
            }
        })

    }


    private var entirePositionFragment: TpSlEntirePositionFragment? = null
    /**
     * Builds the whole-position form. It always passes currentTpSlData, even when it is null,
     * under the same argument keys the partial form uses for the coin and position.
     */
    private fun createEntirePositionFragment(): TpSlEntirePositionFragment {
        val fragment = TpSlEntirePositionFragment()
        fragment.setTpSlEntirePosition(object :
            TpSlEntirePositionFragment.TpSlEntirePosition {
            override fun showBicDialog(title: Int, content: Int) {
                tpAndSlPositionListener?.showBicDialog(title, content)
            }

            override fun getCurrentPageThemeIsLight(): Boolean? {
                return currentThemeIsLight
            }

            override fun onPlanSuccess() {
                dismiss()
            }

            override fun deleteTpSlOrder(data: OpenOrderTpSlData) {
                onCanChangPageNeedDeleteOrder(data)
            }

            override fun getFuturesCouponBalance(): Double? {
                return tpAndSlPositionListener?.getFuturesCouponAvailable()
            }

            override fun disMissDialog() {
                dismiss()
            }


        })
        val bundle = Bundle()
        bundle.putSerializable(
            "futures_coin_data", selfFuturesCoinInfo
        )
        bundle.putSerializable(
            "futures_position_data", selfFuturesPositionInfo
        )
        bundle.putSerializable("futures_position_tp_sl_order_data",currentTpSlData)
        fragment.arguments = bundle
        return fragment
    }

    private var partialPositionFragment: TpSlPartialPositionFragment? = null
    private var partialPositionListFragment: TpSlPartialListFragment? = null


    private var leftTpCont:Double = 0.0
    private var leftSlCont:Double = 0.0

    /**
     * Builds the partial form with the remaining TP and SL amounts that show() clamped to zero or
     * more. The item_id 2001 tells this page apart from the list page's 2002 in the arguments.
     */
    private fun createPartialPositionFragment(): TpSlPartialPositionFragment {
        val fragment = TpSlPartialPositionFragment()
        fragment.setTpSlPartialListener(object :
            TpSlPartialPositionFragment.TpSlPartialPositionListener {
            override fun getNumType(): NumType? {
                return tpAndSlPositionListener?.getNumType()
            }

            override fun currentPageIsCanChange(): Boolean {
                return canChangeType
            }

            override fun getCurrentPageThemeIsLight(): Boolean? {
                return currentThemeIsLight
            }

            override fun onPlanSuccess() {
                dismiss()
            }

            override fun deleteTpSlOrder(data: OpenOrderTpSlData) {
                onCanChangPageNeedDeleteOrder(data)
            }

            override fun getFuturesCouponBalance(): Double? {
                return tpAndSlPositionListener?.getFuturesCouponAvailable()
            }

            override fun disMissDialog() {
                dismiss()
            }
        })
        val bundle = Bundle()
        bundle.putSerializable("futures_coin_data", selfFuturesCoinInfo)
        bundle.putSerializable("futures_position_data", selfFuturesPositionInfo)
        bundle.putDouble("futures_partial_tp_count",leftTpCont)
        bundle.putDouble("futures_partial_sl_count",leftSlCont)
        bundle.putLong("item_id",2001L)
        // An existing order is passed only in single-page mode. In tab mode the partial form
        // always starts empty, and existing partial orders appear on the list page.
        if (!canChangeType) {
            bundle.putSerializable("futures_position_tp_sl_order_data",currentTpSlData)
        }


        fragment.arguments = bundle
        return fragment
    }



    /**
     * The list page takes no data arguments. Its callbacks read selfFuturesPositionInfo each time
     * they run, so they see whatever position the dialog currently holds.
     */
    private fun createPartialListPositionFragment():TpSlPartialListFragment {
        val tpSlPartialListFragment = TpSlPartialListFragment()
        tpSlPartialListFragment.setListener(object :TpSlPartialListFragment.TpSlPartialListListener {
            override fun curCoin(): FuturesDataWrapper? {
                return selfFuturesCoinInfo
            }

            override fun getPartialOrderList(): List<OpenOrderTpSlData> {
                // Returns an empty list if there is no position or the position returns no partial
                // orders.
                return selfFuturesPositionInfo?.tpSlOrders(VolType.Partial)?: arrayListOf()
            }

            override fun getPositionInfo(): PositionShowData? {
                return selfFuturesPositionInfo
            }

            override fun needDeleteOrder(order: OpenOrderTpSlData, listener: DeleteOrderListener) {
                deleteTpSl(order.id,listener)
            }

            override fun showToast(isSuccessFul: Boolean, stringRes: String) {
                tpAndSlPositionListener?.showToast(isSuccessFul,stringRes)
            }

            override fun getRunnable(function: Runnable) {
                tpAndSlPositionListener?.getRunnable(function)
            }

            override fun showBicDialog(titleRes: Int, contentRes: Int) {
                tpAndSlPositionListener?.showBicDialog(titleRes,contentRes)
            }

            override fun initComplete() {

            }

            override fun getCouponAvailable(): Double? {
                return tpAndSlPositionListener?.getFuturesCouponAvailable()
            }

            override fun getNumType(): NumType? {
                return tpAndSlPositionListener?.getNumType()
            }

            override fun getCurrentPositionIsExist(data: PositionShowData): Boolean? {
                return tpAndSlPositionListener?.getCurrentPositionIsExist(data)
            }

            override fun currentOrderIsExist(data: OpenOrderTpSlData): Boolean? {
                // Checks the dialog's own position data rather than asking the host listener,
                // unlike getCurrentPositionIsExist just above.
                return selfFuturesPositionInfo?.hasTpSlOrderById(data.id)
            }

            override fun showLoading(show: Boolean) {
                tpAndSlPositionListener?.showLoading(show)
            }

            // Uses the host's theme answer, whereas the two form pages use currentThemeIsLight.
            override fun pageIsLight(): Boolean? {
                return tpAndSlPositionListener?.currentPageIsLight()
            }


        })
        val bundle = Bundle()
        bundle.putLong("item_id",2002L)
        tpSlPartialListFragment.arguments = bundle
        return tpSlPartialListFragment

    }


    private var partialIsShowList: Boolean = false
    /**
     * The list is wanted unless a position exists and has no partial orders. A null position
     * therefore also selects the list. Page 1 is replaced only when the wanted kind differs from
     * the one shown, and each kind is created lazily once. This needs localFragments to hold two
     * entries, which holds only in tab mode.
     */
    fun updatePartialFragment() {
        if (!(selfFuturesPositionInfo != null && !selfFuturesPositionInfo!!.hasTpSlOrder(VolType.Partial))) {
            if (!partialIsShowList) {

                partialIsShowList = true
                if (partialPositionListFragment == null){
                    partialPositionListFragment = createPartialListPositionFragment()
                }
                // The list page replaces the partial form in slot 1, and the adapter is told to
                // redraw only that slot.
                localFragments[1] = partialPositionListFragment!!
                viewPagerAdapter?.notifyItemChanged(1)
            }
        } else {
            if (partialIsShowList) {
                //切换到进入页
                if (partialPositionFragment == null){
                    partialPositionFragment = createPartialPositionFragment()
                }

                partialIsShowList = false
                localFragments[1] = partialPositionFragment!!


                viewPagerAdapter?.notifyItemChanged(1)
            }
        }
        // Runs on every call, even when no page was swapped, so the order count in the tab title
        // stays current.
        updatePartialTpSlOrder()

    }

    /**
     * Only the tab mode has a tab title to update. While the list is shown, the title gets a count
     * suffix: three partial orders give "<partial title> (3)", and missing order data gives "
     * (0)". When the form is shown, the plain title is restored.
     */
    private fun updatePartialTpSlOrder() {
        if (canChangeType){
            val str = if(partialIsShowList) " (${selfFuturesPositionInfo?.tpSlOrders(VolType.Partial)?.size?: arrayListOf<OpenOrderTpSlData>().size})" else ""
            tbSelectContent?.setItemTabText(1,getString(VolType.Partial.titleRes) + str)
        }
    }


    /**
     * Returns the same list object the adapter uses, not a copy.
     */
    fun getLocalFragments(): List<BaseFragment<*, *>> {
        return localFragments
    }

    private var viewPagerAdapter: MyFragmentAdapter? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tab mode: only the pager, tabs and divider are shown, and the initial page 1 uses the
        // same list-or-form test as updatePartialFragment, so later calls swap only on a real
        // change.
        if (canChangeType){
            flContainer?.isVisible = false
            vpSelectContent?.isVisible = true
            tbSelectContent?.isVisible = true
            tabLine?.isVisible = true

            entirePositionFragment = createEntirePositionFragment()
            localFragments.add(entirePositionFragment!!)

            partialIsShowList = !(selfFuturesPositionInfo != null && !selfFuturesPositionInfo!!.hasTpSlOrder(
                VolType.Partial
            ))
            if (partialIsShowList){
                partialPositionListFragment = createPartialListPositionFragment()
                localFragments.add(partialPositionListFragment!!)
            }else{
                partialPositionFragment = createPartialPositionFragment()
                localFragments.add(partialPositionFragment!!)
            }


            vpSelectContent?.apply {
                // Keeps both pages alive off screen, so switching tabs does not rebuild their
                // input state.
                offscreenPageLimit = 2
                viewPagerAdapter = MyFragmentAdapter(this@FuturesSettingTpAndSlDialog2 , localFragments)
                adapter = viewPagerAdapter
                orientation = ViewPager2.ORIENTATION_HORIZONTAL
                registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // Keeps the tab highlight in step when the user swipes between pages.
                        tbSelectContent?.changeSelect(position)
                    }

                })
            }

            tbSelectContent?.apply {
                addListener(object :NewTabLayout2.OnTab2SelectedListener{
                    override fun onSelected(data: NewTabData, pos: Int) {
                        vpSelectContent?.let {
                            val current = it.currentItem
                            // The guard skips re-setting the page when the tab change came from
                            // onPageSelected, so tab and pager do not keep driving each other.
                            if  (pos != current){
                                vpSelectContent?.setCurrentItem(pos,false)
                            }
                        }

                    }

                })
                // Tab order must match localFragments: Entire at 0 and Partial at 1. The Entire
                // tab starts selected.
                addTabList(arrayListOf<NewTabData>().apply {
                    add(NewTabData(getString(VolType.Entire.titleRes),true,VolType.Entire))
                    add(NewTabData(getString(VolType.Partial.titleRes),false,VolType.Partial))
                })
            }

            val intDefault = when(defaultSelect){
                VolType.Entire->{
                    0
                }VolType.Partial->{
                    1
                }

                VolType.NONE->{
                    null
                }
            }

            intDefault?.let {
                vpSelectContent?.setCurrentItem(it)
            }

            // Adds the count suffix right away if the list page was chosen above.
            updatePartialTpSlOrder()

        }else{
            // Single-page mode: no tabs, and only the one form picked by defaultSelect is created.
            // The other form field stays null, so later updates to it are skipped by ?. calls.
            flContainer?.isVisible = true
            vpSelectContent?.isVisible = false
            tbSelectContent?.isVisible = false
            tabLine?.isVisible = false

            when(defaultSelect){
                VolType.Entire -> {
                    entirePositionFragment = createEntirePositionFragment()

                    childFragmentManager.beginTransaction().replace(R.id.fl_container, entirePositionFragment!!).commit()
                }
                VolType.Partial -> {
                    partialPositionFragment = createPartialPositionFragment()
                    childFragmentManager.beginTransaction().replace(R.id.fl_container, partialPositionFragment!!).commit()
                }
                VolType.NONE -> {
                }
            }
        }


        selfFuturesCoinInfo?.let {
            tvPositionName?.text = StringUtil.getInstance()
                .plus(it.marketName, getString(R.string.key_home_search_perpetual))
        }


        // Direction and margin-mode labels share the text and background colours of the position's
        // open type, and only the direction label gets its text here.
        selfFuturesPositionInfo?.let { position ->
            position.originData?.let {
                val flagColor2 = ContextCompat.getColor(requireContext(), it.openType_2.flagColor)
                val bgColor = ContextCompat.getColor(requireContext(), it.openType_2.bgColor)
                TextViewUtil.getInstance().setTextColor2(flagColor2, tvPositionDirection,tvPositionMarginMode)

                ViewUtil.setViewBgColor2(bgColor, tvPositionDirection,tvPositionMarginMode)
                tvPositionDirection?.setText(it.openType_2.textRes)
            }

        }
        // Fills every header price once at creation. Later updates come from onPositionChange.
        updateLastPriceUI()
        updateEstLiqPriceUI()
        updateOpenPriceUI()
        updatePositionMarginModeAndLeverageInfo()
    }

    /**
     * Stores all inputs before super.show(), because the fragment's view and pages are built from
     * them. Negative remaining amounts are clamped to zero: (-1.5, 2.0) becomes 1.5→0.0 and 2.0
     * kept.
     */
    fun show(
        manager: FragmentManager,
        tag: String?,
        position: PositionShowData,
        data: FuturesDataWrapper,
        tpSlData:OpenOrderTpSlData?,
        defaultSelect: VolType,
        canChange:Boolean,
        leftCont:Pair<Double,Double>
    ) {
        selfFuturesCoinInfo = data
        selfFuturesPositionInfo = position
        currentTpSlData = tpSlData
        leftTpCont = if (leftCont.first < 0 )0.0 else leftCont.first
        leftSlCont = if (leftCont.second < 0) 0.0 else leftCont.second
        canChangeType = canChange
        this.defaultSelect = defaultSelect
        super.show(manager, tag)
    }

    /**
     * Does nothing unless the list page has been created at some point.
     */
    fun checkPartialModifyDismiss(){
        partialPositionListFragment?.checkDismiss()
    }

    /**
     * Closes only while showing and only when both the position and the host listener exist. The
     * dialog is dismissed if the host does not confirm the position still exists. If the position
     * does exist and an order is being edited, the dialog is also dismissed when the host does not
     * confirm that order.
     */
    fun checkDismiss() {
        if (isShowing){
            selfFuturesPositionInfo?.let {
                tpAndSlPositionListener?.let {

                    if (it.getCurrentPositionIsExist(selfFuturesPositionInfo!!) != true) {
                        dismiss()
                    }else{
                        if (currentTpSlData != null) {
                            if (tpAndSlPositionListener?.currentOrderIsExist(currentTpSlData!!) != true) {
                                dismiss()
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Re-themes the header and the two form pages. The list page is not passed the theme here and
     * gets it through pageIsLight.
     */
    override fun reloadTheme(light: Boolean) {
        super.reloadTheme(light)
        tbSelectContent?.setTheme(light)
        val raius = ScreenUtil.dip2px(requireContext(), 16f).toFloat()
        // The first four radii are 16dp and the last four 0, giving the sheet background rounded
        // top corners and square bottom corners.
        ShapeUtil.getInstance().setFillViewRadio(
            requireContext(), vParentBg,
            if (light) R.color.bic_dialog_bg_color_light else R.color.bic_dialog_bg_color_dark,
            floatArrayOf(raius, raius, raius, raius, 0f, 0f, 0f, 0f)
        )
        tabLine?.setBackgroundColor(ContextCompat.getColor(requireContext(),if(light)R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark))
        entirePositionFragment?.reloadTheme(light)
        partialPositionFragment?.reloadTheme(light)
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(
                requireContext(),
                if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
            ), tvDialogTitle, tvPositionName,tvPositionOpenPrice,tvLastPrice
        )
    }

    /**
     * Runs before onViewCreated, so all view fields are bound by the time onViewCreated reads
     * them. The layout is inflated without a parent.
     */
    override fun getBottomView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_futures_tp_sl_position, null)
        tvDialogTitle = view.findViewById(R.id.tv_title_dialog)
        tbSelectContent = view.findViewById(R.id.nt_select_type)
        vpSelectContent = view.findViewById(R.id.vp_trade_select_content)
        vParentBg = view.findViewById(R.id.ll_select_bg)

        tvPositionName = view.findViewById(R.id.tv_symbol_name)
        tvPositionDirection = view.findViewById(R.id.tv_position_type)
        tvPositionMarginMode = view.findViewById(R.id.tv_position_margin_mode)
        tvPositionOpenPrice = view.findViewById(R.id.tv_entry_price)
        tvLastPrice = view.findViewById(R.id.tv_last_price)
        tvPositionEstLiqPrice = view.findViewById(R.id.tv_est_liq_price)
        tabLine = view.findViewById(R.id.v_tab_line)
        flContainer = view.findViewById(R.id.fl_container)

        // The info icon opens the host's explanation dialog with the TP/SL title and tip text.
        view.findViewById<View?>(R.id.iv_tip)?.setOnClickListener {
            tpAndSlPositionListener?.showBicDialog(
                R.string.key_futures_tp_sl,
                R.string.key_futures_set_tp_sl_tips_1
            )
        }

        // Draws the grey drag handle at the top with a 10dp corner radius.
        ShapeUtil.getInstance().setFillViewRadio2(
            requireContext(), view.findViewById(R.id.v_top_fold),
            ContextCompat.getColor(requireContext(), R.color.new_gray),
            ScreenUtil.dip2px(requireContext(), 10f)
        )
        return view
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        return v
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        return dialog
    }

    /**
     * Builds "<margin mode> <leverage>X", for example a leverage of 20 gives "... 20X". The margin
     * mode falls back to the error string when the position data has none. The work is handed to
     * the host's getRunnable.
     */
    private fun updatePositionMarginModeAndLeverageInfo() {
        tpAndSlPositionListener?.getRunnable(Runnable {
            tvPositionMarginMode?.text = StringUtil.getInstance().plus(
                getString(
                    selfFuturesPositionInfo?.originData?.marginMode?.showRes ?: R.string.error
                ), " ", selfFuturesPositionInfo?.originData?.leverage.toString(), "X"
            )
        })
    }


    /**
     * Shows the entry price with the quote unit, or "-- <quote>" when there is no position.
     */
    private fun updateOpenPriceUI() {
        tpAndSlPositionListener?.getRunnable(Runnable {
            setPriceUI(
                tvPositionOpenPrice,
                selfFuturesPositionInfo?.entryPrice?:"--"
            )
        })
    }

    /**
     * Always posts to the UI thread and appends the coin's quote name after a space, for example
     * "1234.5 QUOTE". It uses the error string when the coin or quote is missing.
     */
    private fun setPriceUI(tv:TextView?,showStr:String){
        ThreadUtils.runOnUIThread {
            tv?.apply {
                text = StringUtil.getInstance().plus(
                    showStr," ",selfFuturesCoinInfo?.coin?.quote()?: getString(R.string.error)
                )
            }

        }
    }

    /**
     * Tells both form pages to refresh their own last price first, then formats the ticker price
     * for the header with the coin's quote precision, using 0.0 when there is no ticker.
     */
    private fun updateLastPriceUI() {
        entirePositionFragment?.updateLastPrice()
        partialPositionFragment?.updateLastPrice()
        tpAndSlPositionListener?.getRunnable(Runnable {

            setPriceUI(
                tvLastPrice,
                StringUtil.getInstance().preStatics(
                    StringUtil.getInstance().formatDecimal(
                    selfFuturesCoinInfo?.ticker?.curPrice ?: 0.0,NumType.Quote.getPrecision2(selfFuturesCoinInfo?.coin)
                ),NumType.Quote.getPrecision2(selfFuturesCoinInfo?.coin)))
        })
    }

    /**
     * Refreshes the liquidation price in both form pages, then shows the third item of the
     * position's liquidation-price info, computed with the host's coupon balance, or "--".
     */
    private fun updateEstLiqPriceUI() {
        entirePositionFragment?.updateLiqPrice()
        partialPositionFragment?.updateLiqPrice()
        tpAndSlPositionListener?.getRunnable(Runnable {
            setPriceUI(
                tvPositionEstLiqPrice,
                selfFuturesPositionInfo?.getLiqPriceShowInfo(tpAndSlPositionListener?.getFuturesCouponAvailable())?.third?:"--"
            )
        })
    }


    /**
     * The list page is told about every change while it is the visible partial page, even when the
     * dialog is not showing. The header is refreshed only while showing.
     */
    fun onPositionChange(changeType: PositionChangeType) {
        if (partialIsShowList){
            partialPositionListFragment?.onPositionChange(changeType)
        }

        if (isShowing) {
            when (changeType) {
                PositionChangeType.TickerChange -> {
                    //价格更新
                    updateLastPriceUI()
                }
                PositionChangeType.LiqPriceUpdate -> {
                    //强平价更新
                    updateEstLiqPriceUI()
                }
                PositionChangeType.HoldPositionUpdate -> {
                    //仓位更新
                    updateEstLiqPriceUI()
                    updateOpenPriceUI()
                    updatePositionMarginModeAndLeverageInfo()
                }
                PositionChangeType.HoldPositionRemove -> {
                    //仓位移除
                    checkDismiss()
                }
                PositionChangeType.HoldPositionAdd -> {
                    //仓位添加
                    Log.d("aaa", "onPositionChaaaange: ")
                }
                PositionChangeType.PriceChange ->{
                    updateLastPriceUI()
                }
                // Refreshes all three prices but not the margin-mode and leverage label.
                PositionChangeType.RestData->{
                    updateLastPriceUI()
                    updateEstLiqPriceUI()
                    updateOpenPriceUI()
                }

                else -> {}
            }
        }
    }


    /**
     * Only the tabbed pager has a list page, so other cases are ignored. On the UI thread the
     * partial slot is first swapped to match the current orders, and then the list and tab count
     * are refreshed only if the list is shown and attached.
     */
    fun updateTpSlList(
        data:List<OpenOrderTpSlData>
    ){
        if (isShowing){
            if (canChangeType) {
                ThreadUtils.runOnUIThread {
                    updatePartialFragment()
                    if (partialIsShowList && partialPositionListFragment?.isAdded == true){
                        partialPositionListFragment?.updateTpList()
                        updatePartialTpSlOrder()
                    }
                }
            }
        }

    }


    /**
     * Sends a POST whose object params are a one-element list holding {stopPlanOrderId: id}.
     * Loading is shown before the request and hidden in onComplete. On success the caller's
     * listener runs before the success toast; on failure only an error toast with the server
     * message is shown.
     */
    fun deleteTpSl(id:Long,listener: DeleteOrderListener) {
        val float: MutableList<Any> = ArrayList()
        val map: MutableMap<String, Long> = HashMap()
        map["stopPlanOrderId"] = id
        float.add(map)
        tpAndSlPositionListener?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CANCEL)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setObjectParams(float)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    listener.onDeleteSuccess()
                    tpAndSlPositionListener?.showToast(true,getString(R.string.key_common_successful))
                }

                override fun onFailed(msg: String) {
                    tpAndSlPositionListener?.showToast(false,msg)
                }

                override fun onComplete() {
                    tpAndSlPositionListener?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * Lets each caller decide what follows a successful delete: the forms close the dialog, and
     * the list page gets its own listener.
     */
    interface DeleteOrderListener{
        fun onDeleteSuccess()
    }


}
