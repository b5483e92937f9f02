/*
 * Shows a futures position's partial take-profit/stop-loss orders as a list, with a header that
 * counts TP and SL orders and offers "cancel all", and a bottom add button. All data comes from
 * the host through TpSlPartialListListener. updateTpList pulls the host's partial orders, sorts
 * them newest first, refreshes the adapter and writes the header counts. Add and edit both work
 * out the remaining TP and SL quantities from the position and open showSetTpSlDialog. That method
 * keeps at most one setting dialog, held weakly, and forwards every dialog callback back to the
 * host listener.
 */
package com.dravera.ex.newfutures.tp_sl.partial.list

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.list.positions.PositionChangeType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.TpSlAdapter
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.select.FuturesSettingTpAndSlDialog2
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ShapeUtil
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * List fragment whose MVP presenter handles bulk deletion and reports back through
 * onCancelAllSuccess.
 */
@CreatePresenter(TpSlPartialListPresenter::class)
class TpSlPartialListFragment : NewBaseListFragment<ITpSlPartialView, TpSlPartialListPresenter, OpenOrderTpSlData, TpSlAdapter.ViewHolder, TpSlAdapter, TpSlPartialListFragment.TpSlPartialListListener>(), ITpSlPartialView {

    /**
     * Set in getListAdapter; updateTpList uses it to redraw after replacing listBaseData.
     */
    private var partialAdapter: TpSlAdapter? = null
    private var addBtn: TextView? = null

    /**
     * Header views stay null until getHeaderView runs inside getListAdapter, so the null-safe
     * writes in updateTpList and reloadTheme do nothing before then.
     */
    private var tvTopTpCount: TextView? = null
    private var tvTopSlCount: TextView? = null
    private var tvTopCancelAll: TextView? = null
    private var vTopLine: View? = null
    /**
     * Built lazily on the first cancel-all tap and reused after that.
     */
    private var cancelAllDialog: BicDialog? = null
    /**
     * Weak reference to the single open setting dialog; every use goes through get(), so a dialog
     * that has been collected turns each forwarding call into a no-op.
     */
    private var settingTpAndSlDialog: WeakReference<FuturesSettingTpAndSlDialog2>? = null

    /**
     * A side whose remaining quantity is not positive is passed as 0.0, so a negative remainder
     * never reaches the dialog; for example (1.5, -0.5) opens the dialog with (1.5, 0.0), and two
     * non-positive sides show the limit-reached toast.
     */
    fun onAddClick() {
        val positionInfo = getListener()?.getPositionInfo()
        if (positionInfo == null) {
            showFailToastMsg(R.string.error)
            return
        }
        val (leftTpPositionCount, leftSlPositionCount) = positionInfo.getPartialLeftCount()
        if (leftTpPositionCount > 0 && leftSlPositionCount > 0) {
            showSetTpSlDialog(null, leftTpPositionCount to leftSlPositionCount)
        } else if (leftSlPositionCount > 0) {
            showSetTpSlDialog(null, 0.0 to leftSlPositionCount)
        } else if (leftTpPositionCount > 0) {
            showSetTpSlDialog(null, leftTpPositionCount to 0.0)
        } else {
            showFailToastMsg(getString(R.string.key_futures_tpsl_limit_reached))
        }
    }

    /**
     * A null order opens the dialog to create a new partial order; a non-null one edits it, capped
     * by leftCount as (TP, SL) remaining quantities. It needs both the position and the current
     * coin, or it shows an error toast.
     */
    private fun showSetTpSlDialog(order: OpenOrderTpSlData?, leftCount: Pair<Double, Double>) {
        val position = getListener()?.getPositionInfo()
        val coin: FuturesDataWrapper? = getListener()?.curCoin()
        if (position == null || coin == null) {
            showFailToastMsg(R.string.error)
            return
        }
        // 先关闭之前打开的弹窗，只保留一个
        settingTpAndSlDialog?.let {
            it.get()?.dismiss()
            settingTpAndSlDialog = null
        }

        // Every callback passes straight through to the host listener and yields null or does
        // nothing once the fragment has no listener.
        FuturesSettingTpAndSlDialog2().also {
            it.setSetTpAndSlListener(object : FuturesSettingTpAndSlDialog2.FuturesTpSlPositionListener {
                override fun getRunnable(function: Runnable) {
                    getListener()?.getRunnable(function)
                }

                override fun showBicDialog(titleRes: Int, contentRes: Int) {
                    getListener()?.showBicDialog(titleRes, contentRes)
                }

                override fun getNumType() = getListener()?.getNumType()

                override fun getCurrentPositionIsExist(data: PositionShowData): Boolean? {
                    return getListener()?.getCurrentPositionIsExist(data)
                }

                override fun currentOrderIsExist(data: OpenOrderTpSlData): Boolean? {
                    return getListener()?.currentOrderIsExist(data)
                }

                override fun showToast(isSuccessFul: Boolean, stringRes: String) {
                    getListener()?.showToast(isSuccessFul, stringRes)
                }

                override fun showLoading(show: Boolean) {
                    getListener()?.showLoading(show)
                }

                override fun currentPageIsLight() = getListener()?.pageIsLight()

                override fun getFuturesCouponAvailable() = getListener()?.getCouponAvailable()
            })
            // The reference is stored before show so that onPositionChange and checkDismiss can
            // already reach this dialog.
            settingTpAndSlDialog = WeakReference(it)
        }.also {
            settingTpAndSlDialog?.get()?.show(requireActivity().supportFragmentManager, "PartialPositionList", position, coin, order, VolType.Partial, false, leftCount)
        }
    }

