package com.dravera.ex.newfutures

import android.widget.LinearLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginModeAndLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesSimpleAdjustLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesMarginModeDialog
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {

    internal var currentFuturesData: FuturesDataWrapper? = null

    private var llLongMarginLeverage: LinearLayout? = null
    private var llShortMarginLeverage: LinearLayout? = null
    private var tvLeverageSimple: TextView? = null
    private var tvMarginModeSimple: TextView? = null
    private var openType: OrderType? = null
    private var numtype: NumType? = null

    private var longMarginLeverage: MarginLeverageData? = null
    private var shortMarginLeverage: MarginLeverageData? = null
    private var userBalance: FuturesBalance? = null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var positionFragment: PositionsFragment? = null

    private fun showChangeMarginModeAndLeverageDialog(
        futuresData: FuturesDataWrapper,
        openType: OpenType,
        marginLeverageData: MarginLeverageData
    ) {
        // Refuses to open the dialog when the leverage data belongs to a different symbol than the
        // shown contract, so a stale response cannot edit the wrong symbol.
        if (futuresData.coin.symbol != marginLeverageData.symbol) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        val marginMode = marginLeverageData.marginMode
        val leverage = marginLeverageData.leverage
        // The symbol check runs first, so a logged-out user with mismatched data gets the error
        // toast rather than the login page.
        if (!isLogin) {
            goLoginActivity()
            return
        }
        // The dialog and its callback are created once and reused; the callback reads fragment
        // fields at call time, so later symbols and balances are still seen.
        if (marginModeAndChangeLeverageDialog == null) {
            marginModeAndChangeLeverageDialog = FuturesMarginModeAndLeverageDialog(requireContext(),
                object : FuturesMarginModeAndLeverageDialog.OnMarginModelLeverageChange {

                    override val numType: NumType?
                        get() = this@NewFuturesFragment.numtype

                    // Callbacks may arrive off the main thread, so UI work is posted through the
                    // activity; requireActivity() throws if the fragment is already detached.
                    override fun runOnUI(runnable: Runnable) {
                        requireActivity().runOnUiThread(runnable)
                    }

                    override fun getAvailable(): Double {
                        return getActualAvailable()
                    }

                    // Reports 0.0 when the positions list is absent, so volume limits in the
                    // dialog then ignore existing positions.
                    override fun getCurrentPositionVol(symbol: String, openType: OpenType): Double {
                        return if (positionFragment != null) positionFragment!!.getTotalVol(
                            symbol,
                            openType
                        ) else 0.0
                    }

                    // Maps the position side to the opening order side, so only orders that open
                    // Long or Short count toward the limit total.
                    override fun getCurrentLimitOpenOrder(symbol: String, openType: OpenType): Double {
                        return if (openOrderFragment != null) {
                            var side: FuturesSide? = null
                            when (openType) {
                                OpenType.Long -> side = FuturesSide.OpenLong
                                OpenType.Short -> side = FuturesSide.OpenShort
                            }
                            openOrderFragment!!.getLimitTotalVol(symbol, side)
                        } else 0.0
                    }

                    // A missing presenter gives a price of 0.0, which the dialog receives like any
                    // other price.
                    override fun getCalculatePrice(openType: OpenType, coin: FuturesDataWrapper): Double {
                        return mvpPresenter?.getMarketCalPrice(
                            openType,
                            coin.ticker.ask1,
                            coin.ticker.bid1
                        ) ?: 0.0
                    }

                    override fun onSelected(
                        currentSelect: MarginMode, openType: OpenType,
                        currentFuturesData: FuturesDataWrapper, multiple: Int
                    ) {
                        mvpPresenter?.changeMarginModeAndLeverage(
                            currentFuturesData.coin.symbol,
                            currentSelect,
                            openType,
                            multiple
                        )
                    }

                    override fun showToast(data: String) {
                        showFailToastMsg(data)
                    }
                }
            )
        }
        // Minimum and maximum leverage come from the current contract on every show, not from when
        // the dialog was first built.
        marginModeAndChangeLeverageDialog?.showChangeDialog(
            openType, marginMode, leverage,
            marginLeverageData.symbol, futuresData, futuresData.coin.minLvg(),
            futuresData.coin.maxLvg()
        )
    }

    private fun setMarginModeAndLeverageOnClick() {
        llLongMarginLeverage?.setOnClickListener {
            if (!isLogin) {
                goLoginActivity()
                return@setOnClickListener
            }
            // Both the contract data and this side's leverage must have loaded; otherwise the user
            // is asked to refresh instead of risking a null dereference below.
            if (currentFuturesData == null || longMarginLeverage == null) {
                showFailToastMsg(getString(R.string.key_common_network_unstable_refresh_again))
                return@setOnClickListener
            }
            showChangeMarginModeAndLeverageDialog(
                currentFuturesData!!,
                OpenType.Long,
                longMarginLeverage!!
            )
        }
        llShortMarginLeverage?.setOnClickListener {
            if (!isLogin) {
                goLoginActivity()
                return@setOnClickListener
            }
            if (currentFuturesData == null || shortMarginLeverage == null) {
                showFailToastMsg(getString(R.string.key_common_network_unstable_refresh_again))
                return@setOnClickListener
            }
            showChangeMarginModeAndLeverageDialog(
                currentFuturesData!!,
                OpenType.Short,
                shortMarginLeverage!!
            )
        }
        tvMarginModeSimple?.setOnClickListener {
            if (!isLogin) {
                goLoginActivity()
                return@setOnClickListener
            }

            showChangeSimpleMarginMode()
        }
        tvLeverageSimple?.setOnClickListener {
            if (!isLogin) {
                goLoginActivity()
                return@setOnClickListener
            }
            // The single leverage control applies only when both sides share one margin mode; in
            // any other state it shows an error.
            if (!checkSimpleMode()) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }
            if (currentFuturesData == null) {
                showFailToastMsg(getString(R.string.key_common_network_unstable_refresh_again))
                return@setOnClickListener
            }
            // Only reached when checkSimpleMode() passed, so shortMarginLeverage is non-null here;
            // in simple mode both sides share one leverage, so the short side stands for both.
            showChangeSimpleLeverage(shortMarginLeverage!!, currentFuturesData!!)
        }
    }

    /**
     * Bonus balance, or 0.0 before any balance has loaded.
     */
    fun getCouponAvailable(): Double {
        return userBalance?.bonus ?: 0.0
    }

    private var marginModeAndChangeLeverageDialog: FuturesMarginModeAndLeverageDialog? = null
    private var marginModeSimpleDialog: FuturesSimpleAdjustLeverageDialog? = null

    private fun showChangeSimpleLeverage(
        unifiedMarginLeverageData: MarginLeverageData,
        futuresInfo: FuturesDataWrapper
    ) {
        if (marginModeSimpleDialog == null) {
            marginModeSimpleDialog =
                FuturesSimpleAdjustLeverageDialog(requireContext(), object :
                    FuturesSimpleAdjustLeverageDialog.OnMarginModelLeverageChange {

                    override fun getNumType(): NumType? {
                        return numtype
                    }

                    override fun runOnUI(runnable: Runnable) {
                        requireActivity().runOnUiThread(runnable)
                    }

                    override fun getAvailable(): Double {
                        return getActualAvailable()
                    }

                    override fun getCurrentPositionVol(symbol: String, openType: OpenType): Double {
                        return if (positionFragment != null) positionFragment!!.getTotalVol(
                            symbol,
                            openType
                        ) else 0.0
                    }

                    override fun getCurrentLimitOpenOrder(symbol: String, openType: OpenType): Double {
                        return if (openOrderFragment != null) {
                            var side: FuturesSide? = null
                            when (openType) {
                                OpenType.Long -> side = FuturesSide.OpenLong
                                OpenType.Short -> side = FuturesSide.OpenShort
                            }

                            openOrderFragment!!.getLimitTotalVol(symbol, side)
                        } else {
                            0.0
                        }
                    }

                    override fun getCalculatePrice(openType: OpenType, coin: FuturesDataWrapper): Double {
                        return mvpPresenter?.getMarketCalPrice(
                            openType,
                            coin.ticker.ask1,
                            coin.ticker.bid1
                        ) ?: 0.0
                    }

                    // Cost is derived from the side's current leverage and the contract's
                    // maintenance margin rate (mmr) at the given price and contract count.
                    override fun getCostByCont(
                        currentCoin: FuturesDataWrapper, openType: OpenType,
                        currentMarginLeverageData: MarginLeverageData,
                        currentPrice: Double, cont: Double
                    ): Double {
                        return FuturesUtil.calCost(
                            currentPrice, cont, currentMarginLeverageData.leverage,
                            currentCoin.coin.mmr, currentCoin.coin, openType
                        )
                    }

                    override fun onSelected(
                        currentSelect: Int, currentFuturesData: FuturesDataWrapper,
                        unifiedMarginLeverageData: MarginLeverageData
                    ) {
                        val symbol = currentFuturesData.coin.symbol
                        // Leverage may not change while the symbol has limit orders or, below,
                        // conditional orders; a missing open-order list counts as empty and lets
                        // the change through.
                        val limitSymbolList =
                            openOrderFragment?.getLimitSymbolList(symbol) ?: ArrayList<OpenOrderLimitData>()
                        if (limitSymbolList.isNotEmpty()) {
                            showFailToastMsg(getString(R.string.key_futures_exchange_open_position_warning_1))
                            return
                        }
                        val conditional =
                            openOrderFragment?.getConditional(
                                symbol
                            ) ?: ArrayList<OpenOrderConditionalData>()
                        if (conditional.isNotEmpty()) {
                            showFailToastMsg(getString(R.string.key_futures_exchange_open_position_change_leverage_tip_2))
                            return
                        }
                        // The side is fixed to Short because the simple dialog treats long and
                        // short as one unified setting.
                        mvpPresenter?.changeMarginModeAndLeverage(
                            symbol,
                            unifiedMarginLeverageData.marginMode,
                            OpenType.Short,
                            currentSelect
                        )
                    }

                    override fun showToast(data: String) {
                        showFailToastMsg(data)
                    }
                })
        }
        marginModeSimpleDialog?.showChangeDialog(unifiedMarginLeverageData, futuresInfo)
    }

    /**
     * True only when both sides are loaded and isSimpleMarginMode accepts the pair; callers rely
     * on this before force-unwrapping either field.
     */
    private fun checkSimpleMode(): Boolean {
        return shortMarginLeverage != null && longMarginLeverage != null && isSimpleMarginMode(
            shortMarginLeverage!!,
            longMarginLeverage!!
        )
    }

    private var changMarginModeDialog: FuturesMarginModeDialog? = null

    private fun showChangeSimpleMarginMode() {
        if (changMarginModeDialog == null) {
            changMarginModeDialog = FuturesMarginModeDialog(requireContext(),
                object : FuturesMarginModeDialog.FuturesChangeSimpleMarginModeListener {

                    // Returns the reason the switch is not allowed, or an empty string when it is
                    override fun checkChange(data: MarginMode): String {
                        if (currentFuturesData == null)
                            return getString(R.string.error)
                        val symbol = currentFuturesData!!.coin.symbol
                        val limitSymbolList =
                            openOrderFragment?.getLimitSymbolList(symbol) ?: ArrayList<OpenOrderLimitData>()
                        if (limitSymbolList.isNotEmpty()) {
                            return getString(R.string.key_futures_exchange_open_position_warning_1)
                        }
                        val conditional =
                            openOrderFragment?.getConditional(
                                symbol
                            ) ?: ArrayList<OpenOrderConditionalData>()
                        if (conditional.isNotEmpty()) {
                            return getString(R.string.key_futures_exchange_open_position_change_leverage_tip_2)
                        }
                        // Only a switch to Isolated is refused while the symbol has positions;
                        // switching to the other mode skips this check.
                        if (data == MarginMode.Isolated) {
                            val symbolList =
                                positionFragment?.getSymbolList(
                                    symbol
                                ) ?: ArrayList<PositionShowData>()
                            if (symbolList.isNotEmpty()) {
                                return getString(R.string.key_futures_contract_modeswitch_tip)
                            }
                        }
                        // An empty string is the "allowed" signal, so every refusal above must
                        // return a non-empty message.
                        return ""
                    }

                    override fun onSelected(data: MarginMode) {

                        if (currentFuturesData == null) {
                            showFailToastMsg(getString(R.string.error))
                            return
                        }
                        // Simple mode keeps both sides identical, so the change is always sent as
                        // the short side, keeping its current leverage; shortMarginLeverage is
                        // assumed set because the dialog's current selection comes from
                        // checkSimpleMode().
                        mvpPresenter?.changeMarginModeAndLeverage(
                            currentFuturesData!!.coin.symbol,
                            data, OpenType.Short, shortMarginLeverage!!.leverage
                        )
                    }

                    override fun showToast(data: String) {
                        showFailToastMsg(data)
                    }
                })
        }
        // Brings the dialog's current and preview selection back to the live mode on each show,
        // using the long side because in simple mode both sides match; if not in simple mode, the
        // previous selection is kept.
        if (checkSimpleMode()) {
            changMarginModeDialog?.changeCurrentSelect(longMarginLeverage!!.marginMode)
            changMarginModeDialog?.changePreviewSelect(longMarginLeverage!!.marginMode)
        }
        changMarginModeDialog?.show()
    }

    companion object {

        /**
         * Scale value for margin figures, presumably decimal places.
         */
        const val marginScale = 4
    }



}
