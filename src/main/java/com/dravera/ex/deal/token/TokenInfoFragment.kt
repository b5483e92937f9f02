/*
 * Displays details of one token: logo, names, issue date, circulation, total supply, three
 * external links and an introduction. onCreateView looks up each view once and applies the theme
 * reported by the listener. loadInfoData asks the presenter to load an asset, and onDetail, the
 * ITokenInfoView callback, fills the views from a TokenInfoData. cleanInfoData puts placeholder
 * text back between assets. reloadTheme switches text colors, link row backgrounds and icons
 * between light and dark. The listener must be set before onCreateView for the first theme to
 * follow it; otherwise dark is used.
 */
package com.dravera.ex.deal.token

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.index.kline.TokenInfoData
import com.dravera.ex.person_center.others.WebActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@CreatePresenter(TokenInfoPresenter::class)
class TokenInfoFragment : BaseFragment<ITokenInfoView, TokenInfoPresenter>(), ITokenInfoView {
    /**
     * Read only in onCreateView to pick the initial theme. When it is null, the dark theme is
     * applied.
     */
    private var tokenInfoListener: OnTokenInfoListener? = null

    fun setTokenInfoListener(listener: OnTokenInfoListener) {
        this.tokenInfoListener = listener
    }

    /**
     * These references stay null until onCreateView runs, which is why most writes below check for
     * null first.
     */
    private var ivTokenLogo: ImageView? = null
    private var tvCryptoName: TextView? = null

    private var tvTokenName: TextView? = null
    private var tvTokenIssueDate: TextView? = null
    private var tvTokenCirculation: TextView? = null
    private var tvTokenTotalSupply: TextView? = null
    private var tvOfficialLinksFlag: TextView? = null
    private var tvWebSiteFlag: TextView? = null
    private var ivWebSiteFlag: ImageView? = null
    private var tvWhitePaperFlag: TextView? = null
    private var ivWhitePaperFlag: ImageView? = null
    private var tvBlockChainExplorerFlag: TextView? = null
    private var ivBlockchainExplorerFlag: ImageView? = null
    private var tvIntroductionFlag: TextView? = null

    /**
     * The three link rows. Each is shown and clickable only when its URL is non-empty.
     */
    private var llTokenExplorer: LinearLayout? = null
    private var llTokenWhitePaper: LinearLayout? = null
    private var llTokenOfficial: LinearLayout? = null
    private var tvTokenIntroduction: TextView? = null

    override fun getContentId(): Int {
        return R.layout.fragment_tokeninfo_spot
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View? = super.onCreateView(inflater, container, savedInstanceState)
        ivTokenLogo = root?.findViewById(R.id.iv_token_logo)
        tvCryptoName = root?.findViewById(R.id.tv_crypto_name)
        tvTokenName = root?.findViewById(R.id.tv_token_name)
        tvTokenIssueDate = root?.findViewById(R.id.tv_token_issue_date)
        tvTokenCirculation = root?.findViewById(R.id.tv_token_circulation)
        tvTokenTotalSupply = root?.findViewById(R.id.tv_token_supply)
        tvOfficialLinksFlag = root?.findViewById(R.id.tv_official_links_flag)
        tvWebSiteFlag = root?.findViewById(R.id.tv_web_site_flag)
        ivWebSiteFlag = root?.findViewById(R.id.iv_web_site_flag)
        tvWhitePaperFlag = root?.findViewById(R.id.tv_white_paper_flag)
        ivWhitePaperFlag = root?.findViewById(R.id.iv_white_paper_flag)
        tvBlockChainExplorerFlag = root?.findViewById(R.id.tv_block_chain_explorer_flag)
        ivBlockchainExplorerFlag = root?.findViewById(R.id.iv_block_chain_explorer_flag)
        tvIntroductionFlag = root?.findViewById(R.id.tv_token_introduction_flag)
        llTokenExplorer = root?.findViewById(R.id.ll_blockchanin_explorer)
        llTokenWhitePaper = root?.findViewById(R.id.ll_whitepaper)
        llTokenOfficial = root?.findViewById(R.id.ll_website)
        tvTokenIntroduction = root?.findViewById(R.id.tv_token_introduction)
        // Runs after all lookups so the recolor reaches every view. The fragment is attached at
        // this point, so colors and backgrounds are applied along with the icons.
        reloadTheme(
            if (tokenInfoListener != null) tokenInfoListener!!.currentThemeIsLight else false
        )
        return root
    }

    override fun onDetail(info: TokenInfoData) {
        // ivTokenLogo is force-unwrapped, so onDetail must only be called after onCreateView.
        // CircleCrop draws the icon as a circle.
        Glide.with(this).load(info.icon).apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(ivTokenLogo!!)
        if (tvTokenName != null) {
            tvTokenName!!.text = info.asset_code
        }
        if(tvCryptoName!=null){
            tvCryptoName!!.text = info.full_name
        }
        // The pattern has no zone field, so release_time is read in the formatter's default zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        if (tvTokenIssueDate != null) {
            // A null release_time, or any string the pattern cannot parse (e.g. one without the T
            // separator), shows -- instead of a date.
            tvTokenIssueDate!!.text = try {
                if (info.release_time == null) {
                    "--"
                } else {
                    val srcDate = dateFormat.parse(info.release_time)
                    dateFormat.timeZone = TimeZone.getDefault()
                    // The displayed layout comes from DateUtil's chart pattern, not from the parse
                    // pattern above.
                    DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_kchart_y)
                        .format(Date(srcDate.time))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                "--"
            }
        }
        if (tvTokenCirculation != null) {
            tvTokenCirculation!!.text = info.circulation_total
        }
        if (tvTokenTotalSupply != null) {
            tvTokenTotalSupply!!.text = info.release_total
        }

