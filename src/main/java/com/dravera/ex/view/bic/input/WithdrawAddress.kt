/*
 * Adds a footer with a scan icon and a select-address icon to a base input view. Taps on them are
 * reported through OnClickFunListener. The footer is built in every constructor. The select icon
 * and the divider keep the visibility the layout gives them until showSelectBtn makes them
 * visible.
 */
package com.dravera.ex.view.bic.input

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.dravera.ex.R
import com.valdanix.meet.edittext.MeetBaseInputView

class WithdrawAddress : MeetBaseInputView {
    private var ivSelectAddress: ImageView? = null
    /**
     * Public and mutable, so callers can also toggle the divider outside showSelectBtn.
     */
    var vLine: View? = null


    interface OnClickFunListener {
        fun clickScan()
        /**
         * Has an empty default body, so listeners that only handle scanning need not implement it.
         */
        fun clickSelect() {}
    }

    fun setListener(listener: OnClickFunListener) {
        this.listener = listener
    }

    /**
     * Both click handlers read this when tapped, so setListener may come after construction; taps
     * before then are ignored.
     */
    private var listener: OnClickFunListener? = null

    constructor(context: Context) : super(context) {
        initAddressView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initAddressView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initAddressView(context)
    }

    private fun initAddressView(context: Context) {
        val otherView = LayoutInflater.from(context).inflate(R.layout.layout_input_withdraw, null)
        addFooterView(otherView)
        ivSelectAddress = otherView.findViewById(R.id.iv_select_address)
        val ivScanAddress = otherView.findViewById<ImageView>(R.id.iv_scan_address)
        vLine = otherView.findViewById(R.id.v_line)

        ivSelectAddress?.setOnClickListener {
            listener?.clickSelect()
        }

        ivScanAddress.setOnClickListener {
            listener?.clickScan()
        }
    }

    fun showSelectBtn() {
        ivSelectAddress?.visibility = View.VISIBLE
        vLine?.visibility = View.VISIBLE
    }

    /**
     * Reports false to the base view's single-line query for this input.
     */
    override fun setEditViewSingleLine(): Boolean {
        return false
    }
}
