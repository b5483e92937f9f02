/*
 * Shows a bottom-sheet dialog where the user picks a withdrawal address. Each row is bound in
 * baseSelectItemData, which fills in the address, memo, label, symbol and network. It uses
 * newAddressLock() to give each row either a usable style or a locked style with a mask and
 * banner. show() loads the list into the base dialog and opens it. It then counts locked entries
 * to add, reuse or remove a TipView header on the current adapter. The footer sends its settings,
 * manage and add taps to SelectAddressListener, and the theme flags choose colors and icons
 * throughout.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.bean.AddressBean
import com.dravera.ex.view.bic.TipView
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.click.ClickSelectBottomDialog
import com.bumptech.glide.Glide
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * Default parameters are evaluated in order, so nameTextColor can read isLightTheme. Both colors
 * are resolved through App.getContext() once, when the dialog is built, and are stored as color
 * ints rather than resource ids.
 */
class SelectAddressDialog(
    private val selfContext: Context,
    private val lis: SelectAddressListener,
    val isLightTheme: Boolean,
    private val nameTextColor: Int = ContextCompat.getColor(
        App.getContext(),
        if (isLightTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark
    ),
    private val addressTextColor: Int = ContextCompat.getColor(App.getContext(), R.color.new_gray)
) :
    ClickSelectBottomDialog<AddressBean.AddressDetail, SelectAddressDialog.SelectViewHolder>(
        selfContext,
        lis
    ) {

    override fun getTitleStr(): String {
        return selfContext.getString(R.string.key_assets_add_withdraw_address_select_address)
    }

    override fun baseSelectItemLayout(): Int {
        return R.layout.item_select_address
    }

    override fun baseSelectViewHolder(view: View): SelectViewHolder {
        // Each holder receives the already-resolved colors, so its init block tints the static
        // flag labels once instead of on every bind.
        return SelectViewHolder(view, nameTextColor, addressTextColor)
    }

    override fun baseSelectItemData(
        holder: SelectViewHolder,
        data: AddressBean.AddressDetail,
        checkData: Boolean,
        position: Int
    ) {


        // Holders are recycled, so the memo views are first reset to GONE. Without the reset, a
        // row with a memo could leave its memo showing on a reused row that has none.
        holder.tvAddress?.text = data.n_address
        //memo
        holder.tvMemoFlag?.visibility = View.GONE
        holder.tvMemoFlags?.visibility = View.GONE
        holder.tvMemo?.visibility = View.GONE
        if (!TextUtils.isEmpty(data.memo)) {
            holder.tvMemoFlag?.visibility = View.VISIBLE
            holder.tvMemoFlags?.visibility = View.VISIBLE
            holder.tvMemo?.visibility = View.VISIBLE

            holder.tvMemo?.text = data.memo
        }
        // TextUtils.isEmpty treats null as empty, so a null or blank remark falls back to the
        // name.
        holder.tvLabel?.text = if (TextUtils.isEmpty(data.remark)) data.name else data.remark

        //address lock


        val lock = data.newAddressLock()

        holder.ivLogo?.let { Glide.with(selfContext).load(data.asset_icon).into(it) }

        // These are vals that each branch below assigns exactly once. mainHoverColor and
        // netBGHoverColor hold color resource ids, while labColor holds a resolved color int.
        val mainHoverColor: Int
        val labColor: Int
        val netBGHoverColor: Int

        //valid
        if (TextUtils.isEmpty(lock)) {
            // An unlocked row that is checked gets bic_color. An unchecked one gets a
            // theme-dependent neutral background.
            mainHoverColor = if (checkData) R.color.bic_color else {
                if (isLightTheme) R.color.bic_btn_disable_bg_color_light else R.color.radio_select_bg_color_dark
            }

            labColor = nameTextColor

            netBGHoverColor =
                if (isLightTheme) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark

            // Hiding the lock banner and the mask here undoes a locked style left on a recycled
            // holder.
            holder.llAddressLock?.visibility = View.GONE

            holder.vAddressMask?.visibility = View.GONE



        }
        //invalid
        else {

            // A locked row gets the disabled background whether or not checkData is true, so it
            // never looks selected.
            mainHoverColor = if (isLightTheme) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark

            // The mask is tinted with the dialog background color and shown over the row, which
            // dims its content.
            holder.vAddressMask?.setBackgroundColor(
                ContextCompat.getColor(
                    selfContext,
                    if (isLightTheme) R.color.bic_dialog_bg_color_light_02 else R.color.bic_dialog_bg_color_dark_02
                )
            )
            holder.vAddressMask?.visibility = View.VISIBLE


            holder.llAddressLock?.visibility = View.VISIBLE

            // The lock value from newAddressLock() is passed as the format argument of the
            // "disabled until" string.
            holder.tvAddressLock?.text = selfContext.getString(
                R.string.key_assets_withdrawal_disabled_until,
                lock
            )

            holder.ivAddressLock?.setImageResource(
                if (isLightTheme) R.mipmap.icon_address_lock_light else R.mipmap.icon_address_lock_dark
            )

            // The banner background deliberately uses the opposite theme's color (dark on light,
            // light on dark), with 6dp corners.
            ShapeUtil.getInstance().setFillViewRadio(
                selfContext, holder.llAddressLock,
                if (isLightTheme) R.color.bic_btn_dis_enable_bg_color_dark else R.color.bic_btn_dis_enable_bg_color_light,
                ScreenUtil.dip2px(selfContext, 6f)
            )

            // Locked rows draw their text in addressTextColor, which is new_gray unless the caller
            // passes another color.
            labColor = addressTextColor

            netBGHoverColor =
                if (isLightTheme) R.color.bic_btn_disable_bg_color_light02 else R.color.bic_btn_disable_bg_color_dark02


        }

        //address verify

        val noVerified = data.freeSecret(selfContext)
        // freeSecret() controls the badge. An empty result hides it, and any other text is shown
        // in it.
        if (TextUtils.isEmpty(noVerified)) {
            holder.tvNoVerified?.visibility = View.GONE
        } else {
            holder.tvNoVerified?.visibility = View.VISIBLE
            // One resource id serves as both the badge fill and its text color. Unlocked rows use
            // ups_main and locked rows use c_green_2.
            val noVerifiedColor = if (TextUtils.isEmpty(lock)) com.ice.work.lib.R.color.ups_main else com.dravera.klinelib.R.color.c_green_2
            ShapeUtil.getInstance().setFillViewRadio(selfContext, holder.tvNoVerified, null,
                    noVerifiedColor,
                    ScreenUtil.dip2px(selfContext, 4f))

            holder.tvNoVerified?.setTextColor(
                ContextCompat.getColor(
                    selfContext,
                    noVerifiedColor
                )
            )
            holder.tvNoVerified?.text = noVerified
        }
        //network
        ShapeUtil.getInstance().setFillViewRadio(
            selfContext, holder.tvNetwork, netBGHoverColor, ScreenUtil.dip2px(selfContext, 2f)
        )

        //set color
        TextViewUtil.getInstance()
            .setTextColor2(
                labColor,
                holder.tvSymbol,
                holder.tvLabel,
                holder.tvMemo,
                holder.tvAddress
            )

        // The row background is a shape of mainHoverColor with 8dp corners, rebuilt on every bind.
        val bgDrawableE =
            ShapeUtil.getInstance().getFillViewRadio(
                selfContext,
                null,
                mainHoverColor,
                ScreenUtil.dip2px(selfContext, 8f)
            )

        holder.clParent?.background = bgDrawableE

        holder.tvSymbol?.text = data.asset_origin
        // A null network name shows the generic error string instead.
        holder.tvNetwork?.text = data.asset_network_name ?: selfContext.getString(R.string.error)

    }

    /**
     * A locked address (non-empty newAddressLock()) returns the "address locked" message. Any
     * other address returns an empty string.
     */
    override fun itemCannotSelectTipStr(data: AddressBean.AddressDetail): String {
        return if (!TextUtils.isEmpty(data.newAddressLock())) {
            selfContext.getString(R.string.key_assets_withdrawal_the_address_been_locked)
        } else {
            ""
        }
    }

    /**
     * toWidthSetting is called by the footer settings icon, toManager after the dialog is
     * dismissed, and toAdd by the add-address button.
     */
    interface SelectAddressListener : BaseCustomSelectBottomDialog.SelectListener<AddressBean.AddressDetail> {
        fun toWidthSetting()
        fun toAdd()
        fun toManager()
    }


    /**
     * Every view is nullable because findViewById returns null when the layout has no matching id,
     * so all uses go through safe calls.
     */
    class SelectViewHolder(
        itemView: View,
        val textColor: Int,
        val labTextColor: Int
    ) :
        BaseViewHolder(itemView) {

        val clParent: ConstraintLayout? =
            itemView.findViewById(R.id.cl_select_address_parent)

        val ivLogo: ImageView? = itemView.findViewById(R.id.iv_logo)

        val tvSymbol: TextView? = itemView.findViewById(R.id.tv_symbol)
        val tvNetwork: TextView? =
            itemView.findViewById(R.id.tv_network)


        private val tvAddressFlag: TextView? =
            itemView.findViewById(R.id.tv_address_flag)
        private val tvAddressFlags: TextView? =
            itemView.findViewById(R.id.tv_address_flag_s)
        val tvAddress: TextView? = itemView.findViewById(R.id.tv_address)


        val tvMemoFlag: TextView? =
            itemView.findViewById(R.id.tv_memo_flag)
        val tvMemoFlags: TextView? =
            itemView.findViewById(R.id.tv_memo_flag_s)
        val tvMemo: TextView? =
            itemView.findViewById(R.id.tv_memo)

        private val tvLabelFlag: TextView? =
            itemView.findViewById(R.id.tv_label_flag)
        private val tvLabelFlags: TextView? =
            itemView.findViewById(R.id.tv_label_flag_s)
        val tvLabel: TextView? = itemView.findViewById(R.id.tv_label)

        //lock
        val llAddressLock: LinearLayout? = itemView.findViewById(R.id.ll_lock)
        val ivAddressLock: ImageView? = itemView.findViewById(R.id.iv_lock)
        val tvAddressLock: TextView? = itemView.findViewById(R.id.tv_lock_time)
        val tvNoVerified: TextView? = itemView.findViewById(R.id.tv_no_verified)

        val vAddressMask: View? = itemView.findViewById(R.id.v_address_mask)

        /**
         * The flag labels never change per row, so they are tinted once here. The private flag
         * views are used only in this block.
         */
        init {
            tvAddressLock?.setTextColor(textColor)


            tvAddressFlag?.setTextColor(labTextColor)

            tvMemoFlag?.setTextColor(labTextColor)

            tvLabelFlag?.setTextColor(labTextColor)

            tvAddressFlags?.setTextColor(labTextColor)

            tvMemoFlags?.setTextColor(labTextColor)

            tvLabelFlags?.setTextColor(labTextColor)

        }

    }


    /**
     * The order matters: the list is handed to the base dialog before super.show(), and the header
     * is worked out afterwards from currentAdapter. If currentAdapter is null, no header work
     * happens.
     */
    fun show(newAddressList: MutableList<AddressBean.AddressDetail>) {
        addAllList(newAddressList)

        super.show()

        // Counts the locked entries. For example, 5 addresses with 2 locks give addressLock = 2,
        // and "2" is formatted into the tip text.
        var addressLock = 0
        for (detail in newAddressList) {
            if (!TextUtils.isEmpty(detail.newAddressLock())) {
                addressLock++
            }
        }

        val curAdt = currentAdapter


        curAdt?.let {
            //have reason tip
            if (addressLock > 0) {
                var headerParent = it.headerView
                var headerTipView: TipView? = null

                // With no header, a new TipView is created and installed. An existing TipView is
                // reused. Any other kind of header leaves headerTipView null, so nothing below
                // changes it.
                if (headerParent == null) {
                    headerTipView = TipView(selfContext)
                    it.headerView = headerTipView
                } else if (headerParent is TipView) {
                    headerTipView = headerParent
                }

                // A freshly created view may have no layout params yet, in which case lp is null
                // and the 12dp bottom margin is skipped.
                val lp =
                    headerTipView?.layoutParams as RecyclerView.LayoutParams?

                lp?.setMargins(0, 0, 0, ScreenUtil.dip2px(selfContext, 12f))


                headerTipView?.setTipText(
                    selfContext.getString(
                        R.string.key_assets_withdrawal_address_lock,
                        addressLock.toString()
                    )
                )
            } else {
                // Removing the header when nothing is locked stops a tip left over from an earlier
                // show() from lingering.
                it.removeHeaderView()
            }
        }


    }

    /**
     * Uses the base class's context rather than selfContext.
     */
    override fun emptyMsg(): String {

        return context.getString(R.string.key_assets_add_withdraw_address_no_avail_address)
    }

    /**
     * Two entries count as the same item when only their IDs match, even if other fields differ.
     */
    override fun isSameOne(
        data: AddressBean.AddressDetail, preViewData: AddressBean.AddressDetail
    ): Boolean {

        return data.ID == preViewData.ID
    }


    /**
     * The footer is inflated with a null parent and rebuilt on each call. Its colors follow the
     * base dialog's currentLight, not isLightTheme.
     */
    override fun getFooterView(): View? {
        val footerView = LayoutInflater.from(selfContext)
            .inflate(R.layout.dialog_bottom_select_address, null)

        val ivManager = footerView.findViewById<ImageView>(R.id.iv_manager)
        val ivSetting = footerView.findViewById<ImageView>(R.id.iv_setting)

        val tvAddNewAddress: TextView = footerView.findViewById(R.id.tv_add_new_address)

        // The settings tap leaves the dialog open, unlike the manager tap below.
        ivSetting.setOnClickListener {
            lis.toWidthSetting()
        }
        ivManager.setOnClickListener {
            // The dialog is dismissed before toManager() runs, so it is gone before the listener
            // acts.
            dismiss()
            lis.toManager()
        }

        // The button fill and its text use inverse theme colors so the text stays readable on its
        // own background.
        ShapeUtil.getInstance().setFillViewHalfRadio(
            selfContext,
            tvAddNewAddress,
            if (currentLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        tvAddNewAddress.setTextColor(
            ContextCompat.getColor(
                selfContext,
                if (currentLight) R.color.bic_text_color_dark else R.color.bic_text_color_light
            )
        )

        ivManager?.setImageResource(if (currentLight) R.mipmap.icon_edit_04_light else R.mipmap.icon_edit_04_dark)
        ivSetting?.setImageResource(if (currentLight) R.mipmap.icon_setting_light else R.mipmap.icon_setting_dark)

        tvAddNewAddress.setOnClickListener {
            lis.toAdd()
        }

        return footerView
    }
}
