/*
 * Shows a grid of service shortcuts, grouped under section titles, and sends each tap to a web
 * page, a screen or a check. onCreate fills the list with a title row followed by its tiles,
 * onLayoutCreated lays it out four tiles to a row, and onItemClick passes the tapped HomeFunType
 * to homeFun. Deposit is the one tile that waits on the presenter: requestUserLimit answers
 * through onUserLimitCallback, which either shows a KYC dialog or opens the deposit picker.
 * Screens started with a request code report back through onActivityResult, which opens the next
 * screen or passes the result on to whoever opened this one.
 */
package com.dravera.ex.index.home.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.data.limit.KycLimitState
import com.dravera.ex.data.limit.LimitType
import com.dravera.ex.data.limit.UserLimit
import com.dravera.ex.home.article.ArticleListActivity
import com.dravera.ex.home.buycrypto.BuyCryptoActivity
import com.dravera.ex.home.buycrypto.BuyCryptoCreateOrderData
import com.dravera.ex.index.HomeFunAdapter
import com.dravera.ex.index.HomeFunItemDecoration
import com.dravera.ex.index.coupons.CouponsActivity
import com.dravera.ex.index.earn.home.EarnActivity
import com.dravera.ex.index.transfer.TransferActivity
import com.dravera.ex.person.new_kyc.IdentityStatus
import com.dravera.ex.person.new_kyc.identity_detail.AuthenticationShowActivity
import com.dravera.ex.person.new_kyc.identity_list.IdentityVerificationDetailActivity
import com.dravera.ex.person_center.asset.recharge.RechargeActivity
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.person_center.others.assets.spot.deposit.AssetsDepositActivity
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.LanguageType
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.tools.utils.ZendeskUtil
import com.dravera.ex.widget.dialog.bic.KycCompleteTipDialog
import com.ice.work.lib.base.CreatePresenter
import io.reactivex.disposables.Disposable
import unnamed.HomeFunServicePresenter
import unnamed.IHomeFunView

