/*
 * Hosts a four-tab futures calculator whose pages share one selected contract, margin mode, lvg
 * value and NumType held by the activity. onCreate reads these from the launching Intent and loads
 * the full contract list, finishing early if the symbol is empty or not found. getContentInfoList
 * then builds the fragments, passing margin mode and lvg as arguments and exposing the current
 * symbol and NumType through listener callbacks. Picking another contract in the bottom dialog
 * replaces the shared symbol and tells every fragment to refresh. Every exit through finishIt
 * reports RESULT_OK to the caller of open.
 */
package com.dravera.ex.newfutures.calculator

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.BaseViewPagerActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.widget.dialog.bottom.custom.select.ChangeFuturesSymbolSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.elvishew.xlog.XLog
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.orhanobut.hawk.Hawk

/**
 * 合约计算器
 * */
class FuturesCalculatorActivity : BaseViewPagerActivity<IViewBase, BasePresenter<IViewBase>>() {


    /**
     * Read by every tab through its listener. It is non-null once onCreate succeeds, and it
     * changes only when the user picks a contract in the dialog.
     */
    private var currentFuturesData: FuturesDataWrapper?=null

    /**
     * 合约选择框
     * */
    private var futuresCoinSelectDialog: ChangeFuturesSymbolSelectBottomDialog? = null

    /**
     * 所有合约
     * */
    private val allFuturesCoins  = mutableListOf<FuturesDataWrapper>()

    /**
     * Filled in tab order by getContentInfoList, so that onSelected can call updateSymbol on each
     * tab.
     */
    private val allFragments = mutableListOf<BaseFuturesCalculatorFragment>()

    /**
     * Defaults for when the Intent carries no usable value: Cross, 20 and Cont.
     */
    private var currentMarginMode = MarginMode.Cross
    private var currentLvg = 20
    private var currentNumType = NumType.Cont


    override fun onCreate(savedInstanceState: Bundle?) {

        //数据初始化
        val symbol = intent.getStringExtra(FUTURES_SYMBOL)

        // On API 33 and above the typed getSerializableExtra is used, and older versions cast the
        // untyped result. A missing extra falls back to Cont.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        currentNumType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(FUTURES_NUM_TYPE, NumType::class.java)
        } else {
            intent.getSerializableExtra(FUTURES_NUM_TYPE) as NumType?
        }?: NumType.Cont
        //计算器中 QuoteByCost 按 Quote 处理
        currentNumType = if (currentNumType == NumType.QuoteByCost) NumType.Quote else currentNumType

        // An empty or missing symbol closes the screen right after super.onCreate.
        if (TextUtils.isEmpty(symbol)){
            // super.onCreate must run even on this early exit, because Android throws if an
            // Activity's onCreate returns without calling super.
            super.onCreate(savedInstanceState)
            showFailToastMsg(getString(R.string.error))
            finishIt()
            return
        }
        XLog.d("FuturesCalculator: 在主线程被调用了，需要注意")
        // The query runs synchronously on the main thread, as the log line warns. The whole list
        // is kept for the selection dialog.
        val allCoinData = FuturesCoinManager.getInstance().queryFuturesList()
        // Matches coin.symbol exactly, and the first match wins.
        currentFuturesData = allCoinData.find { it.coin.symbol == symbol }
        if (currentFuturesData == null){
            showFailToastMsg(getString(R.string.error))
            finishIt()
            return
        }

        // Tested with is rather than cast, so a missing or differently typed extra leaves
        // currentMarginMode at Cross.
        val obj = intent.getSerializableExtra(FUTURES_MARGIN_MODE)
        if (obj is MarginMode){
            currentMarginMode = obj
        }
        // A missing extra keeps the current value of 20.
        currentLvg = intent.getIntExtra(FUTURES_LVG_INFO,currentLvg)


        allFuturesCoins.addAll(allCoinData)

        super.onCreate(savedInstanceState)

        setImmersionBarKeyboardEnable()