    /**
     * Rebuilds the list from the host each time; if there is no listener the host list is replaced
     * by an empty one, which clears the display and zeroes both counts.
     */
    fun updateTpList() {
        listBaseData.clear()
        // When the cast succeeds, the sort below reorders the host's own list in place, not a
        // copy.
        val orderList = (getListener()?.getPartialOrderList() as? MutableList<OpenOrderTpSlData>)
                ?: ArrayList<OpenOrderTpSlData>()
        if (orderList.size > 1) {
            // Newest updateTime first.
            orderList.sortByDescending { it.updateTime }
        }
        listBaseData.addAll(orderList)
        partialAdapter?.notifyDataSetChanged()
        var tpCount = 0
        var slCount = 0

        // An order with both configs counts toward both totals; for example [TP only, TP+SL] gives
        // TP 2 and SL 1.
        orderList.forEach {
            if (it.tpConfig != null) {
                tpCount++
            }
            if (it.slConfig != null) {
                slCount++
            }
        }
        tvTopTpCount?.text = tpCount.toString()
        tvTopSlCount?.text = slCount.toString()
    }

    /**
     * Falls back to the app-wide theme when the host does not report one. Building the adapter
     * also creates the header, which is what wires up the header count fields.
     */
    override fun getListAdapter(): TpSlAdapter =
            TpSlAdapter(requireContext(), getListener()?.pageIsLight() ?: App.getApp().isLight, listBaseData, object : TpSlAdapter.TpSlListener {
                override fun showUnit(): NumType? = getListener()?.getNumType()
                override fun getFutureCoin(): FuturesDataWrapper? = getListener()?.curCoin()

                // The success callback is empty; any refresh after a single delete is left to the
                // host.
                override fun onDelete(data: OpenOrderTpSlData) {
                    getListener()?.needDeleteOrder(data, object : FuturesSettingTpAndSlDialog2.DeleteOrderListener {
                        override fun onDeleteSuccess() {
                        }
                    })
                }

                override fun onEdit(data: OpenOrderTpSlData) {
                    // Only Partial orders can be edited here; any other volume type gets an error
                    // toast.
                    when (data.volType_2) {
                        VolType.Partial -> {
                            val position = getListener()?.getPositionInfo()
                            if (position == null) {
                                showFailToastMsg(R.string.error)
                                return
                            }
                            // The remaining quantities are computed with the edited order passed
                            // in, and editing is allowed while either side is still positive.
                            val (leftTpPositionCount, leftSlPositionCount) = position.getPartialLeftCount(data)
                            position.getPartialHasLeft(data)
                            if (leftTpPositionCount <= 0 && leftSlPositionCount <= 0) {
                                showFailToastMsg(R.string.key_futures_tpsl_limit_reached)
                            } else {
                                showSetTpSlDialog(data, leftTpPositionCount to leftSlPositionCount)
                            }
                        }
                        else -> showFailToastMsg(R.string.error)
                    }
                }
            }).also {
                it.setHeaderView(getHeaderView())
                partialAdapter = it
            }


    /**
     * Order matters: the bottom button is added, then the list and counts are filled, then the
     * header is themed for the current page theme.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        addBottomView(getBottomView())
        updateTpList()
        reloadTheme(getListener()?.pageIsLight() ?: App.getApp().isLight)
        return v
    }

    override fun isMvpEnabled(): Boolean = true

    /**
     * Builds the add button with a 36dp height and 16dp margins on all sides, and keeps it in
     * addBtn.
     */
    private fun getBottomView(): View {
        addBtn = MeetTextView(requireContext()).also { it.setText(R.string.key_futures_add) }
        addBtn?.gravity = Gravity.CENTER
        val padding = ScreenUtil.dpToPx(requireContext(), 16f)
        val height = ScreenUtil.dpToPx(requireContext(), 36f)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        lp.setMargins(padding, padding, padding, padding)
        addBtn?.layoutParams = lp
        addBtn?.setOnClickListener {
            onAddClick()
        }
        BgColorUtil.INSTANCE_2.updateSubmitUI2(requireContext(), addBtn, true, getListener()?.pageIsLight() ?: App.getApp().isLight)
        return addBtn!!
    }

