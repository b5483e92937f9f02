/*
 * Shows a copy-trading entry made of an image and a button, and forwards button clicks to a
 * listener that the host sets. onCreateView lets the base class inflate the layout, caches both
 * views, wires the click and applies the current theme. The host can call reloadTheme again later
 * to reapply light or dark resources from the app-wide isLight flag.
 */
package com.dravera.ex.newfutures.copy_trading

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.tools.utils.ScreenUtil
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ShapeUtil

@CreatePresenter(CopyTradingPresenter::class)
class CopyTradingFragment : BaseFragment<ICopyTradingView, CopyTradingPresenter>() {

    override fun getContentId(): Int {
        return R.layout.fragment_copy_trading
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    private var copyListener: CopyTradingListener? = null

    fun setCopyTradingListener(listener: CopyTradingListener) {
        this.copyListener = listener
    }

    private var tvGoToCopyTrading: TextView? = null
    private var ivLogo: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        tvGoToCopyTrading = rootView?.findViewById(R.id.bt_copy_trading)
        ivLogo = rootView?.findViewById(R.id.iv_copy_trading)
        // The lambda reads copyListener when the click happens, so setCopyTradingListener works
        // before or after view creation; while no listener is set, a click does nothing.
        tvGoToCopyTrading?.setOnClickListener { copyListener?.onClickCopyTrading() }

        reloadTheme()
        return rootView
    }

    fun reloadTheme() {
        val isLight = App.getApp().isLight
        // requireContext throws when the fragment is not attached, so nothing is restyled until
        // isAdded is true; the flag above is read even when this block is skipped.
        if (isAdded) {
            ivLogo?.setImageResource(
                if (isLight) R.mipmap.bg_copy_trading_light else R.mipmap.bg_copy_trading_dark
            )
            // Gives the button a rounded fill in the theme's input background colour, with a 6dp
            // corner radius converted to pixels.
            ShapeUtil.getInstance().setFillViewRadio(
                requireContext(),
                tvGoToCopyTrading,
                if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
                ScreenUtil.dpToPx(requireContext(), 6f)
            )
            tvGoToCopyTrading?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                )
            )
        }
    }

    interface CopyTradingListener {
        fun onClickCopyTrading()
    }

}