        Hawk.put("futures_more_calculator_is_used",true)
    }

    /**
     * Sets RESULT_OK with an empty Intent before closing. The caller that used open with a
     * requestCode therefore gets OK on every finish through this method, including the error exit
     * after the symbol check.
     */
    override fun finishIt() {
        setResult(Activity.RESULT_OK, Intent())
        super.finishIt()
    }

    override fun setTopVisible(): Boolean {
        return true
    }

    override fun isMvpEnabled(): Boolean {
        return false
    }


    /**
     * Builds the tabs in display order: PNL, target price, liquidation price, then average entry
     * price.
     */
    override fun getContentInfoList(): MutableList<FragmentTabData> {
        val list = mutableListOf<FragmentTabData>()

        // All four fragments receive this same Bundle. It holds margin mode and lvg as they are
        // when the tabs are built, while symbol and NumType are read fresh through the listeners
        // on every call.
        val data = Bundle().apply {
            putSerializable(FUTURES_MARGIN_MODE,currentMarginMode)
            putSerializable(FUTURES_LVG_INFO, currentLvg)
        }

        //盈亏
        val pnlFragment = FuturesCalculatorPNLFragment().apply {
            arguments = data
            // Each callback returns the activity's field at call time, so a later symbol change is
            // visible to the fragment without new arguments.
            setCalculatorPnlListener(object : FuturesCalculatorPNLFragment.PnlListener {
                override fun getCurrentSymbol(): FuturesDataWrapper? {
                    return currentFuturesData
                }

                // All four tabs open the same shared contract dialog.
                override fun onSymbolClick() {
                    //更改合约
                    onChangeSymbolClick()
                }

                override fun getCurrentNumType(): NumType {
                    return currentNumType
                }

            })
        }
        // Kept in allFragments so that symbol changes reach this tab.
        allFragments.add(pnlFragment)
        list.add(
            FragmentTabData(
                pnlFragment,
                getString(R.string.key_futures_pnl_pnl),
            )
        )

        //目标价格
        val targetFragment = FuturesCalculatorTargetPriceFragment().apply {
            setCalculatorTargetListener(object : FuturesCalculatorTargetPriceFragment.TargetPriceListener {
                override fun getCurrentSymbol(): FuturesDataWrapper? {
                    return currentFuturesData
                }

                override fun onSymbolClick() {
                    onChangeSymbolClick()
                }

                override fun getCurrentNumType(): NumType {
                    return currentNumType
                }

            })
            arguments = data
        }
        allFragments.add(targetFragment)
        list.add(
            FragmentTabData(
                targetFragment,
                getString(R.string.key_futures_target_price),
            )
        )
        //强平价
        val liqFragment = FuturesCalculatorLiqPriceFragment().apply {
            setCalculatorLiqListener(object: FuturesCalculatorLiqPriceFragment.LiqListener{
                override fun getCurrentSymbol(): FuturesDataWrapper? {
                    return currentFuturesData
                }

                override fun onSymbolClick() {
                    onChangeSymbolClick()
                }

                override fun getCurrentNumType(): NumType {
                    return currentNumType
                }

            })
            arguments = data
        }

        allFragments.add(liqFragment)
        list.add(
            FragmentTabData(
                liqFragment,
                getString(R.string.key_futures_liq_price),
            )
        )
        //平均开仓价
        val avgFragment = FuturesCalculatorAvgEntryPriceFragment().apply {
            setCalculatorAvgListener(object: FuturesCalculatorAvgEntryPriceFragment.AvgListener{
                override fun getCurrentSymbol(): FuturesDataWrapper? {
                    return currentFuturesData
                }

                override fun onSymbolClick() {
                    onChangeSymbolClick()
                }

                override fun getCurrentNumType(): NumType {
                    return currentNumType
                }

            })
            arguments = data
        }
        allFragments.add(avgFragment)
        list.add(
            FragmentTabData(
                avgFragment,
                getString(R.string.key_futures_avg_entry_price),
            )
        )
        return list
    }

    override fun getPageTitle(): String {
        return getString(R.string.key_futures_contarct_calculator)
    }


    /**
     * Creates the dialog on the first click only, filling its list and preselecting once; later
     * clicks just show the same instance.
     */
    private fun onChangeSymbolClick() {
        if (futuresCoinSelectDialog == null) {
            futuresCoinSelectDialog = ChangeFuturesSymbolSelectBottomDialog(
                this,
                object :
                    BaseCustomSelectBottomDialog.SelectListener<FuturesDataWrapper> {
                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                    // The shared symbol is set before the tabs refresh, so each updateSymbol call
                    // reads the new contract through getCurrentSymbol.
                    override fun onSelected(data: FuturesDataWrapper) {
                        currentFuturesData = data
                        allFragments.forEach {
                            it.updateSymbol()
                        }
                    }

                }
            )
            futuresCoinSelectDialog?.addAllList(allFuturesCoins)
            // Preselects the current contract, or the first in the list if there is none. With an
            // empty list and no current contract, nothing is preselected.
            val preData = currentFuturesData?:if (allFuturesCoins.isNotEmpty())allFuturesCoins[0] else null
            if (preData != null){
                futuresCoinSelectDialog?.changePreviewSelect(preData)
            }
        }
        futuresCoinSelectDialog?.show()
    }


    /**
     * Intent extra keys shared by open and onCreate. FUTURES_MARGIN_MODE and FUTURES_LVG_INFO are
     * reused as keys in the fragments' argument Bundle.
     */
    companion object {
        val FUTURES_SYMBOL = "futures_symbol"
        val FUTURES_NUM_TYPE = "futures_num_type"
        val FUTURES_MARGIN_MODE = "futures_margin_mode"
        val FUTURES_LVG_INFO = "futures_lvg_info"
        /**
         * Starts the calculator for a result under requestCode. The name must equal a coin.symbol
         * in the FuturesCoinManager list, or the screen closes at once with an error toast. A
         * numType of QuoteByCost is treated as Quote.
         */
        fun open(activity: BaseFragment<*, *>,name: String,marginMode: MarginMode,lvg: Int,numType: NumType,requestCode: Int){
            val intent = Intent(activity.requireContext(),FuturesCalculatorActivity::class.java).apply {
                putExtra(FUTURES_SYMBOL,name)
                putExtra(FUTURES_NUM_TYPE, numType)
                putExtra(FUTURES_MARGIN_MODE,marginMode)
                putExtra(FUTURES_LVG_INFO,lvg)
            }
            activity.goToActivity(intent,requestCode)

        }
    }

}
