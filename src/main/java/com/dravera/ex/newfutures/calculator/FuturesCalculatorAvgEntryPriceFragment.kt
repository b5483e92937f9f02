/*
 * Average-entry-price calculator that reuses the base futures calculator screen and hides its max
 * size, leverage, trade type and slider controls. The user builds a list of up to 10 position
 * rows, each with its own price and quantity input; rows are inflated into llPositionContainer and
 * tracked in positionViews in display order. Adding or removing a row renumbers every title,
 * toggles the delete icons and refreshes the add bar and calculate button. The overridden
 * readiness check and calculation walk the same rows, converting each price and quantity with
 * getContValue, and a symbol change clears every row and leaves one fresh empty row.
 */
package com.dravera.ex.newfutures.calculator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.view.bic.input.float_input.UnitFloatInputView
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * 平均开仓价计算器
 */
class FuturesCalculatorAvgEntryPriceFragment : BaseFuturesCalculatorFragment() {

    /**
     * Bound in onCreateView and null until then, so every use goes through a safe call.
     */
    private var llPositionFlag: LinearLayout? = null
    private var ivPositionFlag: ImageView? = null
    private var tvPositionFlag: TextView? = null
    private var tvAvgEntrustPriceFlag: TextView? = null
    private var tvAvgEntrustPrice: TextView? = null

    /**
     * 存持仓view的容器
     */
    private var llPositionContainer: LinearLayout? = null

    /**
     * 已添加的持仓view列表
     */
    private val positionViews = mutableListOf<View>()

    /**
     * Scrolled after a row is added so the new row comes into view.
     */
    private var svParent: ScrollView? = null

    private var selfListener: AvgListener? = null
    /**
     * Keeps the listener locally and also hands it to the base class through setBaseListener.
     */
    fun setCalculatorAvgListener(listener: AvgListener) {
        selfListener = listener
        setBaseListener(listener)
    }

    override fun getContentId(): Int {
        return R.layout.fragment_futures_calculator_avg
    }

    /**
     * Returns null, so the base class gets no single price view; prices are entered per row
     * instead.
     */
    override fun getPriceView(): Nothing? {
        return null
    }

    /**
     * Only the two result labels are recoloured here; row inputs, titles and delete icons get
     * their theme colours when the row is created in addPositionView.
     */
    override fun reloadTheme() {
        super.reloadTheme()
        val isLight = App.getApp().isLight
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(
                requireContext(),
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            ),
            tvAvgEntrustPrice, tvAvgEntrustPriceFlag
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The signature allows a null view, which is why every lookup below uses a safe call.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        llPositionFlag = view?.findViewById(R.id.ll_add_position)
        ivPositionFlag = view?.findViewById(R.id.iv_add_btn)
        tvPositionFlag = view?.findViewById(R.id.tv_add_position_flag)
        tvAvgEntrustPriceFlag = view?.findViewById(R.id.tv_close_flag)
        tvAvgEntrustPrice = view?.findViewById(R.id.tv_avg_entrust_price)
        llPositionContainer = view?.findViewById(R.id.ll_position_container)
        svParent = view?.findViewById(R.id.sv_parent)
        // The click stays active even at the cap; addPositionView itself refuses an eleventh row
        // and shows a toast.
        llPositionFlag?.setOnClickListener {
            addPositionView()
        }
        // These base controls play no part in an average-price result, so they are hidden.
        tvMaxSizeFlag?.visibility = View.GONE
        tvMaxSize?.visibility = View.GONE
        llLeverage?.visibility = View.GONE
        rgTradeType?.visibility = View.GONE
        csb?.visibility = View.GONE
        return view

    }

    // 动态添加持仓输入框
    private fun addPositionView() {

        // The cap of 10 must match the check in checkAddButtonUI, which greys out the add button at
        // the same count.
        if (positionViews.size >= 10) {
            // Stops before inflating anything, so the list and container keep the same count.
            showFailToastMsg(getString(R.string.key_futures_add_maximum_of_10_positions))
            return
        }
        val isLight = App.getApp().isLight
        // attachToRoot is false, so the row takes its layout params from the container but is only
        // attached by the explicit addView below.
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.item_futures_calculator_avg, llPositionContainer, false)
        // 持仓索引
        val tvTitle = view.findViewById<TextView>(R.id.tv_position_flag)
        // 删除按钮
        val ivDelete = view.findViewById<ImageView>(R.id.iv_delete)

