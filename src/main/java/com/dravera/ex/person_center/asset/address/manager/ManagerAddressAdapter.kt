/*
 * Binds withdrawal address records to the rows of a RecyclerView list through
 * BaseRecyclerViewAdapter. setItemLayout picks the row layout. onSetViewHolder builds a ViewHolder
 * that looks up its views and colors the fixed labels once. setItemData fills each row on every
 * bind. Theme colors are resolved once when the adapter is built and handed to each holder. Two
 * strings from the record set a row's look: a non-empty newAddressLock() result dims the row and
 * shows the lock banner, and a non-empty freeSecret() result shows the tv_no_verified badge.
 */
package com.dravera.ex.person_center.asset.address.manager

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.bean.AddressBean
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

/**
 * The three color defaults are resolved once at construction from isLightTheme, and callers may
 * pass explicit color ints instead. textColor and labColor are read through App.getContext(),
 * while lineColor uses managerContext.
 */
class ManagerAddressAdapter constructor(
    private val managerContext: Context,
    list: MutableList<AddressBean.AddressDetail>,
    isLightTheme: Boolean,
    private val textColor: Int = ContextCompat.getColor(
        App.getContext(),
        if (isLightTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark
    ),
    private val labColor: Int = ContextCompat.getColor(
        App.getContext(),
        if (isLightTheme) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
    ),
    private val lineColor: Int = ContextCompat.getColor(
        managerContext,
        if (isLightTheme) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
    )
) : BaseRecyclerViewAdapter<AddressBean.AddressDetail, ManagerAddressAdapter.ViewHolder>(
    managerContext,
    list,
    isLightTheme
) {


    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_manager_address
    }

    /**
     * Holders are reused, so every view whose state differs between records is set again on each
     * call; otherwise the visibility and colors of one record would carry over to the next.
     */
    override fun setItemData(holder: ViewHolder, data: AddressBean.AddressDetail, position: Int) {
        // The check icon follows data.checked. When the row is unchecked, the icon variant comes
        // from App.getApp().isLight rather than from the constructor's isLightTheme.
        holder.ivCheck?.let {
            val iconCheckboxRoundSelect: Int =
                if (data.checked) R.mipmap.icon_checkbox_round_select else
                    if (App.getApp().isLight) R.mipmap.icon_checkbox_round_normal_light else R.mipmap.icon_checkbox_round_normal_dark
            it.setImageResource(iconCheckboxRoundSelect)
        }
        holder.tvAddress?.text = data.n_address
        // TextUtils.isEmpty is true for both null and "", so a remark of "" with name "Main" shows
        // "Main".
        holder.tvLabel?.text =
            if (TextUtils.isEmpty(data.remark)) data.name else data.remark
        holder.tvSymbol?.text = data.asset_origin
        holder.tvNetwork?.text = data.asset_network_name
        // The memo and both of its flag labels start hidden and are shown again only for a
        // non-empty memo. This keeps a recycled row from showing another record's memo.
        holder.tvMemoFlag?.visibility = View.GONE
        holder.tvMemoFlags?.visibility = View.GONE
        holder.tvMemo?.visibility = View.GONE

        if (!TextUtils.isEmpty(data.memo)) {
            holder.tvMemo?.text = data.memo
            holder.tvMemoFlag?.visibility = View.VISIBLE
            holder.tvMemoFlags?.visibility = View.VISIBLE
            holder.tvMemo?.visibility = View.VISIBLE
        }
        // An empty or null s means the address is not locked. s sets the network tag background,
        // the text colors, the lock banner and, further down, the badge color.
        val s = data.newAddressLock()
        var itemBg: Int
        var itemTextColor = textColor
        var textColorRes = R.color.bic_color
        // The lock banner is hidden first and made visible only in the locked branch.
        holder.llLock?.visibility = View.GONE
        if (TextUtils.isEmpty(s)) {
            itemBg =
                if (curThemeIsLight) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark
        } else {
            // Locked address: dimmed colors and the time until withdrawal is allowed again
            itemBg =
                if (curThemeIsLight) R.color.bic_btn_disable_bg_color_light02 else R.color.bic_btn_disable_bg_color_dark02
            itemTextColor = labColor
            textColorRes = R.color.bic_03_color
            holder.llLock?.visibility = View.VISIBLE
            holder.tvLockTime?.text =
                managerContext.getString(R.string.key_assets_withdrawal_disabled_until, s)
            holder.ivLock?.setImageResource(if (curThemeIsLight) R.mipmap.icon_address_lock_light else R.mipmap.icon_address_lock_dark)
            // The lock banner gets a fill of lineColor with 6dp rounded corners.
            ShapeUtil.getInstance().setFillViewRadio2(
                managerContext,
                holder.llLock,
                lineColor,
                ScreenUtil.dip2px(managerContext, 6f)

            )

        }
        // In both branches the network tag gets a 4dp rounded fill of itemBg. Its text color is
        // resolved here from textColorRes. The other texts take itemTextColor, which is textColor
        // when unlocked and labColor when locked.
        ShapeUtil.getInstance()
            .setFillViewRadio(
                managerContext,
                holder.tvNetwork,
                itemBg,
                ScreenUtil.dip2px(managerContext, 4f)

            )
        holder.tvNetwork?.setTextColor(ContextCompat.getColor(managerContext, textColorRes))
        holder.tvSymbol?.setTextColor(itemTextColor)

        holder.tvLabel?.setTextColor(itemTextColor)

        holder.tvAddress?.setTextColor(itemTextColor)

        holder.tvMemo?.setTextColor(itemTextColor)
        // An empty sequence1 hides the badge. Otherwise the badge shows that text, and both its
        // fill and its text color come from col: ups_main for an unlocked row and c_green_2 for a
        // locked one.
        val sequence1 = data.freeSecret(managerContext)
        if (TextUtils.isEmpty(sequence1)) {
            holder.tvNoVerified?.visibility = View.GONE
        } else {
            holder.tvNoVerified?.visibility = View.VISIBLE
            val col =
                if (TextUtils.isEmpty(s)) com.ice.work.lib.R.color.ups_main else com.dravera.klinelib.R.color.c_green_2

            ShapeUtil.getInstance()
                .setFillViewRadio(
                    managerContext,
                    holder.tvNoVerified,
                    null,
                    col,
                    ScreenUtil.dip2px(managerContext, 4f)

                )
            holder.tvNoVerified?.text = sequence1
            holder.tvNoVerified?.setTextColor(managerContext.let { ContextCompat.getColor(it, col) })

        }

    }

    /**
     * Passes the adapter's resolved colors so the holder can paint its fixed labels once, at
     * creation.
     */
    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view, textColor, labColor, lineColor)
    }

    /**
     * Looks up every row view once. The private fields (the bottom line and the address and label
     * flags) are colored only in init and never touched per bind. Every view is used through ?.,
     * so a layout without one of these ids simply skips that view.
     */
    class ViewHolder(view: View, textColor: Int, labColor: Int, val btLineColor: Int) :
        BaseViewHolder(view) {
        val ivCheck = view.findViewById<ImageView>(R.id.iv_check)
        val tvSymbol = view.findViewById<TextView>(R.id.tv_symbol)
        val tvNetwork = view.findViewById<TextView>(R.id.tv_network)
        val tvAddress = view.findViewById<TextView>(R.id.tv_address)
        val tvLabel = view.findViewById<TextView>(R.id.tv_label)
        val tvMemo = view.findViewById<TextView>(R.id.tv_memo)
        val tvNoVerified = view.findViewById<TextView>(R.id.tv_no_verified)
        private val vBottomLine = view.findViewById<View>(R.id.v_bottom_line)
        private val tvAddressFlag = view.findViewById<TextView>(R.id.tv_address_flag)
        private val tvLabelFlag = view.findViewById<TextView>(R.id.tv_label_flag)
        val tvMemoFlag = view.findViewById<TextView>(R.id.tv_memo_flag)
        private val tvAddressFlags = view.findViewById<TextView>(R.id.tv_address_flag_s)
        private val tvLabelFlags = view.findViewById<TextView>(R.id.tv_label_flag_s)
        val tvMemoFlags = view.findViewById<TextView>(R.id.tv_memo_flag_s)
        val llLock = view.findViewById<LinearLayout>(R.id.ll_lock)
        val ivLock = view.findViewById<ImageView>(R.id.iv_lock)
        val tvLockTime = view.findViewById<TextView>(R.id.tv_lock_time)


        /**
         * None of these colors depend on the record, so they are set at creation and not in
         * setItemData.
         */
        init {
            this.tvAddressFlag?.setTextColor(labColor)
            this.tvLabelFlag?.setTextColor(labColor)
            this.tvMemoFlag?.setTextColor(labColor)
            this.tvAddressFlags?.setTextColor(labColor)
            this.tvLabelFlags?.setTextColor(labColor)
            this.tvMemoFlags?.setTextColor(labColor)
            this.vBottomLine?.setBackgroundColor(btLineColor)
            tvLockTime?.setTextColor(textColor)

        }

    }
}
