/*
 * Runs a coin chart screen that switches between a portrait layout and a full-screen landscape
 * layout and keeps a light or dark theme applied to every view it holds. In portrait, a ViewPager
 * shows the chart fragment from getKLineFragment next to a TokenInfoFragment, and the tab bar and
 * pager keep each other's selection in step. In landscape, only the chart fragment is placed in
 * fragment_container and is handed the landscape quote text views. onConfigurationChanged picks
 * the layout by comparing screen width and height, first removing the fragments left by the
 * previous layout. The price alert button asks the presenter for alert status, and hasPriceAlert
 * then opens either the alert management screen or a reusable alert dialog.
 */
package com.dravera.ex.index.kline

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.base.kline.IBaseDepth
import com.dravera.ex.base.kline.KLineDepthAdapter
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.FireBaseAnalyticsEvent
import com.dravera.ex.data.message.FireBaseAnalyticsParams
import com.dravera.ex.data.message.FireBaseReport
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.token.TokenInfoFragment
import com.dravera.ex.index.MainFragmentAdapter
import com.dravera.ex.index.alert.ManagePriceAlertActivity
import com.dravera.ex.person_center.others.share.ShareActivity2
import com.dravera.ex.widget.dialog.bottom.custom.AlertDialog
import com.dravera.ex.widget.dialog.bottom.select.LeftSlideSelectCoinDialogFragment
import com.dravera.ex.widget.dialog.bottom.select.SelectCoinBottomSheetDialog
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.klinelib.entity.PriceAlertFrequency
import com.dravera.klinelib.entity.PriceAlertItemData
import com.dravera.klinelib.entity.PriceAlertType
import com.google.firebase.analytics.FirebaseAnalytics
import com.gyf.immersionbar.ImmersionBar
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.LogUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil
import java.lang.ref.WeakReference
import me.jessyan.autosize.AutoSize
import org.greenrobot.eventbus.EventBus

