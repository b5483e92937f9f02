/*
 * Screen that lists the user's price alerts in a spot tab and a futures tab, and lets the user
 * add, edit, switch on or off and delete them. onCreate reads the coin and theme from the intent,
 * then asks the presenter for the alert list and the limit config. The presenter answers through
 * allPriceAlert, which splits the groups between the two fragments, and through onConfig, which
 * sets the limits. Edit mode is toggled from the title's right text: it swaps the add button for a
 * delete bar, and the fragments read it back through their listener. One AlertDialog is built on
 * first use and then reused. Every successful add, delete or status change fetches the list again.
 */
package com.dravera.ex.index.alert

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.BaseViewPagerActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.widget.dialog.bottom.custom.AlertDialog
import com.dravera.klinelib.entity.PriceAlertFrequency
import com.dravera.klinelib.entity.PriceAlertItemData
import com.dravera.klinelib.entity.PriceAlertType
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

@CreatePresenter(ManagePriceAlertPresenter::class)
class ManagePriceAlertActivity : BaseViewPagerActivity<IPriceManagerView, ManagePriceAlertPresenter>(), IPriceManagerView {

    /**
     * Intent extra keys written by the open helpers and read back in onCreate.
     */
    companion object {
        const val CURRENT_COIN = "current_coin"
        const val CURRENT_LIGHT = "current_light"

        /**
         * Passes -1 as the request code to the four-argument overload.
         */
        fun open(fragment: BaseFragment<*, *>, data: IMarketData, isLight: Boolean) = open(fragment, data, isLight, -1)

        fun open(fragment: BaseFragment<*, *>, data: IMarketData, isLight: Boolean, requestCode: Int) {
            val intent = Intent().apply {
                setClass(fragment.requireContext(), ManagePriceAlertActivity::class.java)
                // The cast throws ClassCastException if the given IMarketData implementation is
                // not Serializable.
                putExtra(CURRENT_COIN, data as Serializable)
                putExtra(CURRENT_LIGHT, isLight)
            }
            fragment.goToActivity(intent, requestCode)
        }

        fun open(activity: BaseActivity<*, *>, data: IMarketData, isLight: Boolean) {
            val intent = Intent().apply {
                setClass(activity, ManagePriceAlertActivity::class.java)
                putExtra(CURRENT_COIN, data as Serializable)
                putExtra(CURRENT_LIGHT, isLight)
            }
            activity.goToActivity(intent)
        }

    }

    /**
     * Built on the first showPriceAlert call, reused after that, and released in onDestroy.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set to true after every successful add, delete or status change.
     */
    private var changeData = false
    private var localCoin: IMarketData? = null
    /**
     * Edit mode flag. rightTextClick flips it, and both fragments read it through getCurIsEdit.
     */
    private var currentIsEdit = false

    private var tvAdd: TextView? = null
    private var llDelete: LinearLayout? = null

    private var ivSelectAll: ImageView? = null
    private var tvSelectAll: TextView? = null
    private var tvDelete: TextView? = null
    private var spotFragment: PriceAlertManagerFragment? = null
    private var futuresFragment: PriceAlertManagerFragment? = null

    private var localIsLight = App.getApp().isLight
    /**
     * Defaults until onConfig replaces them: upperLimit caps alerts across both tabs,
     * symbolUpperLimit caps alerts for one symbol within one tab.
     */
    private var upperLimit = 70
    private var symbolUpperLimit = 10

    override fun setDefaultThemeIsLight() = localIsLight

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both extras are read before super.onCreate, so any override the base class calls while
        // creating (theme, tab fragments) sees the intent values and not the defaults.
        localCoin = intent?.getSerializableExtra(CURRENT_COIN) as IMarketData?
        localIsLight = intent?.getBooleanExtra(CURRENT_LIGHT, localIsLight) ?: localIsLight
        super.onCreate(savedInstanceState)
        updatePageRightTitleText()
        val localCoinFromActivity = localCoin
        // Without a coin the screen shows an error toast and closes; the return keeps the
        // presenter requests below from running.
        if (localCoinFromActivity == null) {
            showFailToastMsg(getString(R.string.error))
            finishIt()
            return
        }
        mvpPresenter?.getAllPriceAlertList(localCoinFromActivity)
        mvpPresenter?.getPriceAlertConfig()

