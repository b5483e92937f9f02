/*
 * Adds a filter header above a list fragment: a row with up to three dropdown selectors, a filter
 * icon and a cancel-all button, plus a divider line under them. Each control appears only when its
 * subclass hook returns a click listener; a null hook hides the control and drops its listener.
 * Every show/hide result is stored in a flag, and updateFilterUI shows the divider while any of
 * the five flags is set. The header is built in onCreateView and the theme is then applied once.
 * Subclasses update the selector labels through the change*Text methods.
 */
package com.dravera.ex.base.list.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

abstract class BaseFilterListFragment<V : ISpotBaseListView<T>, P : SpotBaseListPresenter<T, V>, T, VH : BaseViewHolder, ADAPTER : BaseRecyclerViewAdapter<T, VH>, L : NewBaseListFragment.FragmentListener>
    : BaseNewListFragment<V, P, T, VH, ADAPTER, L>() {


    /**
     * Views from the header layout. They stay null until onCreateView, so change*Text calls made
     * before that do nothing.
     */
    private var tvSymbol: TextView? = null
    private var ivSymbolIcon: ImageView? = null
    private var llSymbol: View? = null
    private var tvSecondType: TextView? = null
    private var ivSecondTypeIcon: ImageView? = null
    private var llSecondType: View? = null
    private var ivFilter: ImageView? = null
    private var tvThirdType: TextView? = null
    private var ivThirdTypeIcon: ImageView? = null
    private var llThirdType: View? = null
    private var tvCancelAll: TextView? = null
    private var vBottomLine: View? = null

    /**
     * Visibility flags read by updateFilterUI. Each stays false until its matching setup step
     * runs.
     */
    private var symbolIsShow = false
    private var secondTypeIsShow = false
    private var thirdTypeIsShow = false
    private var cancelIsShow = false
    private var filterIsShow = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val topView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_filter_top, null, false)
        tvSymbol = topView.findViewById(R.id.tv_symbol_text)
        ivSymbolIcon = topView.findViewById(R.id.iv_symbol_icon)
        llSymbol = topView.findViewById(R.id.ll_symbol)

        tvSecondType = topView.findViewById(R.id.tv_type)
        ivSecondTypeIcon = topView.findViewById(R.id.iv_type_icon)
        llSecondType = topView.findViewById(R.id.ll_type)
        tvThirdType = topView.findViewById(R.id.tv_third_type)
        ivThirdTypeIcon = topView.findViewById(R.id.iv_third_icon)
        llThirdType = topView.findViewById(R.id.ll_third_type)

        ivFilter = topView.findViewById(R.id.iv_filter)
        tvCancelAll = topView.findViewById(R.id.tv_top_cancel_all)

        vBottomLine = topView.findViewById(R.id.v_line_conditions)

        // Each request step calls updateFilterUI itself, but the filter icon block below does not.
        // The divider therefore picks up filterIsShow only from the later requestCancelUI call and
        // from reLoadTheme.
        requestSymbolUI()
        requestSecondUI()
        requestThirdUI()
        getFilterClick()?.let { filterClick ->
            ivFilter?.apply {
                visibility = View.VISIBLE
                setOnClickListener(filterClick)
            }
            filterIsShow = true
        } ?: kotlin.run {
            ivFilter?.apply {
                visibility = View.GONE
                setOnClickListener(null)

            }
            filterIsShow = false
        }
        requestCancelUI()

        addTopView(topView)
        // The theme is applied after the views are bound, so the null-safe calls in reLoadTheme
        // reach real views.
        reLoadTheme()
        return view
    }

    /**
     * Picks light or dark resources from App.isLight for the labels, arrow icons, filter icon and
     * the cancel button's rounded background (6 dp radius). Calling it again re-reads isLight and
     * reapplies all of these, including the divider colour through updateFilterUI.
     */
    open fun reLoadTheme() {
        val isLight = App.getInstance().isLight

        var textColor = R.color.bic_text_color_dark
        if (isLight) {
            textColor = R.color.bic_text_color_light
        }
        TextViewUtil.getInstance().setTextColor(requireContext(),textColor,tvSymbol,tvSecondType,tvThirdType,tvCancelAll)

        val selectIcon = if(isLight){
            R.mipmap.icon_arrow_down_light
        }else{
            R.mipmap.icon_arrow_down_dark
        }
        ivSymbolIcon?.setImageResource(selectIcon)
        ivSecondTypeIcon?.setImageResource(selectIcon)
        ivThirdTypeIcon?.setImageResource(selectIcon)
        updateFilterUI()

        val filterIcon = if(isLight){
            R.mipmap.icon_filter_light
        }else{
            R.mipmap.icon_filter_dark
        }
        ivFilter?.setImageResource(filterIcon)

        val cornerRadius = ScreenUtil.dpToPx(App.getContext(), 6f)
        var bgColor = R.color.bic_input_bg_color_dark
        if (isLight) {
            bgColor = R.color.bic_input_bg_color_light
        }
        ShapeUtil.getInstance().setFillViewRadio(requireContext(),tvCancelAll,bgColor,cornerRadius)
    }


    /**
     * Changes only the text; visibility still follows getSecondTypeClick.
     */
    protected fun changeSecondText(msg: String) {
        tvSecondType?.apply {
            text = msg
        }
    }

    protected fun changeThirdText(msg: String) {
        tvThirdType?.apply {
            text = msg
        }
    }


    protected fun changeSymbolText(msg: String) {
        tvSymbol?.apply {
            text = msg
        }
    }

    /**
     * Can be called again after the hook's answer changes. The old listener is then replaced or
     * cleared and the divider re-evaluated.
     */
    protected fun requestSymbolUI(){
        getSymbolClick()?.let { symbolClick ->
            llSymbol?.apply {
                visibility = View.VISIBLE
                setOnClickListener(symbolClick)
            }
            symbolIsShow = true
        } ?: kotlin.run {
            llSymbol?.apply {
                visibility = View.GONE
                setOnClickListener(null)
            }
            symbolIsShow = false
        }
        updateFilterUI()
    }

    protected fun requestSecondUI(){
        getSecondTypeClick()?.let { secondTypeClick ->
            llSecondType?.apply {
                visibility = View.VISIBLE
                setOnClickListener(secondTypeClick)
            }
            secondTypeIsShow = true
        } ?: kotlin.run {
            llSecondType?.apply {
                visibility = View.GONE
                setOnClickListener(null)
            }
            secondTypeIsShow = false
        }
        updateFilterUI()
    }

    protected fun requestThirdUI(){
        getThirdTypeClick()?.let { thirdTypeClick ->
            llThirdType?.apply {
                visibility = View.VISIBLE
                setOnClickListener(thirdTypeClick)
            }
            thirdTypeIsShow = true
        } ?: kotlin.run {
            llThirdType?.apply {
                visibility = View.GONE
                setOnClickListener(null)
            }
            thirdTypeIsShow = false
        }
        updateFilterUI()
    }

    protected fun requestCancelUI(){
        getCancelAllClick()?.let { cancelAllClick ->
            tvCancelAll?.apply {
                visibility = View.VISIBLE
                setOnClickListener(cancelAllClick)
            }
            cancelIsShow = true
        } ?: kotlin.run {
            tvCancelAll?.apply {
                visibility = View.GONE
                setOnClickListener(null)
            }
            cancelIsShow = false
        }
        updateFilterUI()
    }

    /**
     * The divider colour is set only while the divider is shown. Example: all hooks null gives
     * every flag false, so the divider is GONE; only getCancelAllClick non-null makes it VISIBLE.
     */
    private fun updateFilterUI(){
        if(symbolIsShow || secondTypeIsShow|| thirdTypeIsShow|| cancelIsShow || filterIsShow){
            vBottomLine?.visibility = View.VISIBLE
            val isLight = App.getInstance().isLight

            BgColorUtil.setLineBgColor(vBottomLine, isLight)
        }else{
            vBottomLine?.visibility = View.GONE
        }
    }


    /**
     * Subclass hooks: a non-null return shows the matching control with that listener. All are
     * read during onCreateView, and getFilterClick only there. The selector and cancel hooks are
     * read again whenever their request*UI method is called.
     */
    open fun getSymbolClick(): View.OnClickListener? {
        return null
    }

    open fun getSecondTypeClick(): View.OnClickListener?{
        return null
    }

    open fun getThirdTypeClick(): View.OnClickListener?{
        return null
    }

    open fun getFilterClick(): View.OnClickListener?{
        return null
    }

    open fun getCancelAllClick(): View.OnClickListener?{
        return null
    }

}
