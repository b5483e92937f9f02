/*
 * Lets the user pick the display currency from a searchable, click-to-commit bottom list of
 * PriceType values. The list is built in init and can be rebuilt by removeKRW or addKRW, where KRW
 * appears only for users whose info reports isKoreanWhite. Rows show name, logo and a tick for the
 * committed choice, and dismissing clears the search text.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.person_center.others.CurrencyAdapter.MyViewHolder
import com.dravera.ex.tools.utils.PriceType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.utils.ScreenUtil

class ChangeCurrencyDialog(private val selfContext: Context, withdrawListener: BaseCustomSelectBottomDialog.SelectListener<PriceType>) :
    ClickSelectBottomDialog<PriceType, MyViewHolder>(selfContext,withdrawListener) {

    /**
     * Both colours are resolved once; currentLight picks between them for each row.
     */
    var lightTextColor = ContextCompat.getColor(context, R.color.bic_text_color_light)
    var darkTextColor = ContextCompat.getColor(context, R.color.bic_text_color_dark)

    override fun baseSelectItemLayout(): Int {
        return R.layout.item_wallet_currency
    }

    override fun baseSelectViewHolder(view: View): MyViewHolder {
        return MyViewHolder(view)
    }

    override fun baseSelectItemData(holder: MyViewHolder, data: PriceType, checkData: Boolean, position: Int) {
        holder.mDataTView?.text = data.priceName
        holder.mDataTView?.setTextColor(if (currentLight) lightTextColor else darkTextColor)
        // The tick follows the committed choice via currentSelectNetwork, not the checkData
        // preview flag.
        holder.mCheckView?.setImageResource(if (currentSelectNetwork == data) R.mipmap.icon_sure else 0)
        holder.ivIcon?.setImageResource(data.logo)

        val mWidth = ScreenUtil.dip2px(selfContext, 11f)
        // Padding in 11dp steps: row 0 gets bottom only, a position equal to currentShowList.size
        // gets top only, every other row gets both.
        if (position == 0){
            holder.itemView.setPadding(0, 0, 0, mWidth)
        }else if(position == currentShowList.size){
            holder.itemView.setPadding(0, mWidth, 0, 0)
        }else {
            holder.itemView.setPadding(0, mWidth, 0, mWidth)
        }
    }

    init {
        val list = mutableListOf<PriceType>().apply {
            add(PriceType.USD)
            add(PriceType.EUR)
            // A missing user counts as not eligible, so KRW is left out.
            if (App.getApp().getUserInfo()?.isKoreanWhite() == true){
                add(PriceType.KRW)
            }
            add(PriceType.VND)
            add(PriceType.TRY)
            add(PriceType.JPY)
            add(PriceType.RUB)
            add(PriceType.AED)
            add(PriceType.BRL)
            add(PriceType.MYR)
            add(PriceType.TWD)
        }

        addAllList(list)
    }

    override fun scrollViewHeight(): Int {
        val screenDefaultSize = ScreenUtil.getScreenSize(selfContext)
        // A two-entry screen size uses its second entry, else 700dp; the result is 70% of that, so
        // 2000px gives 1400.
        val showHeight =
            if (screenDefaultSize.size == 2) screenDefaultSize[1] else ScreenUtil.dip2px(selfContext, 700f)
        return (showHeight * 0.7f).toInt()
    }

    override fun getTitleStr(): String {
        return selfContext.getString(R.string.key_assets_asset_settings)
    }

    override fun inputIsSame(data: PriceType, inputStr: String): Boolean {
        // Case-insensitive substring match by uppercasing both sides, so eu matches EUR.
        return data.priceName.uppercase().contains(inputStr.uppercase())
    }

    override fun onDialogDismiss() {
        // Clearing the search box here lets the next opening start from an empty query.
        setInPutText("")
        super.onDialogDismiss()
    }

    /**
     * Rebuilds the ten currencies without KRW, whatever the user's status.
     */
    fun removeKRW(){
        val list = mutableListOf<PriceType>().apply {
            add(PriceType.USD)
            add(PriceType.EUR)
            add(PriceType.VND)
            add(PriceType.TRY)
            add(PriceType.JPY)
            add(PriceType.RUB)
            add(PriceType.AED)
            add(PriceType.BRL)
            add(PriceType.MYR)
            add(PriceType.TWD)
        }
        addAllList(list)
    }

    /**
     * Same list as init, so KRW returns only for eligible users.
     */
    fun addKRW(){
        val list = mutableListOf<PriceType>().apply {
            add(PriceType.USD)
            add(PriceType.EUR)
            if (App.getApp().getUserInfo()?.isKoreanWhite() == true){
                add(PriceType.KRW)
            }
            add(PriceType.VND)
            add(PriceType.TRY)
            add(PriceType.JPY)
            add(PriceType.RUB)
            add(PriceType.AED)
            add(PriceType.BRL)
            add(PriceType.MYR)
            add(PriceType.TWD)
        }
        addAllList(list)
    }

    override fun isSameOne(data: PriceType, preViewData: PriceType): Boolean {
        return data == preViewData
    }

    /**
     * Turns on the search input that inputIsSame filters against.
     */
    override fun enableSearch(): Boolean {
        return true
    }

}