@CreatePresenter(HomeFunServicePresenter::class)
class HomeFunServiceActivity :
    NewBaseListActivity<IHomeFunView, HomeFunServicePresenter, HomeFunAdapter.HomeFunData, BaseViewHolder, HomeFunAdapter>(),
    IHomeFunView {
    companion object {
        /**
         * Starts this screen with a request code, so the caller's onActivityResult gets the
         * results this screen passes on with setResult (from Earn when goWallet is set, and from
         * Coupons).
         */
        fun open(activity: BaseActivity<*, *>, requestCode: Int) {
            val intent = Intent(activity, HomeFunServiceActivity::class.java)
            activity.goToActivity(intent, requestCode)
        }
    }

    /**
     * Built on the first restricted deposit check and then reused for every later one, so each tap
     * doesn't stack a new dialog.
     */
    private var kycVerificationDialog: KycCompleteTipDialog? = null
    /**
     * Holds the latest user-limit request started by the Deposit tile, so onDestroy can dispose
     * it.
     */
    private var kycVerificationRequest: Disposable? = null

    /**
     * These request codes tell apart the results that arrive in onActivityResult; each value must
     * stay distinct for the right branch to run.
     */
    private val REQUEST_CODE_EARN = 6011
    private val REQUESTCODE_DEPOSIT = 6012
    private val REQUEST_CODE_BUY_CRYPTO = 6013
    private val REQUEST_CODE_COUPONS = 6026
    private val REQUEST_CODE_KYC_SUBMIT_STATUS = 7001
    private val REQUEST_CODE_REVIEWING = 7002

    override fun isMvpEnabled() = true

    override fun onLayoutCreated() {

        val recyclerView = getRecyclerView()
        val adapter = getListAdapter()

        // Four columns per row. Tiles take one span and title rows take all four, so a group of
        // five tiles fills one row of four and puts one tile on the next.
        val manager = GridLayoutManager(this, 4)
        // Group headers span the whole row
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(p0: Int) =
                adapter?.run { if (getItemViewType(p0) != GROUP_ITEM_TYPE) 1 else manager.spanCount }
                    ?: 1
        }

        // The 16dp side margins are set only when the list sits in a CoordinatorLayout; with any
        // other layout params the safe cast gives null and no margin is set.
        val padding = ScreenUtil.dpToPx(this, 16f)
        (recyclerView?.layoutParams as? CoordinatorLayout.LayoutParams)?.setMargins(
            padding,
            0,
            padding,
            0
        )
        recyclerView?.layoutManager = manager
        recyclerView?.addItemDecoration(
            HomeFunItemDecoration(
                this,
                adapter
            )
        )
    }

    /**
     * The list is built locally and never changes, so pull-to-refresh and load-more are turned
     * off.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return false
    }

    override fun getTitleText(): String {
        return getString(R.string.key_home_services)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending user-limit request, so its callback doesn't reach a destroyed
        // activity.
        kycVerificationRequest?.dispose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Order matters here: each title row must come just before its own tiles, because the grid
        // gives any title row a full row and each tile one column. NewMore and Information are
        // never added, so they don't show.
        val listData = getListData()
        // 推荐
        HomeFunAdapter.HomeFunData(getString(R.string.key_home_more_recommended)).let { listData.add(it) }
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewRewardsHub))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewReferral))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewCoupons))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.CopyTrading))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewP2P))
        // 资产
        HomeFunAdapter.HomeFunData(getString(R.string.key_home_common_function)).let { listData.add(it) }
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewDeposit))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewTransfer))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewThirdPartPayment))

        // 理财
        HomeFunAdapter.HomeFunData(getString(R.string.key_assets_earn_title)).let { listData.add(it) }
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewEarn))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewLaunchpad))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.IEO))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.TokenListing))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.KickStarter))

        // 信息
        HomeFunAdapter.HomeFunData(getString(R.string.key_home_more_info)).let { listData.add(it) }
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewAboutUs))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewAboutBit))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewAnnouncement))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewBlog))

        HomeFunAdapter.HomeFunData(getString(R.string.key_home_more_others)).let { listData.add(it) }
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewDao))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.NewSupport))
        listData.add(HomeFunAdapter.HomeFunData(HomeFunType.Institutional))
    }

    override fun onItemClick(data: HomeFunAdapter.HomeFunData, pos: Int) {
        // Anything that isn't a HomeFunType, including null, is ignored, so taps on title rows do
        // nothing.
        data.data?.let { funType ->
            if (funType is HomeFunType) {
                homeFun(funType)
            }
        }
    }


    /**
     * Returns true when it only sent the user to log in, and false once the tile's action has run.
     * For example, tapping NewCoupons while logged out opens login, because its needLogin is true;
     * tapping NewAnnouncement while logged out still opens the page.
     */
    private fun homeFun(homeFunType: HomeFunType): Boolean {
        if (homeFunType.needLogin && !isLogin()) {
            goLoginActivity()
            return true
        }
        when (homeFunType) {
            HomeFunType.NewRewardsHub -> WebActivity.startOpen(this, Constants.WEBURL_NOVICE)
            HomeFunType.NewCoupons -> CouponsActivity.open(this, REQUEST_CODE_COUPONS)
            HomeFunType.NewReferral -> WebActivity.startOpen(this, Constants.WEBURL_INVITATION)

            // Opens nothing right away. The presenter checks the deposit limits and answers in
            // onUserLimitCallback, and the returned Disposable is kept so it can be cancelled.
            HomeFunType.NewDeposit -> kycVerificationRequest = mvpPresenter.requestUserLimit()
            // Opens the transfer screen with the coin, the source and target accounts and the last
            // number fixed exactly as written.
            HomeFunType.NewTransfer -> TransferActivity.OPEN.startTransfer(
                this,
                "USDT",
                TransferActivity.TransferAccountType.future,
                TransferActivity.TransferAccountType.spot,
                100
            )
            // The request code sends the chosen order back to the REQUEST_CODE_BUY_CRYPTO branch,
            // which opens its payment URL.
            HomeFunType.NewThirdPartPayment -> goToActivity(
                Intent(
                    this,
                    BuyCryptoActivity::class.java
                ), REQUEST_CODE_BUY_CRYPTO
            )

            HomeFunType.NewEarn -> goToActivity(
                Intent(this, EarnActivity::class.java),
                REQUEST_CODE_EARN
            )
            HomeFunType.NewBlog -> WebActivity.startOpen(this, Constants.WEBURL_BLOG)
            HomeFunType.NewLaunchpad -> WebActivity.startOpen(this, Constants.WEBURL_LAUNCHPAD)
            HomeFunType.CopyTrading -> WebActivity.startOpen(this, Constants.WEBURL_COPY_TRADING)

            HomeFunType.NewAboutUs -> WebActivity.startOpen(this, Constants.WEBURL_ABOUT_US)
            HomeFunType.NewAboutBit -> WebActivity.startOpen(this, Constants.WEBURL_ACTPAGE)
            // The announcement URL comes from LanguageType, built from the NewAnnouncement type
            // and the H5_ANNOUNCEMENT base, rather than from one fixed constant.
            HomeFunType.NewAnnouncement -> WebActivity.startOpen(
                this,
                LanguageType.getZendeskLanguageUrl(
                    LanguageType.FunType.NewAnnouncement,
                    Constants.H5_ANNOUNCEMENT
                )
            )
            HomeFunType.NewDao -> WebActivity.startOpen(this, Constants.WEBURL_DAO)
            HomeFunType.NewSupport -> ZendeskUtil.openZendeskPage(this)


            HomeFunType.IEO -> WebActivity.startOpen(this, Constants.WEBURL_IEO)
            HomeFunType.TokenListing -> WebActivity.startOpen(this, Constants.WEBURL_LISTING)
            HomeFunType.KickStarter -> WebActivity.startOpen(this, Constants.WEBURL_KICKSTARTER)
            HomeFunType.NewP2P -> WebActivity.startOpen(this, Constants.H5_P2P)
            HomeFunType.Information -> goToActivity(Intent(this, ArticleListActivity::class.java))

            HomeFunType.Institutional -> WebActivity.startOpen(this,Constants.WEBURL_INSTITUTIONAL )
            else -> {}
        }
        return false
    }

    /**
     * Each entry carries its label, a light and a dark icon, and whether it needs a logged-in
     * user; the adapter is given the theme flag in listActivityAdapter.
     */
    enum class HomeFunType constructor(
        @StringRes val stringRes: Int,
        @DrawableRes val iconResLight: Int,
        @DrawableRes val iconResDark: Int,
        val needLogin: Boolean
    ) {


        NewRewardsHub(
            R.string.key_home_rewards_hub,
            R.mipmap.icon_home_new_rewards_hub_light,
            R.mipmap.icon_home_new_rewards_hub_dark,
            false
        ),

        NewCoupons(
            R.string.key_futures_voucher_coupons,
            R.mipmap.icon_home_new_coupons_light,
            R.mipmap.icon_home_new_coupons_dark,
            true
        ),
        NewReferral(
            R.string.key_personal_referral,
            R.mipmap.icon_home_new_referral_light,
            R.mipmap.icon_home_new_referral_dark,
            true
        ),


        NewDeposit(
            R.string.key_assets_deposit,
            R.mipmap.icon_home_new_deposit_light,
            R.mipmap.icon_home_new_deposit_dark,
            true
        ),
        NewTransfer(
            R.string.key_common_transfer,
            R.mipmap.icon_home_new_transfer_light,
            R.mipmap.icon_home_new_transfer_dark,
            true
        ),
        NewThirdPartPayment(
            R.string.key_home_3_party_payment,
            R.mipmap.icon_home_new_third_party_payment_light,
            R.mipmap.icon_home_new_third_party_payment_dark,
            true
        ),

        NewEarn(
            R.string.key_assets_earn_title,
            R.mipmap.icon_home_new_earn_light,
            R.mipmap.icon_home_new_earn_dark,
            false
        ),

        NewBlog(
            R.string.fixed_text_blog,
            R.mipmap.icon_home_new_blog_light,
            R.mipmap.icon_home_new_blog_dark,
            true
        ),
        NewLaunchpad(
            R.string.key_home_launchpad,
            R.mipmap.icon_home_new_lunchpad_light,
            R.mipmap.icon_home_new_lunchpad_dark,
            true
        ),

        NewAboutUs(
            R.string.key_personal_about_dravera,
            R.mipmap.icon_home_new_about_us_light,
            R.mipmap.icon_home_new_about_us_dark,
            true
        ),
        NewAboutBit(
            R.string.key_home_about_bit,
            R.mipmap.icon_home_new_about_bit_light,
            R.mipmap.icon_home_new_about_bit_dark,
            true
        ),
        NewAnnouncement(
            R.string.key_home_announcement,
            R.mipmap.icon_home_new_announcement_light,
            R.mipmap.icon_home_new_announcement_dark,
            false
        ),
        NewDao(
            R.string.key_home_dao,
            R.mipmap.icon_home_new_dao_light,
            R.mipmap.icon_home_new_dao_daark,
            true
        ),
        NewSupport(
            R.string.key_personal_customer_support,
            R.mipmap.icon_home_new_support_light,
            R.mipmap.icon_home_new_support_dark,
            false
        ),

        NewMore(
            R.string.key_common_more,
            R.mipmap.icon_home_new_more_light,
            R.mipmap.icon_home_new_more_dark,
            false
        ),

        IEO(
            R.string.fixed_text_ieo,
            R.mipmap.icon_home_new_ieo_light,
            R.mipmap.icon_home_new_ieo_dark,
            false
        ),
        TokenListing(
            R.string.key_home_token_listing,
            R.mipmap.icon_home_new_token_listing_light,
            R.mipmap.icon_home_new_token_listing_dark,
            false
        ),
        KickStarter(
            R.string.key_home_kickstarter,
            R.mipmap.icon_home_new_kickstarter_light,
            R.mipmap.icon_home_new_kickstarter_dark,
            true
        ),
        CopyTrading(
            R.string.key_futures_copy_trading_title,
            R.mipmap.icon_home_copy_trading_light,
            R.mipmap.icon_home_copy_trading_dark,
            true
        ),
        NewP2P(
            R.string.key_home_p2p_trading,
            R.mipmap.icon_home_p2p_light,
            R.mipmap.icon_home_p2p_dark,
            true
        ),

        Institutional(
            R.string.key_Institutional,
            R.mipmap.icon_home_institutional_light,
            R.mipmap.icon_home_institutional_dark,
            true
        ),


        /**
         * Has no icons (-1) and uses the error string as its label. homeFun can open the article
         * list for it, but onCreate never adds it to the list.
         */
        Information(R.string.error, -1, -1, false),
        ;

        /**
         * Turns the entry's string resource into text in the given context's language.
         */
        fun getShowStr(context: Context) = context.getString(stringRes)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without an Intent are ignored in every branch.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_EARN) {
                // Earn's result is passed up only when it asks to go to the wallet; in every other
                // case this screen stays open.
                if (data.getBooleanExtra("goWallet", false)) {
                    setResult(Activity.RESULT_OK, data)
                    finishIt()
                }
            } else if (requestCode == REQUEST_CODE_COUPONS) {
                // A coupons result is always handed to the caller with the same data, and this
                // screen closes.
                setResult(Activity.RESULT_OK, data)
                finishIt()
            } else if (requestCode == REQUESTCODE_DEPOSIT) {
                // 充值
                val assetData =
                    data.getSerializableExtra("extra_key_asset") as NewAssetData
                RechargeActivity.open(this, assetData.asset_code)
            } else if (requestCode == REQUEST_CODE_BUY_CRYPTO) {
                // 购买数字货币
                val createOrderData =
                    data.getSerializableExtra("result") as BuyCryptoCreateOrderData?
                if (createOrderData != null) {
                    WebActivity.startOpen(this, createOrderData.url)
                } else {
                    showFailToastMsg(getString(R.string.error))
                }
            } else if (requestCode == REQUEST_CODE_KYC_SUBMIT_STATUS) {
                val result =
                    data.getSerializableExtra("verification_submit_status") as? IdentityStatus
                if (result is IdentityStatus) {
                    when (result) {
                        // The message joins the two submitted-successfully strings with a newline,
                        // so it shows as two lines.
                        IdentityStatus.ReviewIng -> AuthenticationShowActivity.open(
                            this,
                            IdentityStatus.ReviewIng,
                            "${getString(R.string.key_personal_kyc_submitted_successfully_1)}\n${getString(
                                R.string.key_personal_kyc_submitted_successfully_2
                            )}",
                            getString(R.string.key_common_submitted_successfully),
                            getString(R.string.key_personal_got_it),
                            REQUEST_CODE_REVIEWING
                        )
                        else -> {
                        }
                    }
                }
            }
        }

    }

    /**
     * Completes the Deposit tile's flow that requestUserLimit started.
     */
    override fun onUserLimitCallback(limit: UserLimit) {
        // A null result means deposits aren't limited by KYC, which leads straight to the deposit
        // picker below.
        val result = limit.checkKycLimit(LimitType.Deposit)
        if (result != null) {
            if (kycVerificationDialog == null) {
                kycVerificationDialog =
                    KycCompleteTipDialog(this@HomeFunServiceActivity) {
                        IdentityVerificationDetailActivity.open(
                            this@HomeFunServiceActivity,
                            REQUEST_CODE_KYC_SUBMIT_STATUS
                        )
                    }
            }
            // The flag is true only for UnderReview, so the dialog can tell a pending review apart
            // from other limit states. When the dialog reference is null, the elvis falls through
            // to the error toast.
            kycVerificationDialog?.show(result == KycLimitState.UnderReview)
                ?: showFailToastMsg(R.string.error)
        } else {
            // 查看通过，不需要弹窗
            AssetsDepositActivity.INSTANCE.open(
                this@HomeFunServiceActivity,
                REQUESTCODE_DEPOSIT
            )
        }

    }

    /**
     * Gives the adapter the same listData that onCreate filled, together with the theme flag.
     */
    override fun listActivityAdapter() = HomeFunAdapter(this, listData, setDefaultThemeIsLight())
}
