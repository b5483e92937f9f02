/*
 * Base bottom sheet for picking a market item; a subclass supplies the SelectCoinDelegate, which
 * runs the tabs, pager and search field inside the inflated layout. The delegate is created in
 * onCreate and then receives the fragment's view callbacks (getBottomView, onViewCreated,
 * reloadTheme, onDestroyView). Clicks and favorite changes come back from the delegate's listener
 * through itemClick and itemFavorite to the optional OnBaseCoinSelectListener.
 */
package com.dravera.ex.widget.dialog.bottom.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.widget.dialog.bottom.base.BaseBottomSheetDialogFragment
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

abstract class SelectCoinBottomSheetDialog<T : IMarketData> : BaseBottomSheetDialogFragment() {

    /**
     * Set in onCreate; any view callback that reaches it before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var delegate: SelectCoinDelegate<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate = getSelfDelegate()
    }

    abstract fun getSelfDelegate(): SelectCoinDelegate<T>

    private var selectCoinListener: OnBaseCoinSelectListener<T>? = null
    fun setSelectCoinListener(listener: OnBaseCoinSelectListener<T>) {
        this.selectCoinListener = listener
    }

    override fun getDefaultTheme(): Boolean {
        // With no listener set, the base class default theme is used, so a caller must set the
        // listener before the theme is read to override it.
        return selectCoinListener?.currentPageIsLight() ?: super.getDefaultTheme()
    }

    override fun getDialogHeight(): Int {
        val screenSize = ScreenUtil.getScreenSize(requireContext())
        // Uses the second value of the size array when it has exactly two, otherwise 700dp, then
        // subtracts 44dp; for example, a 2400px-high screen at density 3 gives 2400 - 132 =
        // 2268px.
        val h = if (screenSize.size == 2) screenSize[1] else ScreenUtil.dip2px(requireContext(), 700f)
        return h - ScreenUtil.dip2px(requireContext(), 44f)
    }

    override fun onDestroyView() {
        // The delegate drops its page listeners and view references before the base class tears
        // the view down.
        delegate.onDestroyView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate.onViewCreated(requireContext(), this)
    }

    override fun reloadTheme(light: Boolean) {
        super.reloadTheme(light)
        // Eight values as x/y pairs: the first two corners get a 16dp radius and the last two stay
        // square.
        val r = com.valdanix.meet.util.ScreenUtil.dip2px(context, 16f).toFloat()
        val filter = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
        delegate.reloadTheme(requireContext(), light, filter)
    }

    override fun getBottomView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Inflated with no parent, so the layout's root takes no layout params from a container
        // here.
        val view = inflater.inflate(R.layout.dialog_bottom_select_coin, null)
        val vTopFold = view.findViewById<View>(R.id.v_top_fold)
        vTopFold.visibility = View.VISIBLE
        delegate.onCreateView(view)
        ShapeUtil.getInstance().setFillViewRadio2(
            requireContext(),
            vTopFold,
            ContextCompat.getColor(requireContext(), R.color.new_gray),
            ((ScreenUtil.dip2px(requireContext(), 10f)))
        )
        return view
    }

    /**
     * If no listener has been set, the event is dropped without notice.
     */
    fun itemFavorite(data: T) {
        selectCoinListener?.onItemFavoriteChange(data)
    }

    fun itemClick(data: T) {
        selectCoinListener?.onItemCoinClick(data)
    }

    /**
     * Callbacks a host implements to supply the theme and receive favorite and click events.
     */
    interface OnBaseCoinSelectListener<V : IMarketData> {
        fun currentPageIsLight(): Boolean
        fun onItemFavoriteChange(t: V)
        fun onItemCoinClick(data: V)
    }

}