        // 价格输入框
        val etInputItem = view.findViewById<UnitFloatInputView>(R.id.et_item_price)
        // Wrapped in an array only so it can be spread into the vararg unit and limit helper.
        val etInputItem2 = arrayOf(etInputItem)

        // 数量
        val etQtyPrice = view.findViewById<UnitFloatInputView>(R.id.et_qty_price)
        val qtyTip = view.findViewById<TextView>(R.id.tv_qty_tip)

        // 两个输入组件绑定输入监听
        etInputItem.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            // Each row's listeners capture that row's own price, quantity and tip views, so a
            // quantity error is checked against the same row's price; the shared
            // inputChangeListener is also told of every edit.
            override fun onChange(content: String) {
                inputChangeListener.onChange(content)
                updateQtyUIError(etQtyPrice, etInputItem, qtyTip)
            }
        })

        etQtyPrice.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(content: String) {
                inputChangeListener.onChange(content)
                updateQtyUIError(etQtyPrice, etInputItem, qtyTip)
            }
        })

        // 两个组件绑定输入框焦点事件
        etInputItem.setOnInputFocusChangeListener(object :
            MeetBaseFloatEditView.OnInputFocusChange {
            // The hint is reset on both gaining and losing focus; hasFocus is not read.
            override fun onChange(hasFocus: Boolean) {
                resetAvgEntryPriceHint(etInputItem)
            }
        })

        etQtyPrice.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                resetQtyHint(etQtyPrice)
            }
        })

        // 初始化提示语
        resetAvgEntryPriceHint(etInputItem)
        // Sets the hints once up front, since no focus event has happened yet for a new row.
        resetQtyHint(etQtyPrice)
        // 两个输入组件绑定单位
        updatePriceUnitAndLimitUI(*etInputItem2)
        val qtyInputArray = arrayOf(etQtyPrice)
        updateQtyUnitAndLimitUI(*qtyInputArray)

        // 主题设定
        etInputItem.setTheme(isLight)
        etQtyPrice.setTheme(isLight)
        // 持仓索引
        tvTitle.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
        // 删除
        ivDelete.setImageResource(if (isLight) R.mipmap.icon_delete2_light else R.mipmap.icon_delete2_dark)

        // 约定输入键盘的输入
        etInputItem.setInputType(
            MeetInputType.Number
        )
        etQtyPrice.setInputType(MeetInputType.Number)

        // 输入框事件绑定
        // 监听删除
        ivDelete.setOnClickListener { removePositionView(view) }

        // 添加到视图并记录到列表
        llPositionContainer?.addView(view)
        // The row must be in both the container and the list before updatePositionLabels runs, so
        // the count and titles include it.
        positionViews.add(view)

        // Posted so the scroll runs after layout; right after addView the row's bottom has not
        // been measured yet.
        svParent?.post {svParent?.smoothScrollTo(0, view.bottom)}

        updatePositionLabels()
    }

    private fun removePositionView(view: View) {
        // An index of -1 means the row is no longer tracked, for example after resetAll, and the
        // call does nothing.
        val index = positionViews.indexOf(view)
        if (index != -1) {
            llPositionContainer?.removeView(view)
            positionViews.removeAt(index)
            updatePositionLabels()
        }
    }

    /**
     * 更新所有持仓标签和数字
     */
    private fun updatePositionLabels() {
        // 重刷添加持仓UI状态
        checkAddButtonUI()
        // 重刷计算按钮状态
        updateBtnUI()

        // With three rows the second title reads the position label followed by " (2/3)". The
        // delete icon is hidden when one row remains, so the UI cannot remove the last row.
        positionViews.forEachIndexed { index, view ->
            view.findViewById<TextView>(R.id.tv_position_flag).text = StringUtil
                .getInstance().plus(
                    getString(R.string.key_futures_position),
                    " (${index + 1}/${positionViews.size})"
                )
            view.findViewById<View>(R.id.iv_delete).visibility =
                if (positionViews.size <= 1) View.GONE else View.VISIBLE
        }
    }

    /**
     * [R.mipmap.icon_add03]可用
     * [R.mipmap.icon_add04]不可用
     */
    private fun checkAddButtonUI() {
        val image: Int
        val tvTextColor: Int
        val btnColorRes: Int
        // Below 10 rows the add bar uses the active icon and colours; at 10 it switches to grey,
        // matching the cap in addPositionView.
        if (positionViews.size < 10) {
            image = R.mipmap.icon_add03
            tvTextColor = R.color.earn_ad_text_color
            btnColorRes = R.color.earn_ad_text_color02
        } else {
            image = R.mipmap.icon_add04
            tvTextColor = R.color.new_gray
            btnColorRes = R.color.new_gray_01
        }
        ivPositionFlag?.setImageResource(image)
        tvPositionFlag?.setTextColor(
            ContextCompat.getColor(
                requireContext(), tvTextColor
            )
        )
        // Repaints the add bar's rounded background in the chosen colour.
        ShapeUtil.getInstance().setFillViewHalfRadio(requireContext(), llPositionFlag, btnColorRes)
    }

    /**
     * An empty row list returns true here; gotoCalculated then rejects it with an error toast.
     */
    override fun allInputIsReady(): Boolean {
        positionViews.forEach { view ->
            val etInputItem = view.findViewById<UnitFloatInputView>(R.id.et_item_price)
            val etQtyPrice = view.findViewById<UnitFloatInputView>(R.id.et_qty_price)
            val priceVal = etInputItem.getContent().toDoubleOrNull() ?: 0.0
            val qtyVal = etQtyPrice.getContent().toDoubleOrNull() ?: 0.0
            // Unparsable or empty text counts as 0, so a row passes only when its price and its
            // converted quantity are both above zero; the first failing row ends the check.
            if (priceVal <= 0.0 || getContValue(priceVal, qtyVal) <= 0.0) return false
        }
        return true
    }

    /**
     * Quantity-weighted mean: sum of cont times price over sum of cont. For rows at price 100 with
     * cont 2 and price 130 with cont 1, weightedSum is 330, totalQuantity is 3 and the result is
     * 110, shown at the coin's price scale.
     */
    override fun gotoCalculated() {
        val data = getCurrentCoinInfo()
        if (data != null && positionViews.isNotEmpty()) {
            var totalQuantity = 0.0
            var weightedSum = 0.0
            positionViews.forEach { view ->
                val etItemPrice = view.findViewById<UnitFloatInputView>(R.id.et_item_price)
                val etQtyPrice = view.findViewById<UnitFloatInputView>(R.id.et_qty_price)
                val etItemPriceCont = etItemPrice.getContent().toDoubleOrNull() ?: 0.0
                val etQtyPriceCont = etQtyPrice.getContent().toDoubleOrNull() ?: 0.0
                val contSize = getContValue(etItemPriceCont, etQtyPriceCont)
                totalQuantity += contSize
                weightedSum += contSize * etItemPriceCont
            }
            // Guards the division when every row converts to zero quantity.
            if (totalQuantity <= 0) {
                showFailToastMsg(getString(R.string.error))
                return
            }
            setCalculateValue(
                tvAvgEntrustPrice,
                weightedSum / totalQuantity,
                data.coin.priceScale()
            )
        } else {
            // Reached when there is no current coin info or no rows.
            showFailToastMsg(getString(R.string.error))
        }
    }

    override fun onUpdateSymbol() {
        // 结果数字归零
        resetAllView(tvAvgEntrustPrice)
        // 清除所有持仓并重置
        resetAll()
    }

    private fun resetAll() {
        // Inputs are cleared first, then the list and container are emptied together so they never
        // disagree on the row count.
        positionViews.forEach { view ->
            val etInputItem = view.findViewById<UnitFloatInputView>(R.id.et_item_price)
            val etQtyPrice = view.findViewById<UnitFloatInputView>(R.id.et_qty_price)
            etInputItem.setEditTextContent("")
            etQtyPrice.setEditTextContent("")
        }
        positionViews.clear()
        llPositionContainer?.removeAllViews()
        // Leaves exactly one empty row, which addPositionView labels as (1/1) with its delete icon
        // hidden.
        addPositionView()
    }

    /**
     * Adds no members of its own beyond the base calculator listener.
     */
    interface AvgListener : BaseFuturesCalculatorFragment.CalculatorListener
}
