/*
 * Builds and drives a home screen fragment with a header (asset total or sign-up prompt, banner,
 * shortcut grid, three featured coin cards, announcements), a title bar, and a tabbed ViewPager of
 * four market-list child fragments. Data comes in from the presenter through the INewHomeView2
 * callbacks and from a host that implements NewHomeFragmentListener. The host supplies currency
 * conversion, hidden-amount text and navigation. A scheduler started in onCreateView calls
 * queryListData every second. That method moves work onto a fixed pool, which refreshes every
 * child list and, while the fragment is in front, the featured cards. Banner and article lists are
 * cached with Hawk so the last copy appears before the network reply, and most view updates go
 * through runOnUiThread behind an isAdded check.
 */
package com.dravera.ex.index.home.parent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseTradePreferenceFragment
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.data.AnnounceBean
import com.dravera.ex.data.BannerData
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.ScanLoginData
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.deal.kline.SpotKChartActivity
import com.dravera.ex.home.article.HomeArticleAdapter
import com.dravera.ex.index.HomeFunLoggedAdapter
import com.dravera.ex.index.HomeFunUnLoggedAdapter
import com.dravera.ex.index.MainFragmentAdapter
import com.dravera.ex.index.MyPagerAdapter
import com.dravera.ex.index.QrCodeActivity
import com.dravera.ex.index.ScanLoginActivity
import com.dravera.ex.index.guide.HomeBannerIndicator
import com.dravera.ex.index.home.BaseHomeSpotFragment
import com.dravera.ex.index.home.base.BaseHomeFragment
import com.dravera.ex.index.home.base.BaseRefreshFragment
import com.dravera.ex.index.home.favorites.HomeFavoritesFragment
import com.dravera.ex.index.home.gainers.GainersFragment
import com.dravera.ex.index.home.hot.HotFragment
import com.dravera.ex.index.home.new_.NewFragment
import com.dravera.ex.index.home.rankings.RankingActivity
import com.dravera.ex.index.home.service.HomeFunServiceActivity
import com.dravera.ex.index.mail.MailActivity
import com.dravera.ex.index.register.RegisterActivity
import com.dravera.ex.person.me.MeActivity
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.search.HomeSearchActivity
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.PermissionUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.ex.ws.inner.InnerWebSocketManager
import com.dravera.ex.ws.inner.listener.InnerMessageListener
import com.elvishew.xlog.XLog
import com.ice.work.lib.BaseConstants
import com.ice.work.lib.base.CreatePresenter
import com.king.zxing.CameraScan
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil
import com.youth.banner.Banner
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Presenter-backed home fragment. View references are nullable because they are only filled once
 * getRefreshContainer and getRefreshTopView inflate their layouts, so every access uses safe
 * calls.
 */
@CreatePresenter(NewHomePresenter2::class)
class NewHomeFragment2 : BaseRefreshFragment<INewHomeView2, NewHomePresenter2>(), INewHomeView2 {
    /**
     * Host callback used for currency formatting, navigation and batch favourites. While it is
     * null, the matching actions do nothing and homeFunClick returns false.
     */
    var newHomeFragmentListener: NewHomeFragmentListener? = null
    private var clLoggedInfo: ConstraintLayout? = null
    private var llRegisterParent: LinearLayout? = null
    private var tvUnLoginTip: MeetTextView? = null
    private var llRectParent: LinearLayout? = null
    private var ntList: NewTabLayout3? = null
    private var vpList: ViewPager? = null
    private var tvToLogin: MeetTextView? = null
    private var bvBannerHome: Banner<BannerData, MyPagerAdapter>? = null
    private var llHomeHeaderParent: LinearLayout? = null
    private var rvAnnouncementList: RecyclerView? = null
    private var tvAnnouncementMore: MeetTextView? = null
    private var tvAnnouncementTitle: MeetTextView? = null
    private var tvRectName01: TextView? = null
    private var tvRectPercent01: TextView? = null
    private var tvRectQuote01: TextView? = null
    private var tvRectPrice02: TextView? = null
    private var tvRectName02: TextView? = null
    private var tvRectPercent02: TextView? = null
    private var tvRectQuote02: TextView? = null
    private var tvRectName03: TextView? = null
    private var tvRectPrice03: TextView? = null
    private var tvRectPercent03: TextView? = null
    private var tvRectQuote03: TextView? = null
    private var tvRectPrice01: TextView? = null
    private var homeArticleAdapter: HomeArticleAdapter? = null
    private var defaultLightTextColor: Int? = null
    private var defaultDarkTextColor: Int? = null

    private var tvTotalCurrencyUnit: TextView? = null
    private var tvTotalCurrency: TextView? = null
    private var ivTotalCurrencyChange: ImageView? = null
    private var ivAssetHide: ImageView? = null
    private var totalAsset = 0.0 //usdt
    private var tvTotalAssetBtc: TextView? = null
    private var tvAssetDeposit: TextView? = null
    /**
     * Toggled by the eye icon; false replaces both asset amounts with the host's hidden-amount
     * text.
     */
    private var showAssets = true
    private var unReadMailCount = 0
    private var ivTitleMail: ImageView? = null
    private var ivTitleSupport: ImageView? = null
    private var ivTitlePerson: ImageView? = null
    private var ivTitleScan: ImageView? = null
    private var rlTitleSearch: LinearLayout? = null
    private var tvTitleSearchHint: MeetTextView? = null
    private var mHighColor: Int? = null
    private var mLowColor: Int? = null
    /**
     * Five-thread pool that runs queryListData's work off the main thread; it lives for the whole
     * fragment and is shut down in onDestroy.
     */
    private val rectThreadPoolExecutor: ExecutorService = Executors.newFixedThreadPool(5)
    /**
     * Per-view scheduler, created in onCreateView and shut down and cleared in onDestroyView, so a
     * new one exists for each view instance.
     */
    private var homeScheduler: ScheduledExecutorService? = null
    private var vTabLine: View? = null

