/*
 * A left-sliding dialog base that hands its view lifecycle to a SelectCoinDelegate supplied by the
 * subclass. The delegate is built in onCreate, so it exists before onCreateView, onViewCreated,
 * reloadTheme and onDestroyView use it. Selection and favorite events come back through itemClick
 * and itemFavorite and go on to an optional OnBaseCoinSelectListener. That listener can also
 * decide the theme.
 */
package com.dravera.ex.widget.dialog.bottom.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.widget.dialog.bottom.base.BaseLeftSlideDialogFragment
import com.gyf.immersionbar.ImmersionBar
import com.valdanix.meet.util.ScreenUtil

abstract class LeftSlideSelectCoinDialogFragment<T:IMarketData>:BaseLeftSlideDialogFragment(){

    /**
     * Set in onCreate; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var delegate:SelectCoinDelegate<T>

    /**
     * When null, clicks and favorite changes are dropped and the theme comes from the base class.
     */
    private var selectCoinListener:OnBaseCoinSelectListener<T>?=null

    fun setSelectCoinListener(listener:OnBaseCoinSelectListener<T>){
        this.selectCoinListener=listener
    }

    override fun getContentLayout(): Int {
        return R.layout.dialog_bottom_select_coin
    }

    abstract fun getSelfDelegate():SelectCoinDelegate<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate=getSelfDelegate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view=super.onCreateView(inflater, container, savedInstanceState)
        val contentView=delegate.onCreateView(view)
        // Pads the delegate's parent view on the left by the status-bar height; nothing is padded
        // if getParentView returns null.
        delegate.getParentView()?.setPadding(ImmersionBar.getStatusBarHeight(App.getContext()),0,0,0)
        // Throws if the delegate returns no view.
        return contentView!!
    }

    override fun getCurrentPageThemeIsLight(): Boolean {
        // The listener's answer wins; only a missing listener falls back to the base theme.
        return selectCoinListener?.currentPageIsLight()?:super.getCurrentPageThemeIsLight()
    }

    override fun onDestroyView() {
        // The delegate is torn down before the base view is destroyed.
        delegate.onDestroyView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate.onViewCreated(requireContext(), this)
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // 16dp in pixels, for example 48 at density 3; it fills the middle four of the eight
        // entries, and the outer four stay 0.
        val radios=ScreenUtil.dip2px(context,16f).toFloat()
        delegate.reloadTheme(requireContext(),isLight, floatArrayOf(0f,0f,radios,radios,radios,radios,0f,0f))
    }

    override fun getDefaultWidth(): Int {
        // Fixed at 375dp, for example 1125 pixels at density 3.
        return ScreenUtil.dip2px(requireContext(), 375f)
    }

    fun itemFavorite(data: T){
        selectCoinListener?.onItemFavoriteChange(data)
    }

    fun itemClick(data: T){
        selectCoinListener?.onItemCoinClick(data)
    }

    interface OnBaseCoinSelectListener<V:IMarketData>{
        fun currentPageIsLight():Boolean
        fun onItemFavoriteChange(t:V)
        fun onItemCoinClick(data:V)
    }

}