    /**
     * Inflated without a parent; the adapter attaches it as the header row.
     */
    private fun getHeaderView(): View {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.layout_position_tp_sl_header, null)
        tvTopTpCount = v.findViewById(R.id.tv_tp)
        tvTopSlCount = v.findViewById(R.id.tv_sl)
        tvTopCancelAll = v.findViewById(R.id.tv_tp_sl_partial_cancel_all)
        vTopLine = v.findViewById(R.id.v_top_line)
        tvTopCancelAll?.setOnClickListener {
            showCancelAllOrder()
        }
        return v
    }

    /**
     * Sends the ids of every order currently shown in a single presenter call. The confirm dialog
     * stays open until onCancelAllSuccess closes it.
     */
    private fun cancelAllOrder() {
        if (listBaseData.isEmpty()) {
            showFailToastMsg(R.string.error)
            return
        }
        val orderList = listBaseData.map { it.id }
        mvpPresenter?.deleteAllTpSLOrders(orderList)
    }

    private fun showCancelAllOrder() {
        // The listener is attached only once, when the dialog is first created.
        if (cancelAllDialog == null) {
            cancelAllDialog = BicDialog(requireContext()).also {
                it.setDialogIconRes(R.mipmap.icon_dialog_cancel)
                it.setDialogTitle(getString(R.string.key_spot_open_orders_cancel_all))
                it.setDialogContent(getString(R.string.key_futures_confirm_cancel_tpsl_orders))
                it.setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                it.setListener(object : BaseBicDialog.BicDialogListener {
                    // Confirm does not close the dialog itself; on success the presenter path
                    // closes it through onCancelAllSuccess.
                    override fun onDialogConfirm(any: Any?) {
                        cancelAllOrder()
                    }

                    override fun onDialogCancel() {
                        it.disMiss()
                    }
                })
                it.setOperationStr(getString(R.string.key_common_cancel), getString(R.string.key_common_confirm))
            }
        }
        cancelAllDialog?.show()
    }

    /**
     * 根据明暗主题刷新头部样式
     */
    fun reloadTheme(isLight: Boolean) {
        // Only the header divider and the cancel-all button are restyled; the button gets a filled
        // background with a 4dp corner radius.
        vTopLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_new_input_bg_color_light_02 else R.color.bic_new_input_bg_color_dark_02))

        val fillViewColor = ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark)

        ShapeUtil.getInstance().setFillViewRadio2(requireContext(), tvTopCancelAll, fillViewColor, com.valdanix.meet.util.ScreenUtil.dip2px(context, 4f))

        tvTopCancelAll?.setTextColor(ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark))
    }

    /**
     * Dialogs are closed while the view still exists; clearing the weak reference means the later
     * onDestroy call finds nothing to dismiss.
     */
    override fun onDestroyView() {
        settingTpAndSlDialog?.let {
            it.get()?.dismiss()
            settingTpAndSlDialog = null
        }
        dismissCancelAllDialog()
        super.onDestroyView()
    }

    /**
     * Passes position changes to the open setting dialog, if there is one.
     */
    fun onPositionChange(changeType: PositionChangeType) {
        settingTpAndSlDialog?.get()?.onPositionChange(changeType)
    }

    /**
     * Dismisses a setting dialog that is still referenced if onDestroyView did not already clear
     * it.
     */
    override fun onDestroy() {
        settingTpAndSlDialog?.get()?.dismiss()
        super.onDestroy()
    }

    /**
     * Forwards the host's request so the open setting dialog can decide whether to close.
     */
    fun checkDismiss() {
        settingTpAndSlDialog?.get()?.checkDismiss()
    }

    /**
     * Closes the cancel-all dialog only if it was created and is showing, so calling it twice or
     * before first use does nothing.
     */
    private fun dismissCancelAllDialog() {
        if (cancelAllDialog != null) {
            if (cancelAllDialog!!.isShowing) {
                cancelAllDialog!!.disMiss()
            }
        }
    }

    /**
     * Called by the presenter after the bulk delete succeeds; the list itself is not refreshed
     * here.
     */
    override fun onCancelAllSuccess() {
        dismissCancelAllDialog()
    }

    /**
     * Host contract: it supplies the position, coin, orders and theme, and carries out deletes,
     * toasts and loading for both the list and the setting dialog.
     */
    interface TpSlPartialListListener : NewBaseListFragment.FragmentListener {
        fun needDeleteOrder(order: OpenOrderTpSlData, deleteListener: FuturesSettingTpAndSlDialog2.DeleteOrderListener)
        fun getNumType(): NumType?

        fun getPartialOrderList(): List<OpenOrderTpSlData>

        fun getPositionInfo(): PositionShowData?
        fun getRunnable(function: Runnable)
        fun showBicDialog(titleRes: Int, contentRes: Int)
        fun curCoin(): FuturesDataWrapper?
        fun getCurrentPositionIsExist(data: PositionShowData): Boolean?
        fun currentOrderIsExist(data: OpenOrderTpSlData): Boolean?
        fun showToast(isSuccessFul: Boolean, stringRes: String)
        fun showLoading(show: Boolean)
        fun pageIsLight(): Boolean?
        fun getCouponAvailable(): Double?
    }
}