    /**
     * Request codes that onActivityResult uses to tell the profile screen result apart from the QR
     * scanner result.
     */
    private val REQUEST_CODE_CHANGE_THEME = 6023
    private val REQUEST_CODE_SCAN = 6025


    /**
     * Child list fragments in the same order as the tabs, so a tab position from the tab layout
     * indexes this list directly.
     */
    private val childFragments = mutableListOf<BaseHomeFragment<*, *>>()
    private var localHomeFavoriteFragment: HomeFavoritesFragment? = null
    private val localBannerList = mutableListOf<BannerData>()
    private var myPagerAdapter: MyPagerAdapter? = null
    private val localArticleList = mutableListOf<AnnounceBean>()
    private var homeCoin1: HomeCoin? = null
    private var homeCoin2: HomeCoin? = null
    private var homeCoin3: HomeCoin? = null
    /**
     * Tab index requested by changeViewPagerCurrentPos before the tab layout existed;
     * getRefreshContainer applies it once the tabs are built.
     */
    private var oneSignalCheckTabIndex: Int? = null
    /**
     * Any inner web-socket message, whatever its payload type, triggers an unread-mail recount,
     * which needRequestMailCount filters by login and resume state.
     */
    private val newMessageListener = object : InnerMessageListener {
        override fun onNewMessage(payLoadType: String) {
            needRequestMailCount()
        }
    }
    /**
     * Shared click listener for both shortcut adapters; it only forwards the tapped type to
     * homeFunClick, so the host decides the navigation.
     */
    private val onFunClick = object : BaseRecyclerViewAdapter.OnItemClickListener<HomeFunServiceActivity.HomeFunType> {
        override fun onItemClick(data: HomeFunServiceActivity.HomeFunType, pos: Int) {
            homeFunClick(data)
        }
    }
    private var mRvHomeFun: RecyclerView? = null
    private var funUnLoggedAdapter: HomeFunUnLoggedAdapter? = null
    private var funLoggedAdapter: HomeFunLoggedAdapter? = null
    private var funUnLoggedDecoration: HomeFunUnLoggedAdapter.HomeFunItemDecoration? = null
    private var funLoggedDecoration: HomeFunLoggedAdapter.HomeFunItemDecoration? = null
    private var funUnLoggedLayoutManager: GridLayoutManager? = null
    private var funLoggedLayoutManager: LinearLayoutManager? = null

    /**
     * Inflates the scrollable header, binds all header views, wires click handlers, builds the
     * four child tabs and the banner, then returns the view for the refresh container.
     */
    override fun getRefreshContainer(): View {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_header2_new, null)
        llRegisterParent = view.findViewById(R.id.ll_register)
        vTabLine = view.findViewById<View>(R.id.v_tab_line)
        clLoggedInfo = view.findViewById(R.id.cl_logged_info)
        tvTotalCurrency = view.findViewById(R.id.tv_total_currency)
        tvTotalCurrencyUnit = view.findViewById(R.id.tv_total_currency_unit)
        ivTotalCurrencyChange = view.findViewById(R.id.iv_total_currency_change)
        tvAssetDeposit = view.findViewById<TextView>(R.id.tv_home_asset_deposit)
        tvTotalAssetBtc = view.findViewById(R.id.tv_total_asset_btc)
        tvUnLoginTip = view.findViewById(R.id.tv_un_login_tip)
        tvToLogin = view.findViewById(R.id.tv_to_login)

        llHomeHeaderParent = view.findViewById<LinearLayout>(R.id.ll_home_header_parent)
        bvBannerHome = view.findViewById<Banner<BannerData, MyPagerAdapter>>(R.id.banner_home)
        mRvHomeFun = view.findViewById(R.id.rv_home_fun)
        llRectParent = view.findViewById<LinearLayout>(R.id.ll_rect)
        tvRectName01 = view.findViewById(R.id.tv_rect_name01)
        tvRectPrice01 = view.findViewById(R.id.tv_rect_price01)
        tvRectPercent01 = view.findViewById(R.id.tv_rect_percent01)
        tvRectQuote01 = view.findViewById(R.id.tv_rect_quote01)

        tvRectPrice02 = view.findViewById(R.id.tv_rect_price02)
        tvRectName02 = view.findViewById(R.id.tv_rect_name02)
        tvRectPercent02 = view.findViewById(R.id.tv_rect_percent02)
        tvRectQuote02 = view.findViewById(R.id.tv_rect_quote02)

        tvRectName03 = view.findViewById(R.id.tv_rect_name03)
        tvRectPrice03 = view.findViewById(R.id.tv_rect_price03)
        tvRectPercent03 = view.findViewById(R.id.tv_rect_percent03)
        tvRectQuote03 = view.findViewById(R.id.tv_rect_quote03)

        ntList = view.findViewById<NewTabLayout3>(R.id.nt_home_coin)
        vpList = view.findViewById<ViewPager>(R.id.vp_home_coin_list)

        tvAnnouncementMore = view.findViewById(R.id.tv_home_announcement_more)
        tvAnnouncementTitle = view.findViewById(R.id.tv_home_announcement_title)
        rvAnnouncementList = view.findViewById(R.id.rv_home_announcement)