@CreatePresenter(BaseKChartPresenter::class)
abstract class BaseKChartActivity<
        Coin : IMarketData,
        T : IBaseKChartView,
        P : BaseKChartPresenter<T>,
        DepthType : IBaseDepth,
        KAD : KLineDepthAdapter<DepthType>,
        T2 : IBaseKChartView2<Coin>,
        P2 : BaseKChartPresenter2<Coin, T2>
        > : BaseActivity<T, P>(), IBaseKChartView {

    /**
     * typeStr is the value sent as SCENE_ID by sendToFireBase.
     */
    enum class ViewType(val typeStr: String) {
        ON_CREATE("on_create"),
        ON_CHANGE_BY_LEFT("on_change_by_left")
    }

    /**
     * Stored under the Hawk key "kline_theme" and read in initPortrait, where any value other than
     * Dark selects the light theme.
     */
    enum class ThemeType {
        Light,
        Dark
    }

    companion object {
        const val KLINE_MAIN_INDICATOR_MAX_COUNT = 3
        const val KLINE_SUBJECT_INDICATOR_MAX_COUNT = 4
        const val KLINE_DATE_COUNT = 4
    }

    //abstract methods
    @MainThread
    protected abstract fun getLeftSelectCoinDialog(): Pair<String, LeftSlideSelectCoinDialogFragment<Coin>>

    @MainThread
    protected abstract fun getSelectCoinDialog(): Pair<String, SelectCoinBottomSheetDialog<Coin>>

    @MainThread
    protected abstract fun getCurrentCryptoAsset(): Coin?

    @MainThread
    protected abstract fun getExchangeTextStr(left: Boolean): String

    @MainThread
    protected abstract fun onFavoriteClick()

    @MainThread
    protected abstract fun goToExchange(isBuy: Boolean)

    @MainThread
    protected abstract fun getKLineFragment(): BaseKChartFragment<T2, P2, Coin, DepthType, KAD>
    //abstract methods

    private var alertDialog: AlertDialog? = null

    private var tvLeft: TextView? = null
    private var tvRight: TextView? = null
    private var tvSubName: TextView? = null
    private var tvTitleName: TextView? = null
    private var llBottom: LinearLayout? = null
    private var ivFavorite: ImageView? = null
    private var newTabLayout2: NewTabLayout3? = null
    private var vpKChart: ViewPager? = null
    private var tokenInfoFragment: TokenInfoFragment? = null
    private var ivPriceAlert: ImageView? = null
    private var ivShare: ImageView? = null
    private var ivLeft: ImageView? = null
    private var ivLeftBack: ImageView? = null
    private var llParent: RelativeLayout? = null

    /**
     * Weak references so that this activity does not keep a dismissed dialog alive; a dialog that
     * is gone reads as null and every call on it is skipped.
     */
    private var leftSelectCoinDialog: WeakReference<LeftSlideSelectCoinDialogFragment<Coin>>? = null
    private var selectCoinDialog: WeakReference<SelectCoinBottomSheetDialog<Coin>>? = null
    /**
     * Replaced with a new fragment from getKLineFragment every time initPortrait or initLandscape
     * runs, so it always points at the chart of the current layout.
     */
    private var selfKLineFragment: BaseKChartFragment<T2, P2, Coin, DepthType, KAD>? = null

    /**
     * Read by changeFavorImg to choose the checked or unchecked star; subclasses set it and then
     * call changeFavorImg.
     */
    protected var isFavor = false

    /**
     * Shown from the v_change_mask view in both layouts; releaseSelectDialog runs first so at most
     * one coin picker is open at a time.
     */
    private fun showPopupWindow() {
        //若横屏状态应显示横屏状态下专用选择币对列表
        //若不是横屏状态应显示手机状态下专用选择币对列表
        releaseSelectDialog()

        // Full screen uses the left-slide picker and portrait uses the bottom sheet; the tag
        // returned with each dialog is used for the FragmentManager show call.
        if (kChartPageIsFullScreen()) {
            val tagAndDialog = getLeftSelectCoinDialog()
            leftSelectCoinDialog = WeakReference(tagAndDialog.second)
            leftSelectCoinDialog?.get()?.show(supportFragmentManager, tagAndDialog.first)
        } else {
            val tagAndDialog = getSelectCoinDialog()
            selectCoinDialog = WeakReference(tagAndDialog.second)
            selectCoinDialog?.get()?.show(supportFragmentManager, tagAndDialog.first)
        }
    }

    /**
     * Dismisses whichever picker is still held and clears its reference, so a later
     * changePageOrientation does not dismiss it a second time.
     */
    private fun releaseSelectDialog() {
        selectCoinDialog?.let {
            //如果有的话,就是一个弱引用
            it.get()?.dismiss()
            selectCoinDialog = null
        }

        leftSelectCoinDialog?.let {
            it.get()?.dismiss()
            leftSelectCoinDialog = null
        }
    }

    /**
     * False means dark; initPortrait overwrites it from Hawk, while changeThemeStyle sets it
     * directly without storing it.
     */
    protected var kLineThemeIsLight = false

    /**
     * The favorite icon is refreshed as well because its unchecked image differs per theme, while
     * the checked image is the same for both.
     */
    fun changeThemeStyle(isLight: Boolean) {
        kLineThemeIsLight = isLight
        needRefreshThemeUI()
        changeFavorImg()
    }

    /**
     * Every view is null-checked because landscape only binds some of them; views bound by an
     * earlier portrait layout still get the update.
     */
    private fun needRefreshThemeUI() {
        val idTextColor =
            ContextCompat.getColor(this, if (kLineThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)

        super.changeImerTheme(kLineThemeIsLight)
        llParent?.setBackgroundColor(ContextCompat.getColor(this, if (kLineThemeIsLight) R.color.bic_bg_color_light else R.color.bic_bg_color_dark))
        ivShare?.setImageResource(if (kLineThemeIsLight) R.mipmap.icon_kchart_share_light else R.mipmap.icon_kchart_share_dark)
        ivPriceAlert?.setImageResource(if (kLineThemeIsLight) R.mipmap.icon_kchart_price_alert_light else R.mipmap.icon_kchart_price_alert_dark)
        ivLeft?.setImageResource(if (kLineThemeIsLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark)

        TextViewUtil.getInstance().setTextColor2(
            idTextColor, tvSubName, tvTitleName
        )

        llBottom?.setBackgroundColor(ContextCompat.getColor(this, if (kLineThemeIsLight) R.color.bic_dialog_bg_color_light else R.color.bic_dialog_bg_color_dark))
        tokenInfoFragment?.reloadTheme(kLineThemeIsLight)
        newTabLayout2?.reLoadTheme(kLineThemeIsLight)
        // A dialog already created by showPriceAlert is kept in step with theme changes here.
        alertDialog?.reloadTheme(kLineThemeIsLight)
        ivLeftBack?.setImageResource(if (kLineThemeIsLight) R.mipmap.icon_arrow_left_01_light else R.mipmap.icon_arrow_left_01_dark)
    }

    fun needRequestTokenInfo(base: String) {
        tokenInfoFragment?.loadInfoData(base)
    }

    fun needCleanTokenInfoData() {
        tokenInfoFragment?.cleanInfoData()
    }

    /**
     * Example: sceneId ON_CREATE and coinName "BTC" send COIN_NAME=BTC and SCENE_ID=on_create with
     * the given event.
     */
    fun sendToFireBase(sceneId: ViewType, coinName: String, view: FireBaseAnalyticsEvent) {
        val params = mutableMapOf<FireBaseAnalyticsParams, Any>()
        params[FireBaseAnalyticsParams.COIN_NAME] = coinName
        params[FireBaseAnalyticsParams.SCENE_ID] = sceneId.typeStr

        FireBaseReport.dataReport(FirebaseAnalytics.getInstance(this), view, params)
    }

    /**
     * With isFavor false and a light theme this picks icon_checkbox7_normal_light; with isFavor
     * true it picks icon_checkbox7_checked whatever the theme.
     */
    fun changeFavorImg() {
        LogUtil.d(BaseKChartActivity::class.java, "changeFavorImg" + isFavor)
        ivFavorite?.setImageResource(
            if (isFavor) R.mipmap.icon_checkbox7_checked else {
                if (kLineThemeIsLight) R.mipmap.icon_checkbox7_normal_light else R.mipmap.icon_checkbox7_normal_dark
            }
        )
    }

    fun setTitleText(titleStr: String?) {
        tvTitleName?.text = titleStr
    }

    /**
     * Null or empty text hides the subtitle with GONE so it takes no space; any other text shows
     * it again.
     */
    open fun setSubTitleStr(titleStr: String?) {
        if (TextUtils.isEmpty(titleStr)) {
            tvSubName?.text = ""
            tvSubName?.visibility = View.GONE
        } else {
            tvSubName?.text = titleStr
            tvSubName?.visibility = View.VISIBLE
        }
    }

    override fun isMvpEnabled(): Boolean = true

    /**
     * The same layout that initPortrait(true) sets, which is why onCreate can call
     * initPortrait(false).
     */
    override fun getContentLayout(): Int = R.layout.klines_main

    /**
     * Pops the whole back stack, removes every attached fragment, and runs the transaction at once
     * so the new ViewPager adapter does not meet fragments from the old layout;
     * commitAllowingStateLoss lets this run after state was saved.
     */
    private fun forceRemoveAllFragments() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        val transaction = supportFragmentManager.beginTransaction()
        val fragments = supportFragmentManager.fragments
        fragments.forEach { fragment ->
            transaction.remove(fragment)
        }
        transaction.commitAllowingStateLoss()

        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Called from onConfigurationChanged when the screen is wider than tall; removes the portrait
     * pager fragments before inflating the landscape layout.
     */
    private fun initLandscape() {
        cleanupViewPagerFragments()

        setContentView(R.layout.klines_main_land)

        llParent = findViewById(R.id.ll_parent)
        tvTitleName = findViewById(R.id.tv_name)
        tvSubName = findViewById(R.id.tv_sub_name)
        ivLeft = findViewById(R.id.iv_left)

        val vLeftSpace = findViewById<View>(R.id.v_left_space)
        // In landscape the status bar area sits at the side, so this spacer is given the status
        // bar height as its width.
        vLeftSpace?.layoutParams?.width = ImmersionBar.getStatusBarHeight(App.getContext())

        //行情
        val tvPrice01 = findViewById<TextView>(R.id.tv_price01)
        val tvPrice02 = findViewById<TextView>(R.id.tv_price02)
        val tvPrice03 = findViewById<TextView>(R.id.tv_price03)
        val tvPrice04 = findViewById<TextView>(R.id.tv_price04)
        //右下角
        val tvRight01 = findViewById<TextView>(R.id.tv_high)
        val tvRight02 = findViewById<TextView>(R.id.tv_low)
        val tvVolTag01 = findViewById<TextView>(R.id.tv_vol1_flag)
        val tvVolNumber01 = findViewById<TextView>(R.id.tv_vol1)
        val tvVolTag02 = findViewById<TextView>(R.id.tv_vol2_flag)
        val tvVolNumber02 = findViewById<TextView>(R.id.tv_vol2)

        // Closing goes back to portrait by forcing the orientation; the view rebuild happens later
        // in onConfigurationChanged.
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            changePageOrientation(false)
        }

        findViewById<View>(R.id.v_change_mask)?.setOnClickListener {
            showPopupWindow()
        }

        // A new chart fragment is taken for each landscape entry and given the ten quote views
        // before it is attached.
        val fragment = getKLineFragment()

        //做一下简单配置后set给kline
        fragment.setLandscapeView(
            tvPrice01,
            tvPrice02,
            tvPrice03,
            tvPrice04,
            tvRight01,
            tvRight02,
            tvVolTag01,
            tvVolNumber01,
            tvVolTag02,
            tvVolNumber02
        )

        this@BaseKChartActivity.selfKLineFragment = fragment

        val transaction = supportFragmentManager.beginTransaction()
        // replace puts the chart into the single container, while the portrait layout holds its
        // fragments in a ViewPager.
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()

        needRefreshThemeUI()
        // Hides the immersion bars in landscape; initPortrait shows them again.
        setImerBarHide(true)
    }

    /**
     * autoSetContentView is false only from onCreate; on an orientation change it is true so the
     * portrait layout is inflated again.
     */
    private fun initPortrait(autoSetContentView: Boolean) {
        forceRemoveAllFragments()

        if (autoSetContentView) {
            setContentView(R.layout.klines_main)
        }

        llParent = findViewById(R.id.ll_parent)
        newTabLayout2 = findViewById(R.id.tb_k_chart_title)
        vpKChart = findViewById(R.id.vp_k_chart_viewpager)
        ivFavorite = findViewById(R.id.iv_favorite)
        tvTitleName = findViewById(R.id.tv_name)
        tvSubName = findViewById(R.id.tv_sub_name)

        tvLeft = findViewById(R.id.tv_left)
        tvRight = findViewById(R.id.tv_right)
        llBottom = findViewById(R.id.ll_bottom)
        ivPriceAlert = findViewById(R.id.iv_price_alert)
        ivShare = findViewById(R.id.iv_share)

        ivLeft = findViewById(R.id.iv_left)
        ivLeftBack = findViewById(R.id.iv_back)

        resetStatusViewHeight()

        // Default is Dark when nothing is stored, so kLineThemeIsLight starts false.
        kLineThemeIsLight =
            Hawk.get<ThemeType>("kline_theme", ThemeType.Dark) != ThemeType.Dark

        needRefreshThemeUI()

        ivLeftBack?.setOnClickListener {
            finishIt()
        }

        findViewById<View>(R.id.v_change_mask)?.setOnClickListener {
            showPopupWindow()
        }

        ivFavorite?.setOnClickListener {
            onFavoriteClick()
        }

        // Captures llParent through its drawing cache and cuts off the status bar strip at the top
        // before sharing.
        ivShare?.setOnClickListener {
            llParent?.let { llp ->
                showLoading(true)
                llp.apply {
                    isDrawingCacheEnabled = true
                    val srcBmp = Bitmap.createBitmap(drawingCache)
                    isDrawingCacheEnabled = false
                    // Example: a 1080x2400 capture with an 80 px status bar is cut from y=80 with
                    // height 2320, keeping the full width.
                    val resultBmp = Bitmap.createBitmap(
                        srcBmp, //源图片
                        0, //从源图片的哪个坐标位置开始截取
                        getStatusBarHeight(), //从源图片的哪个坐标位置开始截取 y
                        srcBmp.width, //从源图片的总宽度
                        srcBmp.height - getStatusBarHeight(), //从源图片的总高度  高度要减去通知栏高度
                        null,
                        false
                    )
                    showLoading(false)
                    // The third argument is true for the dark theme.
                    ShareActivity2.open(this@BaseKChartActivity, resultBmp, !kLineThemeIsLight)
                }
            }
        }

        // Logged-in users trigger requestPriceAlert on the presenter, whose answer is delivered
        // through hasPriceAlert; no current coin gives an error toast and logged-out users are
        // sent to login.
        ivPriceAlert?.setOnClickListener {
            if (isLogin()) {
                getCurrentCryptoAsset()?.also { mvpPresenter?.requestPriceAlert(it.priceAlertCode) }
                    ?: showFailToastMsg(getString(R.string.error))
            } else {
                goLoginActivity()
            }
        }

        tvLeft?.setOnClickListener {
            goToExchange(true)
        }

        tvRight?.setOnClickListener {
            goToExchange(false)
        }

        tvLeft?.text = getExchangeTextStr(true)
        tvRight?.text = getExchangeTextStr(false)

        // Tab taps move the pager here, and the page listener below checks the tab when the page
        // is swiped, so the two stay in step both ways.
        newTabLayout2?.addListener(object : NewTabLayout3.OnTab3SelectedListener {
            override fun onSelected(pos: Int, extra: Any?) {
                vpKChart?.setCurrentItem(pos)
            }
        })

        val fragmentList = mutableListOf<FragmentTabData>()

        selfKLineFragment = getKLineFragment()
        // The tab order is chart first, then token info; the tab titles are built from this list
        // in the same order.
        fragmentList.add(FragmentTabData(selfKLineFragment!!, getString(R.string.key_kline_chart)))

        tokenInfoFragment = TokenInfoFragment().apply {
            setTokenInfoListener(object : TokenInfoFragment.OnTokenInfoListener {
                // A getter, so the fragment reads the theme that is current at the time it asks,
                // not the value at creation.
                override val currentThemeIsLight: Boolean get() {
                    return kLineThemeIsLight
                }
            })
        }
        fragmentList.add(FragmentTabData(tokenInfoFragment!!, getString(R.string.key_kline_about)))

        val titleList = mutableListOf<String>()
        fragmentList.forEach { titleList.add(it.title) }

        newTabLayout2?.resetTabList3(titleList)
        vpKChart?.adapter = MainFragmentAdapter(
            supportFragmentManager, fragmentList
        )
        // Equal to the tab count (two here), so neither page is destroyed when the other is shown.
        vpKChart?.offscreenPageLimit = titleList.size

        vpKChart?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                newTabLayout2?.setItemCheck(position)
            }
        })

        // Buy button filled with the up color, sell button with the down color.
        ShapeUtil.getInstance()
            .setFillViewHalfRadio(this, tvLeft, com.ice.work.lib.R.color.ups_main)
        ShapeUtil.getInstance()
            .setFillViewHalfRadio(this, tvRight, com.ice.work.lib.R.color.downs_main)

        setImerBarHide(false)
    }

    /**
     * Clears the adapter first so the pager stops managing its pages, then removes every attached
     * fragment and executes the removal at once.
     */
    private fun cleanupViewPagerFragments() {
        vpKChart?.adapter = null

        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment != null) {
                transaction.remove(fragment)
            }
        }
        transaction.commitAllowingStateLoss()

        supportFragmentManager.executePendingTransactions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No setContentView here; getContentLayout supplies the portrait layout, and this only
        // binds views and builds the pager.
        initPortrait(false)
    }

    override fun onPause() {
        super.onPause()

        // Leaving the screen while in landscape restores portrait one second later.
        if (kChartPageIsFullScreen()) {
            //外部返回时,要将横屏状态还原
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    changePageOrientation(false)
                }, 1000
            )
        }
    }

    /**
     * Forwards to the chart fragment; runs on every onResume and after a new alert is added.
     */
    fun getPriceAlertInfo() {
        selfKLineFragment?.getPriceAlertInfo()
    }

    /**
     * Callback for requestPriceAlert: true opens the management screen for the current coin, false
     * shows the add-alert dialog, and a missing coin gives an error toast.
     */
    override fun hasPriceAlert(hasPriceAlert: Boolean) {
        getCurrentCryptoAsset()?.also {
            if (hasPriceAlert) {
                ManagePriceAlertActivity.open(this, it, kLineThemeIsLight)
            } else {
                showPriceAlert(it)
            }
        } ?: kotlin.run {
            showFailToastMsg(getString(R.string.error))
        }
    }

    /**
     * The dialog is built once and reused; the theme is only reapplied right after creation, since
     * later theme changes reach it through needRefreshThemeUI.
     */
    private fun showPriceAlert(currentCoin: IMarketData) {
        var needChangeTheme = false

        if (alertDialog == null) {
            alertDialog = AlertDialog(
                this,
                kLineThemeIsLight,
                object : AlertDialog.PriceAlertListener {
                    override fun dialogShow(show: Boolean) {}
                    override val showFragmentManager: FragmentManager get() {
                        return supportFragmentManager
                    }

                    // Returns an empty error text for every coin and symbol.
                    override fun getError(type: CoinType?, symbol: String?): String {
                        return ""
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                    override fun showLoading(show: Boolean) {
                        this@BaseKChartActivity.showLoading(show)
                    }

                    override fun runOnUI(runnable: Runnable) {
                        this@BaseKChartActivity.runOnUiThread(runnable)
                    }

                    // After an alert is added, alert info is reloaded through the chart fragment.
                    override fun onAddSuccess() {
                        this@BaseKChartActivity.getPriceAlertInfo()
                    }

                    override fun onDelete(alertId: PriceAlertItemData) {
                    }

                    override fun onModify(
                        deleteAlert: PriceAlertItemData,
                        type: CoinType,
                        symbol: String,
                        priceAlertType: PriceAlertType,
                        frequencyType: PriceAlertFrequency,
                        price: String
                    ) {

                    }
                })
            needChangeTheme = true
        }
        alertDialog?.show(currentCoin)
        if (needChangeTheme) alertDialog?.reloadTheme(kLineThemeIsLight)
    }

    override fun onDestroy() {
        // Releases the dialog before the activity is torn down.
        alertDialog?.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        getPriceAlertInfo()
    }

    /**
     * A non-null coin is posted on the default EventBus as a NewNeedChangeFavorite message; null
     * shows an error toast and posts nothing.
     */
    fun changeKChartFavorite(data: Coin?) {
        data?.also {
            EventBus.getDefault().post(BicMessage(MessageType.NewNeedChangeFavorite, it))
        } ?: showFailToastMsg(R.string.error)
    }

    /**
     * Only requests landscape; the layout switch follows in onConfigurationChanged.
     */
    fun needKChartFullScreen() = changePageOrientation(true)

    //kChart是否是全屏的
    fun kChartPageIsFullScreen(): Boolean {
        // Uses the system display metrics rather than this activity's resources, so the result
        // follows the physical screen.
        val displayMetrics = Resources.getSystem().displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // Example: 2400x1080 gives 2.22, which is over 1.2, so full screen; 1080x2400 gives 0.45
        // and is not wider than tall, so portrait.
        val horizontalMode = (screenWidth.toFloat() / screenHeight.toFloat()) > 1.2f

        val landscape = screenWidth > screenHeight
        val orientation = this.resources.configuration.orientation
        return horizontalMode || landscape
    }

    /**
     * Design width in dp: 700 on tablets, 375 on phones.
     */
    override fun getSizeInDp(): Float {
        return if (isTablet(this)) 700f else 375f
    }

    /**
     * Width-based auto sizing is turned off while the page is full screen.
     */
    override fun isWidthAutoSize(): Boolean {
        val isFullScreen =  kChartPageIsFullScreen()
        return !isFullScreen
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Density is recomputed before a layout is inflated, so the new views are sized for the
        // new orientation.
        AutoSize.autoConvertDensityOfCustomAdapt(this, this)

        // Rebuilds the whole screen for the new shape; both paths first remove the fragments of
        // the previous layout.
        if (kChartPageIsFullScreen()) {
            initLandscape()
        } else {
            initPortrait(true)
        }
    }

    /**
     * Back in landscape returns to portrait instead of closing the screen.
     */
    override fun onBackPressed() {
        if (kChartPageIsFullScreen()) {
            //外部返回时,要将横屏状态还原
            changePageOrientation(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sets the requested orientation; the layouts are rebuilt later by onConfigurationChanged.
     */
    private fun changePageOrientation(isLandscape: Boolean) {
        requestedOrientation = if (!isLandscape) {
            //竖屏
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            //横屏
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        //屏幕方向改变,那就应该要把分时时的对话框,尽可能隐藏,或在与kChart状态不一致时就隐藏了
        selfKLineFragment?.dismissKChartSettingDialog()
        // The left picker is dismissed allowing state loss, so this also works when it runs from
        // the delayed call posted in onPause.
        leftSelectCoinDialog?.get()?.dismissAllowingStateLoss()
        selectCoinDialog?.get()?.dismiss()
    }
}
