/*
 * Lets the user choose where the K-line chart sits on the trade screen (top, bottom or none) and
 * stores that choice. onCreateView binds the views and wires a click listener on each of the three
 * rows. It then loads the stored position from Hawk, keeps a copy as the origin, and paints both
 * the selection and the theme images. A click only changes the in-memory position and repaints.
 * Nothing is saved until getBackIntentExtra runs, and it saves only when the position differs from
 * the origin.
 */
package com.dravera.ex.index

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.trade.KLineOnTradePos
import com.dravera.ex.tools.utils.ScreenUtil
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

class TradeLayoutSettingsFragment : BaseFragment<IViewBase, BasePresenter<IViewBase>>() {
    /**
     * Extra key put on the result intent to tell the receiver that the stored K-line position was
     * changed here.
     */
    companion object {
        const val TRADE_LAYOUT_KLINE_POSITION_CHANGE = "TRADE_LAYOUT_KLINE_POSITION_CHANGE"
    }

    /**
     * Current in-memory selection. Clicks change it, and updateUI reads it to decide which row is
     * highlighted.
     */
    private var klineTradePos = KLineOnTradePos.None
    /**
     * Value loaded at creation. getBackIntentExtra compares against it so an unchanged choice is
     * neither written back nor flagged.
     */
    private var klineTradePosOrigin = KLineOnTradePos.None

    private var tvTitle: TextView? = null
    private var llTop: LinearLayout? = null
    private var llBottom: LinearLayout? = null
    private var llNone: LinearLayout? = null

    private var ivTop: ImageView? = null
    private var ivBottom: ImageView? = null
    private var ivNone: ImageView? = null

    /**
     * Overlay views, one per option. Only the selected option's overlay is made visible and given
     * a rounded fill.
     */
    private var vTop: View? = null
    private var vBottom: View? = null
    private var vNone: View? = null

    private var tvTop: TextView? = null
    private var tvBottom: TextView? = null
    private var tvNone: TextView? = null

    override fun isMvpEnabled(): Boolean {
        return false
    }

    override fun getContentId(): Int {
        return R.layout.fragment_layout_trade_settings
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parent = super.onCreateView(inflater, container, savedInstanceState)
        tvTitle = parent?.findViewById<TextView>(R.id.tv_layout_title)
        llTop = parent?.findViewById<LinearLayout>(R.id.ll_top)
        llBottom = parent?.findViewById<LinearLayout>(R.id.ll_bottom)
        llNone = parent?.findViewById<LinearLayout>(R.id.ll_none)
        ivTop = parent?.findViewById<ImageView>(R.id.iv_top)
        ivBottom = parent?.findViewById<ImageView>(R.id.iv_bottom)
        ivNone = parent?.findViewById<ImageView>(R.id.iv_none)
        vTop = parent?.findViewById<View>(R.id.v_cover_top)
        vBottom = parent?.findViewById<View>(R.id.v_cover_bottom)
        vNone = parent?.findViewById<View>(R.id.v_cover_none)
        tvTop = parent?.findViewById<TextView>(R.id.tv_top)
        tvBottom = parent?.findViewById<TextView>(R.id.tv_bottom)
        tvNone = parent?.findViewById<TextView>(R.id.tv_none)
        // Each row listener ignores a click on the option that is already selected. That way the
        // repaint and the toast happen only on a real change.
        llTop?.setOnClickListener {
            if (klineTradePos != KLineOnTradePos.Top) {
                klineTradePos = KLineOnTradePos.Top
                updateUI()
                showSuccessToastMsg(getString(R.string.key_spot_setting_more_settings_changed))
            }
        }
        llBottom?.setOnClickListener {
            if (klineTradePos != KLineOnTradePos.Bottom) {
                klineTradePos = KLineOnTradePos.Bottom
                updateUI()
                showSuccessToastMsg(getString(R.string.key_spot_setting_more_settings_changed))
            }
        }
        llNone?.setOnClickListener {
            if (klineTradePos != KLineOnTradePos.None) {
                klineTradePos = KLineOnTradePos.None
                updateUI()
                showSuccessToastMsg(getString(R.string.key_spot_setting_more_settings_changed))
            }
        }

        // Hawk returns Top when nothing is stored under this key, so the field default of None is
        // overwritten here before the first paint.
        klineTradePos = Hawk.get("trade_kline_pos", KLineOnTradePos.Top)
        // The origin must be copied after loading, not from the field default. Otherwise a first
        // visit would always count as a change.
        klineTradePosOrigin = klineTradePos
        updateUI()
        reloadTheme()
        return parent
    }

    /**
     * Picks the light or dark preview image for each option from App's isLight flag. It is called
     * once, after the first updateUI.
     */
    private fun reloadTheme() {
        val isLight = App.getApp().isLight
        ivTop?.setImageResource(
            if (isLight!!) R.mipmap.bg_trade_kline_top_light
            else R.mipmap.bg_trade_kline_top_dark
        )
        ivBottom?.setImageResource(
            if (isLight!!) R.mipmap.bg_trade_kline_bottom_light
            else R.mipmap.bg_trade_kline_bottom_dark
        )
        ivNone?.setImageResource(
            if (isLight!!) R.mipmap.bg_trade_kline_none_light
            else R.mipmap.bg_trade_kline_none_dark
        )
    }

    private fun updateUI() {
        val isLight = App.getApp().isLight
        // Clears all three overlays and greys all three labels first, so that the option selected
        // before this call loses its highlight.
        vTop?.background = null
        vBottom?.background = null
        vNone?.background = null
        vTop?.visibility = View.GONE
        vBottom?.visibility = View.GONE
        vNone?.visibility = View.GONE
        TextViewUtil.getInstance()
            .setTextColor2(
                ContextCompat.getColor(requireContext(), R.color.new_gray),
                tvTop, tvBottom, tvNone
            )
        // The when covers every KLineOnTradePos value, so the selection always maps to one overlay
        // and, below, one label.
        val view = when (klineTradePos) {
            KLineOnTradePos.Top -> vTop
            KLineOnTradePos.Bottom -> vBottom
            KLineOnTradePos.None -> vNone
        }
        view?.let {
            it.visibility = View.VISIBLE
            // Gives the chosen overlay a filled background with a 6 dp corner radius, converted to
            // pixels for the current screen.
            ShapeUtil.getInstance().setFillViewRadio(
                requireContext(), it, null, R.color.bic_color, ScreenUtil.dpToPx(requireContext(), 6f)
            )
        }
        val textView = when (klineTradePos) {
            KLineOnTradePos.Top -> tvTop
            KLineOnTradePos.Bottom -> tvBottom
            KLineOnTradePos.None -> tvNone
        }
        // The selected label's colour follows the theme, while the other two stay gray from the
        // reset above.
        textView?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isLight!!) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
    }

    /**
     * Writes the new position to Hawk and sets TRADE_LAYOUT_KLINE_POSITION_CHANGE to true on the
     * given intent, but only when the choice differs from the loaded one. Otherwise the intent is
     * left untouched.
     */
    fun getBackIntentExtra(resultIntent: Intent) {
        if (klineTradePosOrigin != klineTradePos) {
            Hawk.put("trade_kline_pos", klineTradePos)
            resultIntent.putExtra(TRADE_LAYOUT_KLINE_POSITION_CHANGE, true)
        }
    }
}