        // Notifies listeners and stores a Hawk flag marking the alert feature as used.
        EventBus.getDefault().post(BicMessage(messageType = MessageType.PRICE_ALERT_USE_CHANGE))
        Hawk.put("futures_more_alert_is_used", true)

        // After entering, jump to the spot market or contract market page according to the currency pair
        when (localCoinFromActivity) {
            is HomeCoin -> {
                select(0)
            }
            is FuturesDataWrapper -> {
                select(1)
            }
        }


    }

    /**
     * Inflates the bottom bar and keeps its views in fields so that edit mode and selection
     * changes can update them later.
     */
    override fun getBottomView(): View {
        val localBottomView = LayoutInflater.from(this).inflate(R.layout.layout_price_alert_bottom, null)
        tvAdd = localBottomView.findViewById(R.id.tv_add_btn)
        llDelete = localBottomView.findViewById(R.id.ll_delete)
        ivSelectAll = localBottomView.findViewById(R.id.iv_select_all)
        tvSelectAll = localBottomView.findViewById(R.id.tv_select_all)
        tvDelete = localBottomView.findViewById(R.id.tv_delete)
        tvSelectAll?.setTextColor(ContextCompat.getColor(this, if (localIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark))

        tvAdd?.setOnClickListener {
            showPriceAlert(null)
        }

        // Deletes every selected alert in the visible tab; if no tab fragment is current, an empty
        // list is sent.
        tvDelete?.setOnClickListener {
            val localCurrentFragment = currentFragment
            val localAllChildSelected = localCurrentFragment?.getAllChildSelected() ?: arrayListOf()
            mvpPresenter?.sendDeleteRequest(localAllChildSelected)
        }

        // Tapping the select-all row toggles the selection in the current tab, then redraws the
        // checkbox and the delete count.
        llDelete?.setOnClickListener {
            currentFragment?.onSelectAllClick()
            updateBottomSelectAllIcon()
        }

        updateAddBtnUI(true)
        return localBottomView
    }

    private fun updateAddBtnUI(enable: Boolean) {
        BgColorUtil.updateSubmitUI2(this, tvAdd, enable, localIsLight)
    }

    /**
     * Page 0 maps to spotFragment and page 1 to futuresFragment, matching the order in
     * getContentInfoList; any other position gives null.
     */
    private val currentFragment
        get() = when (getCurrentPagePos()) {
            0 -> spotFragment
            1 -> futuresFragment
            else -> null
        }

    override fun onDestroy() {
        alertDialog?.release()
        super.onDestroy()
    }

    /**
     * A non-null data opens the dialog to edit that alert; null opens it to add an alert for
     * localCoin.
     */
    private fun showPriceAlert(data: PriceAlertItemData?) {
        // check is true only when this call creates the dialog, so reloadTheme runs once, after
        // the first show.
        val check = alertDialog == null
        if (alertDialog == null) {
            alertDialog = AlertDialog(this, localIsLight, object : AlertDialog.PriceAlertListener {
                override val showFragmentManager get() = supportFragmentManager

                override fun showLoading(show: Boolean) {
                    this@ManagePriceAlertActivity.showLoading(show)
                }

                override fun runOnUI(runnable: Runnable) {
                    runOnUiThread(runnable)
                }

                override fun onAddSuccess() {
                    mvpPresenter?.getAllPriceAlertList(localCoin!!)
                    changeData = true
                }

                // Returns an empty string when the add is allowed, otherwise the first limit
                // reached, with the per-symbol limit checked before the total. Example: with
                // symbolUpperLimit 10, a symbol that already has 10 alerts in its tab gets the
                // symbol message even if the total is under 70. A null type or an empty symbol
                // skips both checks.
                override fun getError(localCoinType: CoinType?, localSymbol: String?): String {
                    if (localCoinType != null && !TextUtils.isEmpty(localSymbol)) {
                        if (getPriceAlert(localCoinType, localSymbol!!) >= symbolUpperLimit) {
                            return getString(R.string.key_market_pricealert_symbol_limit, symbolUpperLimit.toString())
                        }

                        if (getAllPriceAlertSize() >= upperLimit) {
                            return getString(R.string.key_market_pricealert_alltradeing_limit, upperLimit.toString())
                        }
                    }
                    return ""
                }

                override fun onDelete(alertId: PriceAlertItemData) {
                    mvpPresenter?.sendDeleteRequest(mutableListOf(alertId))
                }

                override fun onModify(
                    deleteAlert: PriceAlertItemData,
                    localCoinType: CoinType,
                    localSymbol: String,
                    localPriceAlertType: PriceAlertType,
                    localFrequencyType: PriceAlertFrequency,
                    price: String
                ) {
                    // The change is sent by alert id with the new type, frequency and price.
                    mvpPresenter?.changeAlert(deleteAlert.id, localPriceAlertType, localFrequencyType, price)
                }

                // The add button stays disabled while the dialog is showing.
                override fun dialogShow(show: Boolean) {
                    updateAddBtnUI(!show)
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            })
        }
        if (data != null) {
            alertDialog?.show(data)
        } else {
            val localCoinFromActivity = localCoin
            if (localCoinFromActivity != null) {
                alertDialog?.show(localCoinFromActivity)
            } else {
                showFailToastMsg(getString(R.string.error))
            }
        }
        if (check) {
            alertDialog?.reloadTheme(localIsLight)
        }
    }


    override fun setTopVisible(): Boolean {
        return true
    }

    /**
     * Flips edit mode and redraws both adapters so that their items pick up the new flag through
     * getCurIsEdit.
     */
    override fun rightTextClick() {
        super.rightTextClick()
        currentIsEdit = !currentIsEdit
        spotFragment?.adapter?.notifyDataSetChanged()
        futuresFragment?.adapter?.notifyDataSetChanged()
        updatePageRightTitleText()
    }

    /**
     * The right title reads done in edit mode and manage otherwise; edit mode shows the delete row
     * in place of the add button.
     */
    private fun updatePageRightTitleText() {
        getBicTitle()?.setTitleRightTest(getString(if (currentIsEdit) R.string.key_market_done else R.string.key_market_manage))
        getBicTitle()?.setRightTextColor(ContextCompat.getColor(this, R.color.bic_color))

        if (currentIsEdit) {
            llDelete?.visibility = View.VISIBLE
            tvAdd?.visibility = View.GONE
            updateBottomSelectAllIcon()
        } else {
            llDelete?.visibility = View.GONE
            tvAdd?.visibility = View.VISIBLE
        }
    }

    /**
     * The order of adding sets the page indexes: spot is 0 and futures is 1, which currentFragment
     * and onCreate's select calls depend on.
     */
    override fun getContentInfoList(): MutableList<FragmentTabData> {
        val localContentInfoList = mutableListOf<FragmentTabData>()

        spotFragment = createFragment(true)
        localContentInfoList.add(FragmentTabData(spotFragment!!, getString(R.string.key_market_spot)))

        futuresFragment = createFragment(false)
        localContentInfoList.add(FragmentTabData(futuresFragment!!, getString(R.string.key_futures_futures)))
        return localContentInfoList
    }

    /**
     * Outside edit mode nothing changes; inside it the delete bar is refreshed for the newly shown
     * tab.
     */
    override fun onPageSelect(isTap: Boolean) {
        if (!currentIsEdit) {
            return
        }
        updateBottomSelectAllIcon()
    }

    /**
     * Each fragment gets the coin, a flag for spot or futures, and the theme as arguments, and
     * reports back through the listener below.
     */
    private fun createFragment(isSpot: Boolean): PriceAlertManagerFragment {
        val result = PriceAlertManagerFragment()
        val data = Bundle().apply {
            putSerializable("coin_symbol", localCoin as Serializable?)
            putBoolean("fragment_type", isSpot)
            putBoolean("theme_light", localIsLight)
        }

        result.arguments = data
        result.setPriceAlertListener(object : PriceAlertManagerFragment.PriceAlertManagerListener {
            override fun getCurIsEdit(): Boolean {
                return currentIsEdit
            }

            override fun checkoutSelectAll() {
                updateBottomSelectAllIcon()
            }

            override fun onItemDetail(data: PriceAlertItemData) {
                showPriceAlert(data)
            }

            override fun needChangeStatus(id: Int, priceStatus: Int) {
                mvpPresenter?.changeStatus(id, priceStatus)
            }
        })
        return result
    }

    override fun getPageTitle() = getString(R.string.key_market_all_alerts)

    /**
     * Select-all shows as checked only when the current tab has at least one alert and all of them
     * are selected, so an empty tab stays unchecked.
     */
    private fun updateBottomSelectAllIcon() {
        if (!currentIsEdit) {
            return
        }
        val select = (currentFragment?.listBaseData?.sumBy {
            it.list.size
        } ?: 0) > 0 && (currentFragment?.getAllChildIsSelect() ?: false)
        ivSelectAll?.setImageResource(if (select) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal)

        val selectSize = currentFragment?.getAllChildSelected()?.size ?: 0
        tvDelete?.text = StringUtil.getInstance().plus(getString(R.string.key_personal_delete), StringUtil.getInstance().addParenthesis(selectSize.toString()))

        // With 3 selected the label reads delete plus the parenthesised count and the button is
        // enabled; with 0 it shows the bare label and is disabled.
        val localIsSelect = selectSize > 0
        tvDelete?.text =
            StringUtil.getInstance().plus(getString(R.string.key_personal_delete), if (localIsSelect) StringUtil.getInstance().addParenthesis(selectSize.toString()) else "")
        BgColorUtil.updateSubmitUI2(this, tvDelete, localIsSelect, localIsLight)
        tvDelete?.isEnabled = localIsSelect

    }

    /**
     * 由接口回调
     */
    override fun allPriceAlert(it: List<AlertQueryData>) {
        // Groups are sorted by biz_type; groups of any type other than Spot or Futures are
        // dropped.
        val tempSpot = mutableListOf<PriceAlertData>()
        val tempFutures = mutableListOf<PriceAlertData>()
        for (value in it) {
            when (CoinType.getTypeByValue(value.biz_type)) {
                CoinType.Spot -> {
                    tempSpot.addAll(value.list)
                }
                CoinType.Futures -> {
                    tempFutures.addAll(value.list)
                }
                else -> {}
            }
        }

        // Each tab's data is replaced as a whole, and then the select-all state is refreshed
        // against the new lists.
        spotFragment?.resetData2(tempSpot)
        futuresFragment?.resetData2(tempFutures)

        updateBottomSelectAllIcon()
    }

    /**
     * Cancel the alarm callback success interface
     */
    override fun onDeleteSuccess() {
        changeData = true
        alertDialog?.dismiss()
        updateBottomSelectAllIcon()
        // localCoin is non-null here, because onCreate closes the screen when it is null.
        mvpPresenter?.getAllPriceAlertList(localCoin!!)
    }

    override fun onChangeStatusSuccess() {
        changeData = true
        alertDialog?.dismiss()
        showSuccessToastMsg(getString(R.string.key_common_success))
        mvpPresenter?.getAllPriceAlertList(localCoin!!)
    }

    /**
     * Limits from the presenter's config replace the defaults that getError checks against.
     */
    override fun onConfig(upperLimit: Int, symbolUpperLimit: Int) {
        this.upperLimit = upperLimit
        this.symbolUpperLimit = symbolUpperLimit
    }

    /**
     * Sums the alerts of every group in the matching tab whose symbol equals the given one; any
     * type other than Spot counts in the futures tab. Example: two BTC groups holding 3 and 2
     * alerts give 5.
     */
    private fun getPriceAlert(coinType: CoinType, symbol: String): Int {
        var result = 0
        if (TextUtils.isEmpty(symbol)) {
            return result
        }
        val ft = if (coinType == CoinType.Spot) spotFragment else futuresFragment
        ft?.listBaseData?.filter {
            it.symbol == symbol
        }?.forEach { data ->
            result += data.list.size
        }
        return result
    }

    /**
     * Total alerts across both tabs, checked against upperLimit.
     */
    private fun getAllPriceAlertSize(): Int {
        var result = 0

        spotFragment?.listBaseData?.forEach {
            result += it.list.size
        }
        futuresFragment?.listBaseData?.forEach {
            result += it.list.size
        }

        return result
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