        // All three link rows follow the same rule. A non-empty URL makes the row visible and
        // opens that URL in WebActivity on tap. A null or empty URL hides the row and clears the
        // old listener, so the previous token's link cannot be opened.
        if (!TextUtils.isEmpty(info.block_query)) {
            llTokenExplorer?.run {
                // requireContext is evaluated at tap time, so the fragment must still be attached
                // when the row is tapped.
                setOnClickListener { WebActivity.startOpenByAction(requireContext(), info.block_query) }
                visibility = View.VISIBLE
            }
        } else {
            llTokenExplorer?.run {
                setOnClickListener(null)
                visibility = View.GONE
            }
        }

        if (!TextUtils.isEmpty(info.white_paper)) {
            llTokenWhitePaper?.run {
                setOnClickListener { WebActivity.startOpenByAction(requireContext(), info.white_paper) }
                visibility = View.VISIBLE
            }
        } else {
            llTokenWhitePaper?.run {
                setOnClickListener(null)
                visibility = View.GONE
            }
        }

        if (!TextUtils.isEmpty(info.official_website)) {
            llTokenOfficial?.run {
                setOnClickListener { WebActivity.startOpenByAction(requireContext(), info.official_website) }
                visibility = View.VISIBLE
            }
        } else {
            llTokenOfficial?.run {
                setOnClickListener(null)
                visibility = View.GONE
            }
        }
        if (tvTokenIntroduction != null) {
            tvTokenIntroduction!!.text = info.detail
        }
    }

    /**
     * Only starts the load; the views change when onDetail is called later.
     */
    fun loadInfoData(baseAsset: String) {
        mvpPresenter.loadAsset(baseAsset)
    }

    /**
     * Resets text to --, clears the logo and drops the link listeners. Row visibility, the flag
     * labels and the icons are left as they are.
     */
    fun cleanInfoData() {
        ivTokenLogo?.run{
            setImageDrawable(null)
        }
        tvTokenName?.run {
            text = "--"
        }
        tvTokenIssueDate?.run {
            text = "--"
        }
        tvCryptoName?.run{
            text = "--"
        }
        tvTokenCirculation?.run {
            text = "--"
        }
        tvTokenTotalSupply?.run {
            text = "--"
        }

        llTokenExplorer?.run {
            setOnClickListener(null)
        }

        llTokenWhitePaper?.run {
            setOnClickListener(null)
        }

        llTokenOfficial?.run {
            setOnClickListener(null)
        }

        if (tvTokenIntroduction != null)
            tvTokenIntroduction!!.text = "--"
    }

    /**
     * Colors and row backgrounds need a Context, so they are skipped while the fragment is not
     * attached. The icon swaps below need none and run either way, but do nothing before
     * onCreateView has found the views.
     */
    fun reloadTheme(isLight: Boolean) {
        if (isAdded) {
            val color = ContextCompat.getColor(
                requireContext(),
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
            TextViewUtil.getInstance().setTextColor2(
                color,
                tvCryptoName,
                tvTokenName,
                tvTokenIssueDate,
                tvTokenCirculation,
                tvTokenTotalSupply,
                tvOfficialLinksFlag,
                tvIntroductionFlag,
                tvWebSiteFlag,
                tvWhitePaperFlag,
                tvBlockChainExplorerFlag
            )
            val bg = if (isLight) {
                R.color.bic_input_bg_color_light
            } else {
                R.color.bic_input_bg_color_dark
            }
            // The 22dp corner radius converted to pixels, e.g. 66px at density 3.
            val radius = ScreenUtil.dip2px(requireContext(), 22f)
            ShapeUtil.getInstance()
                .setFillViewRadio(requireContext(), llTokenExplorer, bg, null, radius)
            ShapeUtil.getInstance()
                .setFillViewRadio(requireContext(), llTokenWhitePaper, bg, null, radius)
            ShapeUtil.getInstance()
                .setFillViewRadio(requireContext(), llTokenOfficial, bg, null, radius)
        }
        if (ivWebSiteFlag != null) {
            ivWebSiteFlag!!.setImageResource(if (isLight) R.mipmap.icon_token_info_website_light else R.mipmap.icon_token_info_website_dark)
        }
        if (ivWhitePaperFlag != null) {
            ivWhitePaperFlag!!.setImageResource(if (isLight) R.mipmap.icon_token_info_white_paper_light else R.mipmap.icon_token_info_white_paper_dark)
        }
        if (ivBlockchainExplorerFlag != null) {
            ivBlockchainExplorerFlag!!.setImageResource(if (isLight) R.mipmap.icon_token_info_block_explorer_light else R.mipmap.icon_token_info_block_explorer_dark)
        }
    }

    /**
     * Returns true; loadInfoData relies on mvpPresenter being available.
     */
    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Implemented by the host to report the current theme. It is read once, in onCreateView.
     */
    interface OnTokenInfoListener {
        val currentThemeIsLight: Boolean
    }
}