        // Announcement rows open their resume field in the web screen; a row with an empty resume
        // shows a generic error toast instead.
        homeArticleAdapter = HomeArticleAdapter(
            requireContext(), App.app.isLight, localArticleList,
            object : BaseRecyclerViewAdapter.OnItemClickListener<AnnounceBean> {
                override fun onItemClick(data: AnnounceBean, pos: Int) {
                    if (!TextUtils.isEmpty(data.resume)) {
                        WebActivity.startOpen(requireContext(), data.resume)
                    } else {
                        showFailToastMsg(getString(R.string.error))
                    }
                }
            })
        rvAnnouncementList?.adapter = homeArticleAdapter
        rvAnnouncementList?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        tvAnnouncementMore?.setOnClickListener {
            homeFunClick(HomeFunServiceActivity.HomeFunType.Information)
        }
        // Each featured card opens the K-line chart for whatever coin currently occupies that
        // slot; before onLoaderRecData fills a slot, tapping it does nothing.
        view.findViewById<View>(R.id.cl_rect01).setOnClickListener {
            homeCoin1?.let {
                SpotKChartActivity.startKChartActivity(this, it.symbol)
            }
        }
        view.findViewById<View>(R.id.cl_rect02).setOnClickListener {
            homeCoin2?.let {
                SpotKChartActivity.startKChartActivity(this, it.symbol)
            }
        }
        view.findViewById<View>(R.id.cl_rect03).setOnClickListener {
            homeCoin3?.let {
                SpotKChartActivity.startKChartActivity(this, it.symbol)
            }
        }
        view.findViewById<View>(R.id.ll_currency_total).setOnClickListener {
            newHomeFragmentListener?.showChangeCurrencyDialog()
        }
        ivAssetHide = view.findViewById(R.id.iv_home_hide)
        // Flips visibility and redraws both the amounts and the eye icon so they stay in step.
        ivAssetHide?.setOnClickListener {
            showAssets = !showAssets
            upDatePriceUI()
            upDateHideUI()
        }
        tvToLogin?.setOnClickListener {
            if (!isLogin()) {
                goLoginActivity()
            }
        }
        //childFragment
        val args = Bundle()
        // One Bundle instance is shared as arguments by all four children: at most 7 rows each and
        // no inner scrolling, so the outer refresh view does the scrolling.
        args.putInt(BaseHomeFragment.DEFAULT_MAX_SIZE, 7)
        args.putBoolean(BaseHomeFragment.DEFAULT_SCROLL, false) // 关闭整体的滚动
        val fragmentList: MutableList<FragmentTabData> = ArrayList()
        localHomeFavoriteFragment = HomeFavoritesFragment()
        addFavoriteFragment(fragmentList, localHomeFavoriteFragment!!, args, R.string.key_market_favorites)
        addSpotFragment(fragmentList, HotFragment(), args, R.string.key_home_hot)
        addSpotFragment(fragmentList, GainersFragment(), args, R.string.key_home_gainers)
        addSpotFragment(fragmentList, NewFragment(), args, R.string.key_home_new_listing)

        // The limit equals the page count (4), so every child stays alive and keeps answering
        // queryListData and height callbacks even when off screen.
        vpList?.offscreenPageLimit = fragmentList.size
        vpList?.adapter = MainFragmentAdapter(childFragmentManager, fragmentList)
        // On a real tab selection the pager is resized to that child's content height; this relies
        // on childFragments and fragmentList being filled in the same order.
        ntList?.setupWithViewPager(vpList, object : NewTabLayout3.OnTabRealSelectListener {
            override fun onSelect(pos: Int) {
                resetViewPagerHeight(childFragments[pos].getContentParentHeight())
            }
        })
        val showList: MutableList<String> = ArrayList()
        for (data in fragmentList) {
            showList.add(data.title)
        }
        ntList?.resetTabList3(showList)

        // Highlights the "$500!" fragment inside the formatted unlogged tip using the brand
        // colour.
        val colors = mutableListOf<BlueTextFlag>()
        val color = ContextCompat.getColor(App.context, R.color.bic_color)
        colors.add(BlueTextFlag("$500!", color, null))
        val text = getString(R.string.key_login_novice_guidance_nav_link, "$500!")
        BlueTextUtil.instance.setTextViewColors(tvUnLoginTip, colors, text)
        ShapeUtil.instance.setFillViewRadio(
            requireContext(),
            tvAssetDeposit,
            R.color.bic_color,
            ScreenUtil.dpToPx(requireContext(), 6f)
        )
        tvAssetDeposit?.setOnClickListener {
            homeFunClick(HomeFunServiceActivity.HomeFunType.NewDeposit)
        }
        // Banner adapter reads localBannerList directly, so setBannerListData only needs to refill
        // that list and call notifyDataSetChanged.
        myPagerAdapter =
            MyPagerAdapter(requireContext(), localBannerList, App.getInstance().isLight, object : ShowToastListener {
                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            })
        bvBannerHome?.addBannerLifecycleObserver(this)
        bvBannerHome?.setAdapter(myPagerAdapter)
        bvBannerHome?.setIndicator(HomeBannerIndicator(requireContext()))
        // Initial currency label and eye icon; the amounts themselves wait for onTotalAsset.
        updateCurrencyUnit()
        upDateHideUI()

