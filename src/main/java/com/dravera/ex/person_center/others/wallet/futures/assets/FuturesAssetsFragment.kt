/*
 * Shows the futures asset card: it binds the wallet balance, unrealized PnL and available balance
 * views plus a round logo, and hands taps on each value's flag label to a host-supplied listener
 * as a dialog request. The host must call setFuturesAssetsListener, or flag taps do nothing. The
 * host also pushes figures in as ready-made strings through the update methods. Those methods,
 * like reLoadTheme, may be called from any thread. They return early while the fragment is not
 * added, and they hop to the UI thread before touching views.
 */
package com.dravera.ex.person_center.others.wallet.futures.assets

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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.TextViewUtil

@CreatePresenter(FuturesAssetsPresenter::class)
class FuturesAssetsFragment :
    BaseFragment<IFuturesAssetsView, FuturesAssetsPresenter>(), IFuturesAssetsView {
    /**
     * Nullable on purpose: every use is a safe call, so taps that arrive before a listener is set
     * are ignored.
     */
    private var futuresAssetListener: FuturesAssetListener? = null

    fun setFuturesAssetsListener(listener: FuturesAssetListener) {
        futuresAssetListener = listener
    }

    /**
     * Every view field stays null until onCreateView runs, or if the layout lacks the id, so every
     * access goes through a safe call.
     */
    private var ivAssetLogo: ImageView? = null
    private var tvAssetName: TextView? = null
    private var tvAssetFullName: TextView? = null

    private var vLine: View? = null

    private var tvWalletBalance: TextView? = null
    private var tvWalletBalanceFlag: TextView? = null
    private var tvUnrealizedPnl: TextView? = null
    private var tvUnrealizedPnlFlag: TextView? = null
    private var tvAvailableBalance: TextView? = null
    private var tvAvailableBalanceFlag: TextView? = null

    override fun getContentId(): Int {
        return R.layout.fragment_wallet_futures_assets
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The returned root is nullable, so each lookup below yields null rather than throwing
        // when no view was produced.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        ivAssetLogo = view?.findViewById(R.id.iv_futures_asset_logo)
        tvAssetName = view?.findViewById(R.id.tv_asset_name)
        tvAssetFullName = view?.findViewById(R.id.tv_asset_name_full)
        tvWalletBalanceFlag = view?.findViewById(R.id.tv_wallet_futures_asset_wallet_balance_flag)
        tvUnrealizedPnlFlag = view?.findViewById(R.id.tv_unrealized_pnl_flag)
        tvAvailableBalanceFlag =
            view?.findViewById(R.id.tv_available_margin_equivalent_flag)
        tvUnrealizedPnl = view?.findViewById(R.id.tv_unrealized_pnl)
        tvWalletBalance = view?.findViewById(R.id.tv_wallet_futures_asset_wallet_balance)
        tvAvailableBalance = view?.findViewById(R.id.tv_available_margin_equivalent)
        vLine = view?.findViewById(R.id.v_wallet_futures_asset_line)

        // The logo is a fixed resource, cropped to a circle by Glide, not something chosen per
        // asset.
        ivAssetLogo?.let { imageView ->
            Glide.with(requireContext())
                .load(R.mipmap.icon_asset_usdt)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(imageView)
        }

        // Each flag passes a title resource plus optional bold and normal text resources; null
        // marks the part that topic has no text for.
        tvWalletBalanceFlag?.setOnClickListener {
            futuresAssetListener?.showDialog(
                R.string.key_assets_wallet_balance,
                R.string.key_assets_wallet_balance_formula,
                R.string.key_assets_balance_reflects_realized,
            )
        }
        tvUnrealizedPnlFlag?.setOnClickListener {
            // Unrealized PnL has no formula, so only the explanatory text is sent.
            futuresAssetListener?.showDialog(
                R.string.key_futures_unrealized_pnl,
                null,
                R.string.key_assets_pnl_at_closing,
            )
        }
        tvAvailableBalanceFlag?.setOnClickListener {
            // Available balance has a formula but no further explanation.
            futuresAssetListener?.showDialog(
                R.string.key_assets_earn_available_balance,
                R.string.key_assets_available_balance_formula,
                null,
            )
        }

        // Applies the app's current theme once the views exist, so the first frame matches without
        // waiting for an outside theme change.
        reLoadTheme(App.getApp().isLight)
        return view

    }

    /**
     * The isAdded check matters because requireActivity and requireContext throw when the fragment
     * is detached; runOnUiThread runs at once on the main thread and posts otherwise.
     */
    fun reLoadTheme(light: Boolean) {
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            val color = ContextCompat.getColor(
                requireContext(),
                if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
            // Only the name and the three value texts are recoloured; the full name and flag
            // labels keep their layout styling.
            TextViewUtil.getInstance()
                .setTextColor2(
                    color,
                    tvAssetName,
                    tvWalletBalance,
                    tvUnrealizedPnl,
                    tvAvailableBalance
                )
            vLine?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),

                    if (light) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
                )
            )
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Implemented by the host; showDialog takes string resource ids, and the two content ids may
     * be null.
     */
    interface FuturesAssetListener {
        fun getFuturesCouponAvailable(): Double

        fun showDialog(title: Int, boldContent: Int?, normalContent: Int?)
    }

    /**
     * The string is shown verbatim, so any number formatting is the caller's job; a call made
     * before the views are bound is dropped by the safe call.
     */
    fun updateAvailableBalance(availableBalanceStr: String) {
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            tvAvailableBalance?.text = availableBalanceStr
        }
    }

    /**
     * This uses the same guard and thread hop as updateAvailableBalance, so sign or colour
     * formatting of the PnL is up to the caller.
     */
    fun updateUnRealizedPnl(unrealizedPnlStr: String) {
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            tvUnrealizedPnl?.text = unrealizedPnlStr
        }
    }

    /**
     * This follows the same pattern for the wallet balance text.
     */
    fun updateWalletBalance(walletBalanceStr: String) {
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            tvWalletBalance?.text = walletBalanceStr
        }
    }
}
