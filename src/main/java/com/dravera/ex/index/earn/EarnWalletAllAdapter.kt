/*
 * Renders a wallet earn screen as one RecyclerView list that mixes three kinds of IBaseEarnData:
 * recommended earn items, holdings grouped by coin, and holdings grouped by product type.
 * getItemViewType maps each element's class to a type code, and setItemLayout and onSetViewHolder
 * turn that code into a layout and a holder. setItemData binds a row only when the holder class
 * and the data class agree. Coin and product rows each host a nested MyEarnData list driven by a
 * child EarnWalletEarnByCoinAdapter, which expands or collapses through the element's select flag.
 * Amount formatting, masked text and clicks all go out through EarnAdapterListener, and
 * hideBalance and curThemeIsLight are read again on every bind.
 */
package com.dravera.ex.index.earn

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.IntroMap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * getItemViewType indexes allList directly after getRealPos, so its contents must match what the
 * base adapter binds. hideBalance is read on each bind, so after changing it the caller must
 * request a rebind before rows update.
 */
class EarnWalletAllAdapter(
    private val earnWalletContext: Context,
    private val allList: List<IBaseEarnData>,
    var hideBalance: Boolean,
    isLight: Boolean,
    private val earnListener: EarnAdapterListener
) : BaseRecyclerViewAdapter<IBaseEarnData, EarnWalletAllAdapter.BaseEarnWalletViewHolder>(
    earnWalletContext, allList, isLight
) {
    /**
     * Type codes returned by getItemViewType and compared against in setItemLayout,
     * onSetViewHolder and RecommendItemDecoration. Any other code gets the error layout and a
     * plain holder.
     */
    companion object INSTANCE {
        val recommendAdapterType = 2001
        val coinAdapterType = 2002
        val productAdapterType = 2003
    }

    /**
     * Image loads are tied to the adapter's context, and every logo goes through requestOptions,
     * which crops it to a circle.
     */
    var glide: RequestManager = Glide.with(earnWalletContext)
    private val requestOptions = RequestOptions.bitmapTransform(CircleCrop())

    /**
     * Resolved once in init. setItemData picks the light or dark value on each bind from
     * curThemeIsLight, so a theme switch never needs these values resolved again.
     */
    private var textLightColor: Int
    private var textDarkColor: Int
    private var bgLightColor: Int
    private var bgDarkColor: Int

    init {
        textLightColor = ContextCompat.getColor(mContext, R.color.bic_text_color_light)
        textDarkColor = ContextCompat.getColor(mContext, R.color.bic_text_color_dark)
        bgLightColor = ContextCompat.getColor(mContext, R.color.bic_border_color_light)
        bgDarkColor = ContextCompat.getColor(mContext, R.color.bic_border_color_dark)
    }

    /**
     * notifyDataSetChanged rebinds every row, and setItemData reads curThemeIsLight again to
     * choose text and border colors and to pass the theme into the child adapters.
     */
    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        notifyDataSetChanged()
    }

    /**
     * Position 0 always takes the base type. Other positions are mapped through getRealPos and
     * classified by the element's class. An index outside allList, or an element of none of the
     * three classes, also falls back to the base type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            super.getItemViewType(position)
        } else {
            val realPos = getRealPos(position)
            // Guards the direct index into allList below.
            if (realPos < 0 || realPos >= allList.size) {
                return super.getItemViewType(position)
            }

            val data = allList[realPos]
            if (data is EarningsData.EarningItem) {
                recommendAdapterType
            } else if (data is MyEarnDataByCoin) {
                coinAdapterType
            } else if (data is TempProductMyEarnByProduct) {
                productAdapterType
            } else {
                super.getItemViewType(position)
            }
        }

    }

    override fun setItemLayout(viewType: Int): Int {
        return if (viewType == recommendAdapterType) {
            R.layout.item_wallet_earn_recommend
        } else if (viewType == coinAdapterType) {
            R.layout.item_wallet_earn_coin
        } else if (viewType == productAdapterType) {
            R.layout.item_wallet_earn_product
        } else {
            R.layout.item_error
        }
    }

    /**
     * Coin and product holders receive hideBalance and the theme at creation, but setItemData
     * overwrites the child adapter's hideBalance and theme on each bind. Their listener maps the
     * child listener's three calls onto earnListener, so getHindText resolves to getHideText.
     */
    override fun onSetViewHolder(view: View, viewType: Int): BaseEarnWalletViewHolder {
        return if (viewType == recommendAdapterType) {
            RecommendAdapter(view)
        } else if (viewType == coinAdapterType) {
            CoinAdapter(
                earnWalletContext,
                view,
                hideBalance,
                curThemeIsLight,
                object : EarnWalletEarnByCoinAdapter.EarnCoinListener {
                    override fun getHindText(): String {
                        return earnListener.getHideText()
                    }

                    override fun getShowAmountStr(amount: Double, precision: Int): String {
                        return earnListener.getShowAmount(amount, precision)
                    }

                    override fun onEarnClick(data: MyEarnData) {
                        earnListener.onEarnClick(data)
                    }
                })
        } else if (viewType == productAdapterType) {
            ProductAdapter(
                earnWalletContext,
                view,
                hideBalance,
                curThemeIsLight,
                object : EarnWalletEarnByCoinAdapter.EarnCoinListener {
                    override fun getHindText(): String {
                        return earnListener.getHideText()
                    }

                    override fun getShowAmountStr(amount: Double, precision: Int): String {
                        return earnListener.getShowAmount(amount, precision)
                    }

                    override fun onEarnClick(data: MyEarnData) {
                        earnListener.onEarnClick(data)
                    }
                })
        } else {
            // Unknown types get a plain holder, which setItemData leaves unbound.
            BaseEarnWalletViewHolder(view)
        }
    }

    /**
     * Each branch requires both the holder class and the data class to match. Any other pairing
     * binds nothing and leaves the view as it was.
     */
    override fun setItemData(holder: BaseEarnWalletViewHolder, data: IBaseEarnData, position: Int) {
        if (holder is RecommendAdapter && data is EarningsData.EarningItem) {
            // The background is set through ShapeUtil with the theme's border color and a 6dp
            // value converted to pixels. It is reapplied on each bind, so a theme change takes
            // effect.
            ShapeUtil.getInstance().setFillViewRadio2(
                mContext, holder.itemView, null, if (curThemeIsLight) bgLightColor else bgDarkColor,
                ScreenUtil.dip2px(mContext, 6F)
            )
            holder.itemView.setOnClickListener {
                earnListener.onRecommendClick(data)
            }

            holder.ivLogo?.apply {
                glide.load(data.icon)
                    .apply(requestOptions).into(this)
            }
            holder.tvName?.apply {
                text = data.asset
            }
            holder.tvApy?.apply {
                text = data.rateStr
            }

            TextViewUtil.getInstance().setTextColor2(
                if (curThemeIsLight) textLightColor else textDarkColor,
                holder.tvName,
                holder.tvApy
            )
        } else if (holder is CoinAdapter && data is MyEarnDataByCoin) {
            // Tapping the mask flips the element's own select flag and rebinds only this row. That
            // row then shows or hides its nested list and swaps the arrow. The position is
            // captured at bind time, so it is this row's index as of that bind.
            holder.vMask?.apply {
                setOnClickListener {
                    data.select = !data.select
                    notifyItemChanged(position)
                }
            }

            // Collapsed rows use GONE, so the nested list takes no height.
            holder.rvEarnList?.apply {
                visibility = if (data.select) View.VISIBLE else View.GONE
            }

            holder.ivLogo?.apply {
                glide.load(data.icon)
                    .apply(requestOptions).into(this)
            }
            holder.tvName?.apply {
                text = data.token
            }

            // With hideBalance set, both amount lines show the listener's mask text. Otherwise
            // tvDollar gets the converted value, and tvAmount gets the raw total formatted with
            // the token's precision from IntroMap.
            if (hideBalance) {
                val hideText = earnListener.getHideText()
                holder.tvDollar?.text = hideText
                holder.tvAmount?.text = hideText
            } else {
                holder.tvDollar?.text = earnListener.getShowConvertAmount(data.token, data.total_amount)
                holder.tvAmount?.text = earnListener.getShowAmount(
                    data.total_amount,
                    IntroMap.queryAssetPrecision(data.token)
                )
            }

            TextViewUtil.getInstance().setTextColor2(
                if (curThemeIsLight) textLightColor else textDarkColor,
                holder.tvName,
                holder.tvAmount
            )

            // The child adapter was built with this same list instance, so the list is refilled in
            // place rather than replaced.
            holder.childEarnByCoinList.clear()
            holder.childEarnByCoinList.addAll(data.user_earn_saving_list)

            // The child's hideBalance and theme follow the parent's current values on every bind.
            // changeAdapterTheme is the only call made on the child after the refill above.
            holder.adapter?.also {
                it.hideBalance = hideBalance
                it.changeAdapterTheme(curThemeIsLight)
            }

            holder.ivArrow?.setImageResource(
                if (data.select) R.mipmap.icon_arrow_up_04 else R.mipmap.icon_arrow_down_04
            )

        } else if (holder is ProductAdapter && data is TempProductMyEarnByProduct) {
            holder.vMask?.apply {
                setOnClickListener {
                    data.select = !data.select
                    notifyItemChanged(position)
                }
            }

            holder.rvEarnList?.apply {
                visibility = if (data.select) View.VISIBLE else View.GONE
            }

            // Product rows show the product type's display name and the count of entries in
            // data.data through a format string. For example, three entries pass "3".
            holder.tvEarnType?.apply {
                text = data.type.getWalletProductName(earnWalletContext)
            }
            holder.tvTotal?.apply {
                text = earnWalletContext.getString(R.string.key_earn_total1_position, data.data.size.toString())
            }

            // Only tvEarnType and tvAmount are recolored; tvTotal keeps its layout color.
            TextViewUtil.getInstance().setTextColor2(
                if (curThemeIsLight) textLightColor else textDarkColor,
                holder.tvEarnType,
                holder.tvAmount
            )

            holder.childEarnByCoinList.clear()
            holder.childEarnByCoinList.addAll(data.data)

            holder.adapter?.also {
                it.hideBalance = hideBalance
                it.changeAdapterTheme(curThemeIsLight)
            }

            holder.ivArrow?.setImageResource(
                if (data.select) R.mipmap.icon_arrow_up_04 else R.mipmap.icon_arrow_down_04
            )

            // A null totalCurrencyAmount is passed as 0.0 rather than skipped.
            if (hideBalance) {
                val hideText = earnListener.getHideText()
                holder.tvAmount?.text = hideText
            } else {
                holder.tvAmount?.text = earnListener.getCurrencyShow(
                    data.totalCurrencyAmount ?: 0.0
                )
            }
        }
    }

    /**
     * Holder for recommended items. Views are looked up once and are null if the layout lacks the
     * id, so setItemData reaches them only through safe calls.
     */
    class RecommendAdapter(view: View) : BaseEarnWalletViewHolder(view) {
        var ivLogo: ImageView? = null
        var tvName: TextView? = null
        var tvApy: TextView? = null

        init {
            ivLogo = view.findViewById(R.id.iv_logo)
            tvName = view.findViewById(R.id.tv_name)
            tvApy = view.findViewById(R.id.tv_apy)
        }
    }

    /**
     * Sets vertical spacing per row in dp, converted to pixels. The spacing is chosen by the row's
     * type and by its index from getRealPos.
     */
    class RecommendItemDecoration(
        val recommendItemContext: Context,
        val adapter: EarnWalletAllAdapter
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // A value of -1 is RecyclerView.NO_POSITION, for a view without an adapter position.
            // Such a view returns before any offset is written.
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            val realPos = adapter.getRealPos(childAdapterPosition)
            val itemViewType = adapter.getItemViewType(childAdapterPosition)
            val itemCount = adapter.itemCount

            var top = 0F
            var bottom = 0F
            if (childAdapterPosition == -1) {
                return
            }

            when (itemViewType) {
                // The first recommended item gets 16dp above it, the index equal to itemCount - 2
                // gets 12dp below it, and all others get 6dp on each side. With itemCount 5, index
                // 3 gets top 6 and bottom 12. Index 0 is tested first, so it wins if it also
                // equals itemCount - 2.
                recommendAdapterType -> {
                    if (realPos == 0) {
                        top = 16F
                        bottom = 6F
                    } else if (realPos == itemCount - 2) {
                        top = 6F
                        bottom = 12F
                    } else {
                        top = 6F
                        bottom = 6F
                    }
                }

                // The first coin group gets 4dp above it, and later groups get 12dp on both sides.
                coinAdapterType -> {
                    if (realPos == 0) {
                        top = 4F
                        bottom = 12F
                    } else {
                        top = 12F
                        bottom = 12F
                    }
                }

                // Both branches give 12dp, so every product row has the same spacing.
                productAdapterType -> {
                    if (realPos == 0) {
                        top = 12F
                        bottom = 12F
                    } else {
                        top = 12F
                        bottom = 12F
                    }
                }

                else -> {

                }
            }
            // Types outside the three codes keep top and bottom at 0, so they get no extra
            // spacing.
            outRect.top = ScreenUtil.dip2px(recommendItemContext, top)
            outRect.bottom = ScreenUtil.dip2px(recommendItemContext, bottom)
        }
    }

    /**
     * Each coin holder owns its nested RecyclerView, child list and child adapter for its whole
     * life, and setItemData only swaps the list contents. The child listener passes every call
     * straight to the listener built in onSetViewHolder.
     */
    class CoinAdapter(
        selfContext: Context,
        view: View,
        isHideBalance: Boolean,
        isLight: Boolean,
        earnByCoinChildListener: EarnWalletEarnByCoinAdapter.EarnCoinListener
    ) : BaseEarnWalletViewHolder(view) {
        val ivLogo: ImageView? = view.findViewById(R.id.iv_logo)
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val ivArrow: ImageView? = view.findViewById(R.id.iv_arrow)
        val vMask: View? = view.findViewById(R.id.v_mask)
        val tvAmount: TextView? = view.findViewById(R.id.tv_amount)
        val tvDollar: TextView? = view.findViewById(R.id.tv_dollar)
        val rvEarnList: RecyclerView? = view.findViewById(R.id.rv_coin_earn_list)
        val childEarnByCoinList: MutableList<MyEarnData> = mutableListOf()
        var adapter: EarnWalletEarnByCoinAdapter? = null

        init {
            rvEarnList?.apply {
                layoutManager = LinearLayoutManager(selfContext, RecyclerView.VERTICAL, false)
            }

            // Passes true where ProductAdapter passes false, and the child adapter receives
            // childEarnByCoinList itself.
            adapter = EarnWalletEarnByCoinAdapter(
                selfContext,
                childEarnByCoinList,
                isHideBalance,
                isLight,
                true, object : EarnWalletEarnByCoinAdapter.EarnCoinListener {
                    override fun getHindText(): String {
                        return earnByCoinChildListener.getHindText()
                    }

                    override fun getShowAmountStr(amount: Double, precision: Int): String {
                        return earnByCoinChildListener.getShowAmountStr(amount, precision)
                    }

                    override fun onEarnClick(data: MyEarnData) {
                        earnByCoinChildListener.onEarnClick(data)
                    }

                })

            rvEarnList?.adapter = adapter
        }
    }

    /**
     * Same structure as CoinAdapter, built on the product layout's ids, which include its own mask
     * and nested list id.
     */
    class ProductAdapter(
        selfContext: Context,
        view: View,
        isHideBalance: Boolean,
        isLight: Boolean,
        earnByCoinChildListener: EarnWalletEarnByCoinAdapter.EarnCoinListener
    ) : BaseEarnWalletViewHolder(view) {
        val tvEarnType: TextView? = view.findViewById(R.id.tv_type)
        val ivArrow: ImageView? = view.findViewById(R.id.iv_arrow)
        val tvAmount: TextView? = view.findViewById(R.id.tv_amount)
        val tvTotal: TextView? = view.findViewById(R.id.tv_total_flag)
        val rvEarnList: RecyclerView? = view.findViewById(R.id.rv_product_earn_list)
        val childEarnByCoinList: MutableList<MyEarnData> = mutableListOf()
        val vMask: View? = view.findViewById(R.id.v_product_mask)
        var adapter: EarnWalletEarnByCoinAdapter? = null

        init {
            rvEarnList?.apply {
                layoutManager = LinearLayoutManager(selfContext, RecyclerView.VERTICAL, false)
            }

            adapter = EarnWalletEarnByCoinAdapter(
                selfContext,
                childEarnByCoinList,
                isHideBalance,
                isLight,
                false,
                object : EarnWalletEarnByCoinAdapter.EarnCoinListener {
                    override fun getHindText(): String {
                        return earnByCoinChildListener.getHindText()
                    }

                    override fun getShowAmountStr(amount: Double, precision: Int): String {
                        return earnByCoinChildListener.getShowAmountStr(amount, precision)
                    }

                    override fun onEarnClick(data: MyEarnData) {
                        earnByCoinChildListener.onEarnClick(data)
                    }

                })

            rvEarnList?.adapter = adapter
        }
    }

    /**
     * Host-side callbacks. Every amount string and the masked text shown by this adapter and its
     * child adapters come from here, along with recommend and earn clicks.
     */
    interface EarnAdapterListener {
        fun onRecommendClick(data: EarningsData.EarningItem)
        fun getShowAmount(totalAmount: Double, currentPrecision: Int): String

        fun getShowConvertAmount(token: String, totalAmount: Double): String

        fun getCurrencyShow(totalCurrencyAmount: Double): String

        fun getHideText(): String

        fun onEarnClick(data: MyEarnData)
    }

    /**
     * Open so the three row holders share one type parameter of the base adapter. It is also used
     * alone for unknown types.
     */
    open class BaseEarnWalletViewHolder(view: View) : BaseViewHolder(view)
}