        // Applies a tab choice that arrived before the views were built.
        if (oneSignalCheckTabIndex != null) {
            val intValue = oneSignalCheckTabIndex!!
            ntList?.setItemCheck(intValue, true)
        }
        return view
    }

    /**
     * Stores the total (USDT) from the host and redraws the asset texts using the current hide
     * setting.
     */
    fun onTotalAsset(amount: Double) {
        totalAsset = amount
        upDatePriceUI()
    }

    /**
     * Visible assets use the normal checkbox image and hidden assets the checked one.
     */
    private fun upDateHideUI() {
        ivAssetHide?.setImageResource(if (showAssets) R.mipmap.icon_checkbox6_normal else R.mipmap.icon_checkbox6_checked)
    }

    /**
     * Writes either the hidden placeholder or the converted BTC and fiat strings into both total
     * views. Updates are posted with runOnUiThread, and nothing happens when the fragment is
     * detached, since requireActivity would throw then.
     */
    private fun upDatePriceUI() {
        if (!showAssets) {
            val str = newHomeFragmentListener?.getHideTextStr1()
            if (isAdded) {
                requireActivity().runOnUiThread {
                    tvTotalCurrency?.setText(str)
                    tvTotalAssetBtc?.setText(str)
                }
            }

        } else {
            // Both strings come from the host converting the stored USDT total; with no host they
            // are null and the views are cleared.
            val btcBalance = newHomeFragmentListener?.convertToBTC("USDT", totalAsset)
            val usdtBalance: String? = newHomeFragmentListener?.convertToCurrency(false, "USDT", totalAsset)
            if (isAdded) {
                requireActivity().runOnUiThread {
                    tvTotalAssetBtc?.setText(btcBalance)
                    tvTotalCurrency?.setText(usdtBalance)
                }
            }
        }
    }

    /**
     * Pull-to-refresh reloads child lists and featured cards, banner, articles and home data, then
     * lets the host refresh its own parts.
     */
    override fun onPageRefresh() {
        queryListData()
        mvpPresenter.requestBanner()
        mvpPresenter.requestArticle()
        mvpPresenter.requestHome()
        newHomeFragmentListener?.onHomeFragmentRefresh()
    }

    /**
     * Refreshes lists and the unread-mail badge each time the fragment comes back; the mail
     * request goes out only if isResumed is already true by then.
     */
    override fun onResume() {
        XLog.d("changePosition,这里查询会导致异常，建议采取其他查询手段")
        queryListData()
        needRequestMailCount()
        super.onResume()
    }

    /**
     * Inflates the title bar (profile, scan, support, mail, search) and prepares the shortcut
     * adapters, since onLoginChange later swaps between them.
     */
    override fun getRefreshTopView(): View? {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_title_home_light, null)
        ivTitlePerson = view.findViewById(R.id.iv_home_title_left_icon)
        ivTitleScan = view.findViewById(R.id.iv_scan)
        ivTitleSupport = view.findViewById(R.id.iv_support)
        ivTitleMail = view.findViewById(R.id.iv_mail)
        ivTitlePerson?.setOnClickListener {
            MeActivity.open(this, REQUEST_CODE_CHANGE_THEME)
        }
        ivTitleMail?.setOnClickListener {
            goToActivity(Intent(requireContext(), MailActivity::class.java))
        }
        // The QR scanner opens only after the camera permission request callback runs; its result
        // returns through onActivityResult with REQUEST_CODE_SCAN.
        ivTitleScan?.setOnClickListener {
            PermissionUtil.startRequest(
                this, arrayOf(
                    android.Manifest.permission.CAMERA
                )
            ) {
                val title = getString(R.string.key_login_scan_qr_to_login)
                QrCodeActivity.open(this, title, false, REQUEST_CODE_SCAN)
            }
        }
        ivTitleSupport?.setOnClickListener {
            homeFunClick(HomeFunServiceActivity.HomeFunType.NewSupport)
        }
        rlTitleSearch = view.findViewById(R.id.ll_search)
        tvTitleSearchHint = view.findViewById(R.id.tv_search_hint)
        // Outside the production environment the search hint shows the environment name as a
        // visible marker.
        val envType = Constants.getCurrentEnv()
        if (envType != Constants.EnvType.Product) {
            tvTitleSearchHint?.text = envType.envName
        }
        rlTitleSearch?.setOnClickListener {
            goToActivity(Intent(requireContext(), HomeSearchActivity::class.java))
        }
        initHomeFun()
        return view
    }

    /**
     * Resolves the theme colours once and registers for inner web-socket messages; the matching
     * removal happens in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHighColor = ContextCompat.getColor(requireContext(), com.ice.work.lib.R.color.ups_main)
        mLowColor = ContextCompat.getColor(requireContext(), com.ice.work.lib.R.color.downs_main)
        defaultLightTextColor = ContextCompat.getColor(requireContext(), R.color.bic_text_color_light)
        defaultDarkTextColor = ContextCompat.getColor(requireContext(), R.color.bic_text_color_dark)
        InnerWebSocketManager.geInnerWebSocketInstance()?.addInnerNewMessageListener(newMessageListener)
    }

    /**
     * Requests home data once the view exists; onPageRefresh repeats this on every pull.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mvpPresenter.requestHome()
    }

    /**
     * 请求网络,第一次强制刷新
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base view is created first; the steps that follow fill the views it produced.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        val scheduledThreadPoolExecutor = Executors.newScheduledThreadPool(3)
        homeScheduler = scheduledThreadPoolExecutor
        // Fires immediately, then every second, for as long as this view lives; each tick only
        // queues work on rectThreadPoolExecutor.
        scheduledThreadPoolExecutor.scheduleAtFixedRate({
            queryListData()
        }, 0, 1, TimeUnit.SECONDS)
        // Sets the logged-in or logged-out layout from the current login state.
        onLoginChange(LoginStateChangeData(isLogin()))
        // Shows the banners and articles cached by onBannerList and onArticleList (Hawk returns
        // the empty default when nothing is stored), then asks for fresh copies.
        setBannerListData(Hawk.get("home_banner", ArrayList<BannerData>()))
        setArticleListData(Hawk.get("home_articles", ArrayList<AnnounceBean>()))
        mvpPresenter.requestBanner()
        mvpPresenter.requestArticle()
        return rootView
    }

    /**
     * shutdownNow stops the one-second polling so it does not outlive the view it updates.
     */
    override fun onDestroyView() {
        homeScheduler?.shutdownNow()
        homeScheduler = null
        super.onDestroyView()
    }

    /**
     * Replaces the adapter's backing list, then on the UI thread hides the whole announcement
     * block when the list is empty and shows it otherwise.
     */
    private fun setArticleListData(list: List<AnnounceBean>) {
        localArticleList.clear()
        localArticleList.addAll(list)
        if (isAdded) {
            requireActivity().runOnUiThread {
                if (localArticleList.isEmpty()) {
                    tvAnnouncementMore?.visibility = View.GONE
                    tvAnnouncementTitle?.visibility = View.GONE
                    rvAnnouncementList?.visibility = View.GONE
                } else {
                    tvAnnouncementMore?.visibility = View.VISIBLE
                    tvAnnouncementTitle?.visibility = View.VISIBLE
                    rvAnnouncementList?.visibility = View.VISIBLE
                }
                homeArticleAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Replaces the banner data in place; the adapter holds the same list, so the notify call is
     * enough.
     */
    private fun setBannerListData(list: List<BannerData>) {
        localBannerList.clear()
        localBannerList.addAll(list)
        if (isAdded) {
            requireActivity().runOnUiThread {
                myPagerAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns its argument unchanged, so the caller decides whether refresh is on.
     */
    override fun enableRefresh(isRefresh: Boolean): Boolean {
        return isRefresh
    }

    /**
     * Runs on the pool: every child reloads its own list, and the featured-card query is sent only
     * while this fragment is in front, so hidden tabs do not poll the card data.
     */
    private fun queryListData() {
        rectThreadPoolExecutor.execute {
            for (data in childFragments) {
                data.queryListData()
            }
            if (isOnFront()) {
                mvpPresenter.queryRectList()
            }
        }
    }

    /**
     * Wires the favourites tab to this fragment: front state, height changes, "view more" and
     * batch-add all route here or to the host. It then registers the fragment both as a tab and as
     * a child to poll.
     */
    private fun addFavoriteFragment(
        fragmentList: MutableList<FragmentTabData>,
        fragment: HomeFavoritesFragment, args: Bundle, showRes: Int
    ) {
        fragment.setHomeFavoritesListener(object : HomeFavoritesFragment.HomeFavoritesListener {
            override fun onFront(): Boolean {
                return isOnFront()
            }

            // Only the child that is currently in front may resize the shared pager; background
            // children report heights that are ignored.
            override fun calculateHeight(fragment: BaseHomeFragment<*, *>, selfHeight: Int) {
                if (fragment.isOnFront()) {
                    resetViewPagerHeight(fragment.getContentParentHeight())
                }
            }

            // Opens market section 0 on the favourites sub-page the child reports, falling back to
            // 0 when the favourites fragment is gone.
            override fun onHomeClickViewMore() {
                newHomeFragmentListener?.switchToMarket(0, localHomeFavoriteFragment?.getPageIndex()?:0)
            }

            override fun batchAddFavorite(list: List<IMarketData>, type: CoinType?) {
                newHomeFragmentListener?.batchAddFavorite(list, type)
            }
        })
        fragment.arguments = args
        fragmentList.add(FragmentTabData(fragment, getString(showRes)))
        childFragments.add(fragment)
    }

    /**
     * Same wiring as addFavoriteFragment for the spot-list tabs, with "view more" routed to the
     * ranking screen.
     */
    private fun addSpotFragment(
        fragmentList: MutableList<FragmentTabData>,
        spotFragment: BaseHomeSpotFragment<*, *>, args: Bundle, showRes: Int
    ) {
        spotFragment.setHomeListener(object : BaseHomeFragment.BaseHomeFragmentListener {
            override fun onFront(): Boolean {
                return isOnFront()
            }

            override fun calculateHeight(fragment: BaseHomeFragment<*, *>, selfHeight: Int) {
                if (fragment.isOnFront()) {
                    resetViewPagerHeight(fragment.getContentParentHeight())
                }
            }

            // Maps the child type to a ranking tab: hot 0, gainers 1, new 2; other subclasses do
            // nothing.
            override fun onHomeClickViewMore() {
                when (spotFragment) {
                    is HotFragment -> {
                        RankingActivity.open(this@NewHomeFragment2, 0)
                    }
                    is GainersFragment -> {
                        RankingActivity.open(this@NewHomeFragment2, 1)
                    }
                    is NewFragment -> {
                        RankingActivity.open(this@NewHomeFragment2, 2)
                    }
                }
            }
        })
        spotFragment.arguments = args
        fragmentList.add(FragmentTabData(spotFragment, getString(showRes)))
        childFragments.add(spotFragment)
    }

    /**
     * Forwarded by the host to the favourites tab.
     */
    fun resetFavoriteRecommendStatus(type: CoinType?) {
        localHomeFavoriteFragment?.resetFavoriteRecommendStatus(type)
    }

    /**
     * Caches the list under "home_banner" so the next onCreateView can show it at once.
     */
    override fun onBannerList(data: List<BannerData>) {
        Hawk.put("home_banner", data)
        setBannerListData(data)
    }

    /**
     * Caches the list under "home_articles" for the same early display.
     */
    override fun onArticleList(data: List<AnnounceBean>) {
        Hawk.put("home_articles", data)
        setArticleListData(data)
    }

    /**
     * Presenter accepted the scanned login token; the confirmation screen takes over from here.
     */
    override fun onScanLoginSuccess(scanLoginData: ScanLoginData) {
        ScanLoginActivity.open(this, scanLoginData)
    }

    /**
     * Fills the cards from the presenter list on the UI thread, skipping slots the list is too
     * short for. With three items A, B, C: card 2 gets C, card 3 gets B, card 1 gets A; with one
     * item only card 1 changes and the others keep their old coins.
     */
    override fun onLoaderRecData(allData: List<HomeCoin>) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                if (allData.size > 2) {
                    homeCoin2 = allData[2]
                    updateHome2()
                }
                if (allData.size > 1) {
                    homeCoin3 = allData[1]
                    updateHome3()
                }
                if (allData.isNotEmpty()) {
                    homeCoin1 = allData[0]
                    updateHome1()
                }
            }
        }
    }

    /**
     * Redraws card 3 with the current theme; updateHome2 and updateHome1 do the same for their
     * slots.
     */
    private fun updateHome3() {
        updateHomeRect(homeCoin3, App.app.isLight, tvRectName03, tvRectPercent03, tvRectPrice03, tvRectQuote03)
    }

    private fun updateHome2() {
        updateHomeRect(homeCoin2, App.app.isLight, tvRectName02, tvRectPercent02, tvRectPrice02, tvRectQuote02)
    }

    private fun updateHome1() {
        updateHomeRect(homeCoin1, App.app.isLight, tvRectName01, tvRectPercent01, tvRectPrice01, tvRectQuote01)
    }

    /**
     * Stores the unread total from the presenter and swaps the mail icon.
     */
    override fun onALlTypeUnReadCount(all: Int) {
        unReadMailCount = all
        updateMailIconUI()
    }

    /**
     * Picks one of four icons from theme and whether the unread count is above zero.
     */
    private fun updateMailIconUI() {
        val temp = App.app.isLight
        ivTitleMail?.setImageResource(
            if (temp) {
                if (unReadMailCount > 0) R.mipmap.icon_mail_unmessage_light else R.mipmap.icon_mail_message_light
            } else {
                if (unReadMailCount > 0) R.mipmap.icon_mail_unmessage_dark else R.mipmap.icon_mail_message_dark
            }
        )

    }

    /**
     * Re-applies theme colours and icons to every part of the header, title bar, shortcut
     * adapters, tabs, banner and each child fragment.
     */
    override fun reLoadTheme(isLight: Boolean) {
        super.reLoadTheme(isLight)
        updateHome1()
        updateHome2()
        updateHome3()
        updateMailIconUI()
        val backGroundColor = ContextCompat.getColor(
            App.context,
            if (isLight) R.color.bic_bg_color_light else R.color.bic_bg_color_dark
        )
        val currentTextColor = if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        // The text colour is cached per theme; the null checks only matter if onCreate has not
        // already set it.
        val currentColor = if (isLight) {
            if (defaultLightTextColor == null) {
                defaultLightTextColor = ContextCompat.getColor(App.context, currentTextColor)
            }
            defaultLightTextColor!!
        } else {
            if (defaultDarkTextColor == null) {
                defaultDarkTextColor = ContextCompat.getColor(App.context, currentTextColor)
            }
            defaultDarkTextColor!!
        }
        funUnLoggedAdapter?.changeAdapterTheme(isLight)
        funLoggedAdapter?.changeAdapterTheme(isLight)

        ShapeUtil.instance.setFillViewRadio(
            App.context,
            rlTitleSearch,
            if (isLight) R.color.home_search_bg_color_light else R.color.home_search_bg_color_dark,
            ScreenUtil.dpToPx(App.context, 6f)
        )
        ivTitlePerson?.setImageResource(if (isLight) R.mipmap.icon_home_person_light else R.mipmap.icon_home_person_dark)
        ivTitleScan?.setImageResource(if (isLight) R.mipmap.icon_scan_light else R.mipmap.icon_scan_dark)
        ivTitleSupport?.setImageResource(if (isLight) R.mipmap.icon_home_support_light else R.mipmap.icon_home_support_dark)
        ntList?.reLoadTheme(isLight)
        for (fragment in childFragments) {
            fragment.reloadTheme(isLight)
        }
        myPagerAdapter?.setTheme(isLight)

        tvToLogin?.setTextColor(backGroundColor)
        ShapeUtil.instance.setFillViewHalfRadio(requireContext(), tvToLogin, currentTextColor)
        setBorder(tvAnnouncementMore, isLight)
        // One call sets the same text colour on all listed views.
        TextViewUtil.instance.setTextColor2(
            currentColor,
            tvTotalCurrencyUnit,
            tvTotalCurrency,
            tvAnnouncementTitle,
            tvUnLoginTip,
            tvRectPrice01,
            tvRectName01,
            tvRectPrice02,
            tvRectName02,
            tvRectPrice03,
            tvRectName03
        )
        vTabLine?.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
            )
        )

        // Banner and card row get the same rounded background as the announcement "more" button.
        setBorder(bvBannerHome, isLight)
        setBorder(llRectParent, isLight)
        bvBannerHome?.setIndicatorSelectedColor(currentColor)

        ivTotalCurrencyChange?.setImageResource(if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark)
        homeArticleAdapter?.changeAdapterTheme(isLight)
        homeArticleAdapter?.notifyDataSetChanged()
    }

    /**
     * Applies a 6dp rounded fill in the theme's colour to the given view; a null view is passed on
     * as is.
     */
    private fun setBorder(
        parentView: View?,
        isLight: Boolean
    ) {
        val backgroundColor = if (isLight) R.color.bic_btn_disable_bg_color_light else R.color.radio_select_bg_color_dark
        val radio = ScreenUtil.dpToPx(requireContext(), 6f)
        ShapeUtil.instance.setFillViewRadio(requireContext(), parentView, null, backgroundColor, radio)
    }

    /**
     * Mail counts are only requested for a logged-in user while resumed; other calls are ignored.
     */
    private fun needRequestMailCount() {
        if (isLogin() && isResumed) {
            mvpPresenter.requestMailAllUnRead()
        }
    }

    /**
     * 登录发生了改变
     */
    fun onLoginChange(data: LoginStateChangeData) {
        // The badge is reset at once so a previous user's unread state never stays on screen.
        unReadMailCount = 0
        updateMailIconUI()
        if (this.isAdded) {
            requireActivity().runOnUiThread {
                // Logged in: hide the sign-up block, show mail and assets, fetch the count and use
                // the horizontal shortcut list. Logged out: the reverse, with the five-column
                // grid.
                if (data.state) {
                    llRegisterParent?.visibility = View.GONE
                    ivTitleMail?.visibility = View.VISIBLE
                    clLoggedInfo?.visibility = View.VISIBLE
                    needRequestMailCount()
                    mRvHomeFun?.setFunInfo(funLoggedAdapter, funLoggedLayoutManager, funLoggedDecoration)
                } else {
                    llRegisterParent?.visibility = View.VISIBLE
                    ivTitleMail?.visibility = View.GONE
                    clLoggedInfo?.visibility = View.GONE
                    // The rounded fill is posted so it is applied when the view's message queue
                    // runs, after the visibility change above.
                    tvToLogin?.post {
                        ShapeUtil.instance.setFillViewHalfRadio(
                            requireContext(),
                            tvToLogin,
                            if (App.app.isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                        )
                    }
                    mRvHomeFun?.setFunInfo(funUnLoggedAdapter, funUnLoggedLayoutManager, funUnLoggedDecoration)
                }
            }
        }
    }

    /**
     * Builds both shortcut sets and their decorations and layout managers once, so a login change
     * only swaps them. The logged set adds copy trading and the launch entry to the shared five,
     * giving seven in a horizontal row. The unlogged five fill one row of a five-column grid.
     */
    private fun initHomeFun() {
        val funLoggedList = mutableListOf<HomeFunServiceActivity.HomeFunType>()
        funLoggedList.add(HomeFunServiceActivity.HomeFunType.NewRewardsHub)
        funLoggedList.add(HomeFunServiceActivity.HomeFunType.NewReferral)
        funLoggedList.add(HomeFunServiceActivity.HomeFunType.NewCoupons)
        funLoggedList.add(HomeFunServiceActivity.HomeFunType.NewEarn)
        funLoggedList.add(HomeFunServiceActivity.HomeFunType.CopyTrading)
        funLoggedList.add(HomeFunServiceActivity.HomeFunType.KickStarter)
        funLoggedList.add(HomeFunServiceActivity.HomeFunType.NewMore)
        val funUnLoggedList = mutableListOf<HomeFunServiceActivity.HomeFunType>()
        funUnLoggedList.add(HomeFunServiceActivity.HomeFunType.NewRewardsHub)
        funUnLoggedList.add(HomeFunServiceActivity.HomeFunType.NewReferral)
        funUnLoggedList.add(HomeFunServiceActivity.HomeFunType.NewCoupons)
        funUnLoggedList.add(HomeFunServiceActivity.HomeFunType.NewEarn)
        funUnLoggedList.add(HomeFunServiceActivity.HomeFunType.NewMore)
        funUnLoggedAdapter = HomeFunUnLoggedAdapter(requireContext(), App.app.isLight, funUnLoggedList)
        funLoggedAdapter = HomeFunLoggedAdapter(requireContext(), App.app.isLight, funLoggedList)
        funUnLoggedAdapter?.setOnItemClickListener(onFunClick)
        funLoggedAdapter?.setOnItemClickListener(onFunClick)
        funUnLoggedDecoration = HomeFunUnLoggedAdapter.HomeFunItemDecoration(requireContext(), funUnLoggedList)
        funLoggedDecoration = HomeFunLoggedAdapter.HomeFunItemDecoration(requireContext(), funLoggedList)
        // Five columns match the five unlogged shortcuts.
        funUnLoggedLayoutManager = GridLayoutManager(requireContext(), 5)
        funLoggedLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Selects a tab now if the tabs exist, otherwise stores the index for getRefreshContainer to
     * apply.
     */
    fun changeViewPagerCurrentPos(index: Int) {
        if (ntList == null) {
            oneSignalCheckTabIndex = index
        } else {
            ntList?.setItemCheck(index, true)
            oneSignalCheckTabIndex = null
        }
    }

    /**
     * Implemented by the host activity; this fragment never navigates across sections on its own
     * and uses these hooks instead.
     */
    interface NewHomeFragmentListener {
        fun goToSpotTrade()
        fun tradePercentModeIsChange()
        fun onHomeFragmentRefresh()
        fun homeFunClick(type: HomeFunServiceActivity.HomeFunType): Boolean
        fun getCurrencyName(): String?
        fun getHideTextStr1(): String?
        fun convertToCurrency(showFlag: Boolean, assetCode: String, amount: Double): String?
        fun convertToBTC(assetCode: String, amount: Double): String?
        fun showChangeCurrencyDialog()
        fun batchAddFavorite(data: @JvmSuppressWildcards List<IMarketData>, type: CoinType?)
        fun switchToMarket(parentIndex: Int, childIndex: Int)
    }

    /**
     * Delegates the shortcut to the host and returns false when no host is attached.
     */
    fun homeFunClick(homeFunType: HomeFunServiceActivity.HomeFunType): Boolean {
        return newHomeFragmentListener?.homeFunClick(homeFunType) ?: false
    }

    // 注册页面返回邀请码（可能为空字符串），其他链接返回 null
    private fun registerPage(text: String): String? {
        // Example: a supported host with path /sign-up and r_user_id=42 gives "42"; the same path
        // without the parameter gives ""; any other host or path gives null.
        val uri = Uri.parse(text)
        val host = uri.host ?: ""
        val supportToRegister = supportToRegister(host)
        var refer: String? = ""
        if (supportToRegister && uri.path == "/sign-up") {
            refer = uri.getQueryParameter("r_user_id")
            if (TextUtils.isEmpty(refer)) {
                refer = ""
            }
        } else {
            refer = null
        }
        return refer
    }

    /**
     * Handles two results: the profile screen can ask to jump to spot trading or report a
     * percent-mode change, and the scanner returns text to classify.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHANGE_THEME) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val goTrade = data.getBooleanExtra("go_trade", false)
                if (goTrade) {
                    newHomeFragmentListener?.goToSpotTrade()
                }
                val isChange = data.getBooleanExtra(BaseTradePreferenceFragment.PERCENT_MODE_CHANGE, false)
                if (isChange) {
                    newHomeFragmentListener?.tradePercentModeIsChange()
                }
            }
        } else if (requestCode == REQUEST_CODE_SCAN) {
            // Cancelled scans or missing data are ignored silently; only an empty result shows the
            // recognition error.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getStringExtra(CameraScan.SCAN_RESULT)
                if (TextUtils.isEmpty(result)) {
                    recognizeError()
                } else {
                    try {
                        // Sign-up links are checked first: a logged-in user gets a log-out hint,
                        // otherwise registration opens with the invite code, which may be empty.
                        val refer = registerPage(result!!)
                        if (refer != null) {
                            //注册页面
                            if (isLogin()) {
                                showToastMsg(getString(R.string.key_login_register_logout_scan))
                            } else {
                                RegisterActivity.open(this, false, refer)
                            }
                            return
                        }
                        // Anything else must be JSON with a type field; text that is not JSON
                        // throws and lands in the catch, which shows the recognition error.
                        val jsonObject = JSONObject(result)
                        val type = jsonObject.optString("type")
                        // Login QR: needs a logged-in user and a non-empty data.token, which goes
                        // to the presenter; a logged-out user is sent to log in first.
                        if (type == "scan_login") {
                            if (isLogin()) {
                                val jsonObjectData = jsonObject.optJSONObject("data")
                                if (jsonObjectData == null) {
                                    recognizeError()
                                    return
                                }
                                val token = jsonObjectData.optString("token")
                                if (TextUtils.isEmpty(token)) {
                                    recognizeError()
                                    return
                                }
                                mvpPresenter.requestScanLogin(token)
                            } else {
                                goLoginActivity()
                            }
                        } else if (type == "guess") {
                            //猜你喜欢的页面
                            val urlString = jsonObject.optString("url")
                            // Opens the URL only when its host passes Constants.supportH5Host; a
                            // missing URL or another host is reported as unrecognised.
                            if (!TextUtils.isEmpty(urlString)) {
                                val host = Uri.parse(urlString).host
                                if (Constants.supportH5Host(host ?: "")) {
                                    WebActivity.startOpen(requireContext(), urlString)
                                } else {
                                    recognizeError()
                                }
                            } else {
                                recognizeError()
                            }
                        } else {
                            recognizeError()
                        }
                    } catch (e: Exception) {
                        recognizeError()
                    }
                }
            }
        }
    }


    /**
     * Only the two spot hosts from BaseConstants count as sign-up links.
     */
    private fun supportToRegister(host: String): Boolean {
        return host == BaseConstants.SPOT_PRO_HOST || host == BaseConstants.SPOT_TEST_HOST
    }

    private fun recognizeError() {
        showFailToastMsg(getString(R.string.key_login_scan_qr_failed_to_recognized))
    }

    /**
     * Fills one featured card: base asset name, last price formatted to the quote precision,
     * change percent coloured by rise or fall for the theme, and "/quote". A null coin leaves the
     * card unchanged.
     */
    private fun updateHomeRect(
        homeCoin: HomeCoin?,
        isDay: Boolean,
        tvRectName: TextView?,
        tvRectPercent: TextView?,
        tvRectPrice: TextView?,
        tvRectQuote: TextView?,
    ) {
        homeCoin?.let { home ->
            tvRectName?.text = home.base_asset
            tvRectPrice?.text = NumberFormatUtil.priceFormat(home.detail.last, home.quote_asset_precision)
            tvRectPercent?.setTextColor(home.getTextRiseDownColor(App.context, isDay))
            tvRectPercent?.text = home.changePercentStr
            tvRectQuote?.text = StringUtil.instance.plus("/", home.quote_asset)
        }
    }

    /**
     * A fragment becoming visible in a pager also triggers an immediate data query instead of
     * waiting for the next tick.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            queryListData()
        }
    }

    /**
     * Ends the list pool and unregisters the message listener added in onCreate.
     */
    override fun onDestroy() {
        rectThreadPoolExecutor.shutdown()
        InnerWebSocketManager.geInnerWebSocketInstance()?.removeInnerNewMessageListener(newMessageListener)
        super.onDestroy()
    }

    /**
     * Redraws every price in the new currency: the three cards, each child list and the
     * total-asset unit label.
     */
    fun onCurrencyChange() {
        updateHome1()
        updateHome2()
        updateHome3()
        for (data in childFragments) {
            data.onCurrencyChange()
        }
        updateCurrencyUnit()
    }

    /**
     * Sets the unit label from the host's currency name on the UI thread; it is skipped when
     * detached.
     */
    private fun updateCurrencyUnit() {
        if (isAdded) {
            requireActivity().runOnUiThread {
                tvTotalCurrencyUnit?.text = newHomeFragmentListener?.getCurrencyName()
            }
        }
    }

    /**
     * A height of 0, meaning a child that has not measured yet, falls back to 300dp so the pager
     * never collapses.
     */
    private fun resetViewPagerHeight(height: Int) {
        vpList?.layoutParams?.height = if (height == 0) {
            ScreenUtil.dpToPx(App.context, 300f)
        } else {
            height
        }
    }

    /**
     * Swaps the shortcut list's setup: layout manager first, then the decorations, then the
     * adapter last so it binds with the new layout.
     */
    fun RecyclerView.setFunInfo(
        adapter: HomeFunLoggedAdapter?,
        layoutManager: LinearLayoutManager?,
        itemDecoration: RecyclerView.ItemDecoration?,
    ) {
        mRvHomeFun?.layoutManager = layoutManager
        // Removes every existing decoration first, so switching login state does not stack both
        // spacing rules.
        while (itemDecorationCount > 0) {
            removeItemDecorationAt(0)
        }
        if (itemDecoration != null) {
            mRvHomeFun?.addItemDecoration(itemDecoration)
        }
        mRvHomeFun?.adapter = adapter
    }
}
