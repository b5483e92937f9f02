/*
 * Presents a bottom sheet that lists an asset's networks for a deposit, withdrawal or address
 * flow, drops hidden entries, and draws each row with a name, an optional fee line and a suspended
 * badge. Callers build it with a SelectType and a listener, then call show with the list. The base
 * class drives the header, item layout, view holder and per-row binding through the overrides
 * here. Row colours and drawables are resolved once in the constructor from isLightTheme and
 * reused on every bind.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData.NewNetWorkData
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.click.ClickSelectBottomDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

/**
 * When these defaulted parameters are not passed, they are built from isLightTheme. The badge
 * drawable uses a 4dp radius and both row backgrounds use 8dp. The checked background differs from
 * the unchecked one only by the extra bic_color argument.
 */
class SelectNetworkDialog(
    private val selfContext: Context,
    private val selectType: SelectType,
    lis: BaseCustomSelectBottomDialog.SelectListener<NewNetWorkData>,
    isLightTheme: Boolean,
    private val suspendedBgDrawable: Drawable? =
        ShapeUtil.getInstance().getFillViewRadio(
            selfContext,
            if (isLightTheme) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark,
            ScreenUtil.dip2px(selfContext, 4f)
        ),
    private val parentEnableChecked: Drawable? =
        ShapeUtil.getInstance().getFillViewRadio(
            selfContext,
            if (isLightTheme) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,
            R.color.bic_color,
            ScreenUtil.dip2px(selfContext, 8f)
        ),
    private val parentEnableUnChecked: Drawable? =
        ShapeUtil.getInstance().getFillViewRadio(
            selfContext,
            if (isLightTheme) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,
            ScreenUtil.dip2px(selfContext, 8f)
        ),
    private val nameEnableColor: Int = ContextCompat.getColor(
        selfContext, if (isLightTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark
    ),
    private val nameDisableColor: Int = ContextCompat.getColor(
        selfContext, if (isLightTheme) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
    ),
    private val feeEnableColor: Int = ContextCompat.getColor(
        selfContext, if (isLightTheme) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
    ),
) : ClickSelectBottomDialog<NewNetWorkData, SelectNetworkDialog.SelectViewHolder>(selfContext, lis) {
    // Sets the header tip text and which availability flag rows are checked against. WithDraw and
    // AddAddress share both the tip resource and the isWithdraw check.
    enum class SelectType(@StringRes val showRes: Int) {
        Deposit(R.string.key_assets_deposit_select_network_reminder),
        WithDraw(R.string.key_assets_withdraw_confirm_reminder_1),
        AddAddress(R.string.key_assets_withdraw_confirm_reminder_1),

    }

    // Kept from getHeaderTipView so reloadTheme can recolour the header tip. Until the header is
    // inflated it is null and the recolour is skipped.
    private var tvSelectNetworkInfo: TextView? = null

    // Each view is looked up as nullable, so binding still runs if the item layout lacks one of
    // these ids.
    class SelectViewHolder(view: View) : BaseViewHolder(view) {
        val clParent: ConstraintLayout? = view.findViewById(R.id.cl_parent)
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val tvFee: TextView? = view.findViewById(R.id.tv_fee)
        val tvSuspended: TextView? = view.findViewById(R.id.tv_suspended)
    }

    private var tvTipContent: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTipContent?.text = selfContext.getString(selectType.showRes)
    }

    // Only entries with isShow reach the base list; for example, four networks with one hidden
    // give three rows.
    override fun addAllList(list: List<NewNetWorkData>) {
        super.addAllList(list.filter {
            return@filter it.isShow
        })
    }

    override fun getTitleStr(): String {
        return selfContext.getString(R.string.key_assets_withdraw_select_network)
    }


    // Inflated without a parent on every call. Deposit gets its own reminder text, while the other
    // two types get the shared one.
    override fun getHeaderTipView(): View? {
        val headerView: View =
            LayoutInflater.from(selfContext).inflate(R.layout.layout_select_network, null)
        tvSelectNetworkInfo = headerView.findViewById(R.id.tv_header_tip)
        tvSelectNetworkInfo?.text = selfContext.getString(selectType.showRes)
        return headerView
    }


    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        tvSelectNetworkInfo?.setTextColor(
            ContextCompat.getColor(
                selfContext,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
    }


    override fun baseSelectItemLayout(): Int {
        return R.layout.item_select_network
    }

    override fun baseSelectViewHolder(view: View): SelectViewHolder {
        return SelectViewHolder(view)
    }

    // Each bind rewrites the text, visibility, colours and background of every view, so nothing
    // from a holder's previous item carries over.
    override fun baseSelectItemData(
        holder: SelectViewHolder,
        data: NewNetWorkData,
        checkData: Boolean,
        position: Int
    ) {
        holder.tvName?.text = data.name
        holder.tvFee?.text = ""
        holder.tvFee?.visibility = View.GONE

        // Deposit rows show no fee. For the other types, a withdraw_fee that does not parse falls
        // back to 0.0, is formatted with precision argument 8, and is followed by asset_code.
        if (selectType != SelectType.Deposit) {
            val fixedFeeText = selfContext.getString(R.string.key_assets_withdraw_fee,
                "${
                    StringUtil.getInstance()
                        .formatDecimalToString(data.withdraw_fee.toDoubleOrNull() ?: 0.0, 8)
                } ${data.asset_code}")
            var percentFeeText = ""
            // The percentage is added only for a positive rate, which is stored as a fraction:
            // 0.001 becomes 0.1, gets a % suffix and a + prefix. A zero rate leaves only the fixed
            // fee.
            if (data.withdraw_fee_percent > 0) {
                percentFeeText =
                    "+" + selfContext.getString(
                        R.string.key_assets_withdraw_fee_amt, "${
                            StringUtil.getInstance()
                                .preStatics(data.withdraw_fee_percent * 100, 10)
                        }%"
                    )
            }
            holder.tvFee?.text = StringUtil.getInstance().plus(fixedFeeText, percentFeeText)
            holder.tvFee?.visibility = View.VISIBLE
        }

        // Both branches below overwrite these defaults. A disabled row keeps the unchecked
        // background even when checkData is true, shows the badge, and greys both texts with
        // nameDisableColor.
        var bg = parentEnableUnChecked
        var nameTextColor = nameEnableColor
        var feeTextColor = nameEnableColor
        var tvSuspendedVisibility = View.GONE
        if (data.isEnableSelect(selectType)) {
            bg = if (checkData) parentEnableChecked else parentEnableUnChecked
            nameTextColor = this.nameEnableColor
            feeTextColor = feeEnableColor
            holder.tvSuspended?.background = null
        } else {
            tvSuspendedVisibility = View.VISIBLE
            holder.tvSuspended?.background = suspendedBgDrawable
            nameTextColor = nameDisableColor
            feeTextColor = nameDisableColor
        }
        holder.tvFee?.setTextColor(feeTextColor)
        holder.tvName?.setTextColor(nameTextColor)
        holder.clParent?.background = bg
        holder.tvSuspended?.visibility = tvSuspendedVisibility
    }

    // Returns an empty string when the network supports the dialog's direction, otherwise a
    // suspension message. The when covers every SelectType, so a new type needs a branch here.
    override fun itemCannotSelectTipStr(data: NewNetWorkData): String {
        return when (selectType) {
            SelectType.Deposit -> {
                if (data.isRecharge) "" else
                    selfContext.getString(R.string.key_assets_deposit_suspend)
            }
            SelectType.WithDraw, SelectType.AddAddress -> {
                if (data.isWithdraw) "" else
                    selfContext.getString(R.string.key_assets_withdraw_suspend)
            }
        }
    }

    // Identity is the value field alone, so entries with equal value count as the same selection
    // even if other fields differ.
    override fun isSameOne(data: NewNetWorkData, preViewData: NewNetWorkData): Boolean {
        return data.value == preViewData.value
    }

    // The list must be added before super.show() so rows exist when the dialog appears.
    fun show(networksList: List<NewNetWorkData>) {
        addAllList(networksList)
        super.show()
    }

}
