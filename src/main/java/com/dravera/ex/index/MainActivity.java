/*
 * Hosts the app's five tabs (home, markets, spot trading, futures and wallet) in a pager and links
 * them to each other: each fragment gets a listener whose callbacks come back here to switch tabs,
 * convert amounts into the selected currency, check KYC limits or reach another fragment. onCreate
 * binds views, applies the theme, registers for EventBus and connectivity broadcasts and starts
 * the presenter's requests; initData must run before initListener because the tab listener reads
 * the fragment list by index. App-wide EventBus messages are handled in onReceiveEventMessage and
 * passed on to the fragments and the three WebSocket managers. Push taps, coupon results and
 * activity banners mostly end in checkToFragment, which clicks the matching bottom-bar button so
 * that the same login gate applies to them as to a user tap.
 */
package com.dravera.ex.index;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.dravera.ex.App;
import com.dravera.ex.NetworkChangeReceiver;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.base.BaseFragment;
import com.dravera.ex.base.FragmentTabData;
import com.dravera.ex.coin.bitcoin.market.MarketFragemt2;
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData;
import com.dravera.ex.core.db.merge.FuturesCoinManager;
import com.dravera.ex.core.db.merge.SpotCoinManager;
import com.dravera.ex.data.CoinType;
import com.dravera.ex.data.NewHome;
import com.dravera.ex.data.limit.KycLimitState;
import com.dravera.ex.data.limit.LimitListener;
import com.dravera.ex.data.limit.LimitType;
import com.dravera.ex.data.limit.UserLimit;
import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.LoginStateChangeData;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.deal.SpotTradeFragment2;
import com.dravera.ex.deal.kline.SpotKChartActivity;
import com.dravera.ex.home.article.ArticleListActivity;
import com.dravera.ex.home.buycrypto.BuyCryptoActivity;
import com.dravera.ex.home.buycrypto.BuyCryptoCreateOrderData;
import com.dravera.ex.index.alert.ManagePriceAlertActivity;
import com.dravera.ex.index.coupons.CouponsActivity;
import com.dravera.ex.index.earn.EarningsData;
import com.dravera.ex.index.earn.home.EarnActivity;
import com.dravera.ex.index.guide.GuideActivity;
import com.dravera.ex.index.home.parent.NewHomeFragment2;
import com.dravera.ex.index.home.service.HomeFunServiceActivity;
import com.dravera.ex.index.login.LoginActivity;
import com.dravera.ex.index.push_setting.PushSettingData;
import com.dravera.ex.index.register.RegisterActivity;
import com.dravera.ex.index.transfer.TransferActivity;
import com.dravera.ex.newfutures.FuturesDataWrapper;
import com.dravera.ex.newfutures.NewFuturesFragment;
import com.dravera.ex.newfutures.kline.NewFuturesKChartActivity;
import com.dravera.ex.newfutures.list.positions.PositionShowData;
import com.dravera.ex.person.new_kyc.IdentityStatus;
import com.dravera.ex.person.new_kyc.identity_detail.AuthenticationShowActivity;
import com.dravera.ex.person.new_kyc.identity_list.IdentityVerificationDetailActivity;
import com.dravera.ex.person_center.others.WebActivity;
import com.dravera.ex.person_center.others.wallet.WalletType;
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData;
import com.dravera.ex.person_center.others.wallet.sec.WalletFragment;
import com.dravera.ex.tools.bean.HomeCoin;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.ActivityManager;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.tools.utils.EarnProduct;
import com.dravera.ex.tools.utils.IntroMap;
import com.dravera.ex.tools.utils.LanguageType;
import com.dravera.ex.tools.utils.PermissionUtil;
import com.dravera.ex.tools.utils.PriceType;
import com.dravera.ex.tools.utils.RateUtil;
import com.dravera.ex.tools.utils.ThreadUtils;
import com.dravera.ex.tools.utils.ZendeskUtil;
import com.dravera.ex.widget.NoScrollViewPager;
import com.dravera.ex.widget.dialog.ActivityDialog;
import com.dravera.ex.widget.dialog.bic.BaseBicDialog;
import com.dravera.ex.widget.dialog.bic.BicDialog;
import com.dravera.ex.widget.dialog.bic.KycCompleteTipDialog;
import com.dravera.ex.widget.dialog.bic.UpgradeDialog;
import com.dravera.ex.widget.dialog.bottom.custom.AlertDialog;
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog;
import com.dravera.ex.widget.dialog.bottom.custom.select.click.ChangeCurrencyDialog;
import com.dravera.ex.ws.future.FuturesWebSocketManager;
import com.dravera.ex.ws.inner.InnerWebSocketManager;
import com.dravera.ex.ws.spot.AssetChangeDetail;
import com.dravera.ex.ws.spot.SpotWebSocketManager;
import com.dravera.ex.ws.spot.listener.WSSpotAssetsChangeListener;
import com.dravera.klinelib.entity.PriceAlertFrequency;
import com.dravera.klinelib.entity.PriceAlertItemData;
import com.dravera.klinelib.entity.PriceAlertType;
import com.elvishew.xlog.XLog;
import com.fingerprintjs.android.fingerprint.FingerprinterFactory;
import com.ice.work.lib.base.CreatePresenter;
import com.ice.work.lib.utils.ToastUtils;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Triple;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter answers through the IMainView methods overridden below, such as onHomeActivity,
 * onVPNRestriction, onEarnProductList and onFavoriteChangeSuccess.
 */
@CreatePresenter(MainPresenter.class)
public class MainActivity extends BaseActivity<IMainView, MainPresenter> implements IMainView {

    //底部导航栏
    private RadioGroup mBottomView;
    /**
     * The buttons are kept as separate fields only so reLoadTheme can colour them; tab switching
     * works through the group's child order instead.
     */
    private RadioButton rbHome;
    private RadioButton rbMarket;
    private RadioButton rbDeal;
    private RadioButton rbWallet;
    private RadioButton rbFuture;

    /**
     * vStatusMain takes the page background colour and vMainLine the input background colour, both
     * set in reLoadTheme.
     */
    private View vStatusMain;
    private View vMainLine;
    private LinearLayout llMainParent;
    /**
     * currentThemeIsLight is the theme the views were last drawn with, and afterChangeThemeIsLight
     * is the theme an EVENT_CHANGE_THEME message last asked for. onResume re-themes only when the
     * two differ, and needChangeTheme resets both to the App value.
     */
    private boolean currentThemeIsLight = App.getApp().getIsLight();
    private boolean afterChangeThemeIsLight = App.getApp().getIsLight();

    /**
     * Index of the tab the bottom-bar listener last accepted. A wallet tap while logged out leaves
     * it unchanged.
     */
    private int checkIndex = 0;
    /**
     * Id of the last accepted radio button. When a wallet tap is refused, the bar is re-checked to
     * this id.
     */
    private int checkId;
    private NoScrollViewPager mViewPager;
    /**
     * Pager pages in bottom-bar order. Entry i must match child i of mBottomView, because the tab
     * listener and checkToFragment both convert between the two by index.
     */
    private final List<FragmentTabData> mFragments = new ArrayList<>();
    private boolean toWallet = false;
    /**
     * Built in initData over mFragments, so the adapter and the tab lookups share one list.
     */
    MainFragmentAdapter mAdapter;
    private NewHomeFragment2 homeFragment;
    private SpotTradeFragment2 spotTradeFragment;
    private NewFuturesFragment contractFragment;
    public WalletFragment walletFragment;
    private MarketFragemt2 marketFragment;
    /**
     * Each dialog is created on first use and then reused. onDestroy dismisses and drops the
     * alert, activity, VPN and KYC dialogs, and theme reloads reach the alert, currency, VPN and
     * KYC dialogs.
     */
    private AlertDialog alertDialog;
    private ChangeCurrencyDialog changeCurrencyDialog;
    private ActivityDialog activityDialog;
    private BicDialog vpnRestrictionDialog;
    private KycCompleteTipDialog kycVerificationDialog;
    private UpgradeDialog upgradeDialog;
    /**
     * True for two seconds after the first back press; a second press inside that window ends the
     * process.
     */
    private boolean isFinish;
    /**
     * Request codes handled in onActivityResult. REQUEST_MORE_FUN and REQUEST_CODE_EARN share one
     * branch that can open the wallet's Earn page.
     */
    private final int REQUEST_CODE_BUY_CRYPTO = 201;
    private final int REQUEST_CODE_COUPONS = 6026;
    private final int REQUEST_CODE_EARN = 6024;
    private final int REQUEST_MORE_FUN = 6027;
    /**
     * mTimer and mTimerTask run the two-second reset of isFinish. The task clears both fields
     * itself, or onBackPressed cancels them on exit.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * REQUEST_CODE_KYC_SUBMIT_STATUS comes back from the verification screen opened by the KYC
     * dialog. REQUEST_CODE_REVIEWING is handed to the screen shown once a submission goes under
     * review.
     */
    private final int REQUEST_CODE_KYC_SUBMIT_STATUS = 7001;
    private final int REQUEST_CODE_REVIEWING = 7002;

    // 现货资产推送：更新本地资产并通知刷新
    private final WSSpotAssetsChangeListener assetsChangeListener = assetsMap -> {
        // changed becomes true only when at least one coin has a non-null detail. An empty map, or
        // one whose entries are all null, posts no SpotAssetChange. A push that touches many coins
        // still posts just one event, after every cached entry is updated.
        boolean changed = false;
        for (String coin : assetsMap.keySet()) {
            AssetChangeDetail detail = assetsMap.get(coin);
            if (detail != null) {
                IntroMap.INSTANCE.updateSpotItemAsset(coin, detail.getAvailable(), detail.getFreeze());
                changed = true;
            }
        }
        if (changed) {
            EventBus.getDefault().post(new BicMessage(MessageType.SpotAssetChange, null));
        }
    };
    /**
     * Socket manager singletons captured when the activity is constructed. The event handler uses
     * these fields directly, while onCreate and onDestroy fetch the spot instance again and
     * null-check it before adding or removing the assets listener.
     */
    private final SpotWebSocketManager spotWebSocketInstance = SpotWebSocketManager.INSTANCE.getSpotWebSocketInstance();
    private final FuturesWebSocketManager futuresWebSocketInstance = FuturesWebSocketManager.INSTANCE.getFuturesWebSocketInstance();
    private final InnerWebSocketManager innerWebSocketManager = InnerWebSocketManager.Companion.geInnerWebSocketInstance();
    /**
     * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy, so the two
     * must stay paired.
     */
    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    @Override
    protected boolean isMvpEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls and before reLoadTheme, which
        // colours those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rbHome = findViewById(R.id.rb_main);
        vStatusMain = findViewById(R.id.v_status2);
        vMainLine = findViewById(R.id.v_main_line);
        rbMarket = findViewById(R.id.rb_market);
        rbDeal = findViewById(R.id.rb_deal);
        rbFuture = findViewById(R.id.rb_future);
        rbWallet = findViewById(R.id.rb_wallet);
        mBottomView = findViewById(R.id.bnv_main);
        llMainParent = findViewById(R.id.ll_main_parent);
        mViewPager = findViewById(R.id.vpager);
        // The activity's own views are themed here, before the fragments exist. Fragments are only
        // re-themed later, through needChangeTheme.
        reLoadTheme();
        // From here on onReceiveEventMessage receives messages; the matching unregister is the
        // last step of onDestroy.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);
        // Loads exchange rates from local storage, then starts a device fingerprint that comes
        // back through onFingerprint and is stored on the App.
        getMvpPresenter().getAllRateByLocal();
        getMvpPresenter().getFP(FingerprinterFactory.create(this));
        resetStatusViewHeight();
        // initData fills mFragments before initListener installs the tab listener. The check on
        // child 0 that follows then fires that listener and shows page 0.
        initData();
        initListener();
        checkVersionUpdate();
        ((RadioButton) mBottomView.getChildAt(0)).setChecked(true);
        // Adds assetsChangeListener so spot asset pushes update the cache; onDestroy removes the
        // same instance.
        SpotWebSocketManager spotWebSocketInstance = SpotWebSocketManager.INSTANCE.getSpotWebSocketInstance();
        if (spotWebSocketInstance != null) {
            spotWebSocketInstance.addAssetsListener(assetsChangeListener);
        }
        // Startup requests. Their results arrive through onHomeActivity, onOtherRestriction or
        // onVPNRestriction, and onEarnProductList.
        getMvpPresenter().requestActivity();
        getMvpPresenter().requestKycConfig();
        getMvpPresenter().requestIpLimit(this);
        getMvpPresenter().requestAllEarnProduct();
        // Signed-in users get their push language and market-movement flag from the server through
        // onPushSettingCallback. Signed-out users get the app language, or English when none is
        // set, with market movement switched on.
        if (isLogin()) {
            getMvpPresenter().requestPushSettings();
        } else {
            LanguageType languageType = App.getApp().getLanguageType();
            if (languageType == null) {
                languageType = LanguageType.En;
            }
            setOneSignalPushLanguageAndMarketMovement(languageType, true);
        }
        needRequestFavoriteList();
        // POST_NOTIFICATIONS became a runtime permission in API 33, so older devices skip the
        // request. The completion callback is empty.
        if (Build.VERSION.SDK_INT >= 33) {
            String permissions = Manifest.permission.POST_NOTIFICATIONS;
            PermissionUtil.startRequest(this, new String[]{permissions}, false, () -> {});
        }
        // Any exception from reading the tap payload, including a JSONException or an action name
        // with no matching enum constant, is caught here and only logged.
        OneSignal.setNotificationOpenedHandler(result -> {
            try {
                JSONObject additionalData = result.getNotification().getAdditionalData();
                onOneSignalNotificationClick(additionalData);
            } catch (Exception e) {
                XLog.d("bic_onesignal_notificationOpened,ERROR:" + e.getMessage());
            }
        });
    }

    /**
     * The market-movement tag is sent as the text "true" or "false", built by string
     * concatenation.
     */
    private void setOneSignalPushLanguageAndMarketMovement(LanguageType languageType, boolean isMarketMovement) {
        OneSignal.setLanguage(languageType.getOneSignalLanguageType());
        OneSignal.sendTag("marketMovement", isMarketMovement + "");
    }


    /**
     * The dialog is built once and reused. Note the argument order: UpgradeDialog.show takes the
     * content before the force flag.
     */
    private void showUpdateDialog(String title, boolean force, String content) {
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(this);
        }
        upgradeDialog.show(title, content, force);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Completes a wallet tap that the tab listener refused for lack of login: after an OK
            // result the wallet tab is clicked again. toWallet is cleared only when the wallet
            // fragment is found in the tab list.
            case Constants.ACTIVITY_REQUEST:
                if (resultCode == RESULT_OK && toWallet) {
                    if (checkToFragment(walletFragment)) {
                        toWallet = false;
                    }
                }
                break;
            // Both screens report through a goWallet extra. When it is true, the wallet tab opens
            // on its Earn child page.
            case REQUEST_MORE_FUN:
            case REQUEST_CODE_EARN:
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("goWallet", false)) {
                        switchWalletFragment(WalletType.Earn);
                    }
                }
                break;
            // The result extra is cast to BuyCryptoCreateOrderData, and its URL opens in the
            // in-app web view. A missing extra shows an error toast instead.
            case REQUEST_CODE_BUY_CRYPTO:
                if (resultCode == RESULT_OK && data != null) {
                    Serializable serializableExtra = data.getSerializableExtra("result");
                    if (serializableExtra != null) {
                        BuyCryptoCreateOrderData buyCryptoCreateOrderData = (BuyCryptoCreateOrderData) serializableExtra;
                        String url = buyCryptoCreateOrderData.getUrl();
                        WebActivity.startOpen(this, url);
                    } else {
                        showFailToastMsg(getString(R.string.error));
                    }

                }
                break;
            // After a completed transfer, the wallet tab is shown and its transfer action is
            // triggered.
            case Constants.ACTIVITY_REQUEST_TRANSFER:
                if (resultCode == RESULT_OK) {
                    switchToWalletFragmentTransfer();
                }
                break;
            // The intent carries a JSON string that dealCouponData turns into a tab switch or a
            // web page.
            case REQUEST_CODE_COUPONS:
                if (resultCode == RESULT_OK && data != null) {
                    dealCouponData(data);
                }
                break;
            // Only the ReviewIng status leads anywhere: it opens the submitted-successfully screen
            // with a two-line title. Any other status, or an extra that is not an IdentityStatus,
            // is ignored.
            case REQUEST_CODE_KYC_SUBMIT_STATUS:
                if (resultCode == RESULT_OK && data != null) {
                    Serializable serializableExtra = data.getSerializableExtra("verification_submit_status");
                    if (serializableExtra instanceof IdentityStatus) {
                        IdentityStatus status = (IdentityStatus) serializableExtra;
                        if (status == IdentityStatus.ReviewIng) {
                            String title = getString(R.string.key_personal_kyc_submitted_successfully_1) + "\n" + getString(R.string.key_personal_kyc_submitted_successfully_2);
                            AuthenticationShowActivity.INSTANCE.open(this, IdentityStatus.ReviewIng, title, getString(R.string.key_common_submitted_successfully), getString(R.string.key_personal_got_it), REQUEST_CODE_REVIEWING);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        SpotWebSocketManager spotWebSocketInstance = SpotWebSocketManager.INSTANCE.getSpotWebSocketInstance();
        if (spotWebSocketInstance != null) {
            spotWebSocketInstance.removeAssetsListener(assetsChangeListener);
        }
        unregisterReceiver(networkChangeReceiver);
        if (activityDialog != null) {
            if (activityDialog.isShowing()) {
                activityDialog.disMiss();
            }
            activityDialog = null;
        }
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        if (vpnRestrictionDialog != null) {
            if (vpnRestrictionDialog.isShowing()) {
                vpnRestrictionDialog.disMiss();
            }
            vpnRestrictionDialog = null;
        }
        if (kycVerificationDialog != null) {
            if (kycVerificationDialog.isShowing()) {
                kycVerificationDialog.disMiss();
            }
            kycVerificationDialog = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * performClick goes through the RadioButton, so the group listener applies the wallet login
     * gate and moves the pager. Clicking the tab that is already checked changes nothing, because
     * a checked RadioButton does not toggle off. A position outside the bar gives a null child and
     * is ignored.
     */
    public void updatePosition(int position) {
        if (mBottomView != null) {
            View childAt = mBottomView.getChildAt(position);
            if (childAt != null) {
                childAt.performClick();
            }
        }
    }

    /**
     * Installs the group listener that maps a checked button to a pager page, plus a small scale
     * pulse on each button.
     */
    private void initListener() {
        // Starts the fallback tab at Home, so a wallet tap refused before any other choice returns
        // the bar to Home.
        checkId = R.id.rb_main;
        mBottomView.setOnCheckedChangeListener((RadioGroup radioGroup, int checkedId) -> {
            View checkButton = radioGroup.findViewById(checkedId);
            // indexOfChild gives the button's position in the bar, used as the mFragments index;
            // for example, child 4 maps to mFragments.get(4), the wallet page.
            int index = radioGroup.indexOfChild(checkButton);
            BaseFragment<?, ?> frag = (BaseFragment<?, ?>) mFragments.get(index).getFragment();
            // The wallet tab needs login. The bar is reverted to the previous tab, and toWallet
            // marks that a successful login (ACTIVITY_REQUEST) should open the wallet.
            if (frag instanceof WalletFragment) {
                if (!isLogin()) {
                    goLoginActivity();
                    mBottomView.check(checkId);
                    toWallet = true;
                    return;
                }
            }
            // Only an accepted tap updates the remembered tab and moves the pager.
            this.checkId = checkedId;
            checkIndex = index;
            mViewPager.setCurrentItem(index);
        });
        // Each radio button pulses when it becomes checked: it scales to 110% over 100 ms, then
        // returns to 100% over another 100 ms.
        for (int i = 0; i < mBottomView.getChildCount(); i++) {
            View childView = mBottomView.getChildAt(i);
            if (childView instanceof RadioButton) {
                ((RadioButton) childView).setOnCheckedChangeListener((button, isChecked) -> {
                    if (isChecked) {
                        button.animate()
                                .scaleX(1.1f)
                                .scaleY(1.1f)
                                .setDuration(100)
                                .withEndAction(() -> {
                                    button.animate()
                                            .scaleX(1f)
                                            .scaleY(1f)
                                            .setDuration(100);
                                });
                    }
                });
            }
        }
    }

    /**
     * Runs one home shortcut. It returns true only when the shortcut needs login and the user is
     * signed out, after sending them to login. Handled and unhandled types both return false, and
     * the activity dialog passes this value on as its own result.
     */
    private Boolean homeFun(HomeFunServiceActivity.HomeFunType homeFunType) {
        if (homeFunType.getNeedLogin() && !isLogin()) {
            goLoginActivity();
            return true;
        }
        switch (homeFunType) {
            case NewEarn:
                Intent jumpIntent = new Intent(this, EarnActivity.class);
                goToActivity(jumpIntent, REQUEST_CODE_EARN);
                break;
            case NewDeposit:
                switchToWalletFragmentDeposit();
                break;
            case NewTransfer:
                // Opens the transfer screen for USDT with the futures and spot account types,
                // without going through the wallet tab.
                TransferActivity.OPEN.INSTANCE.startTransfer(this, "USDT", TransferActivity.TransferAccountType.future, TransferActivity.TransferAccountType.spot, 100);
                break;
            case KickStarter:
                WebActivity.startOpen(this, Constants.WEBURL_KICKSTARTER);
                break;
            case NewCoupons:
                // Coupons go through the OPEN_PAGE event, so that handler closes other activities
                // and checks login before CouponsActivity opens with REQUEST_CODE_COUPONS.
                EventBus.getDefault().post(new BicMessage(MessageType.OPEN_PAGE, "coupon"));
                break;
            case NewReferral:
                String refUrl = Constants.WEBURL_INVITATION;
                WebActivity.startOpen(this, refUrl);
                break;
            case NewThirdPartPayment:
                switchToWalletFragmentBuyCrypto();
                break;
            case NewAnnouncement:
                // The announcement URL is picked per app language, with Constants.H5_ANNOUNCEMENT
                // passed as the base.
                String announcementUrl = LanguageType.Companion.getZendeskLanguageUrl(LanguageType.FunType.NewAnnouncement, Constants.H5_ANNOUNCEMENT);
                WebActivity.startOpen(this, announcementUrl);
                break;
            case NewBlog:
                WebActivity.startOpen(this, Constants.WEBURL_BLOG);
                break;
            case NewSupport:
                ZendeskUtil.INSTANCE.openZendeskPage(this);
                break;
            case NewRewardsHub:
                WebActivity.startOpen(this, Constants.WEBURL_NOVICE);
                break;
            case NewAboutBit:
                WebActivity.startOpen(this, Constants.WEBURL_ACTPAGE);
                break;
            case NewAboutUs:
                WebActivity.startOpen(this, Constants.WEBURL_ABOUT_US);
                break;
            case NewMore:
                // The More screen returns through REQUEST_MORE_FUN, whose goWallet extra can
                // switch to the wallet's Earn page.
                HomeFunServiceActivity.Companion.open(this, REQUEST_MORE_FUN);
                break;
            case CopyTrading:
                WebActivity.startOpen(this, Constants.WEBURL_COPY_TRADING);
                break;
            case IEO:
                WebActivity.startOpen(this, Constants.WEBURL_IEO);
                break;
            case TokenListing:
                WebActivity.startOpen(this, Constants.WEBURL_LISTING);
                break;
            case NewLaunchpad:
                WebActivity.startOpen(this, Constants.WEBURL_LAUNCHPAD);
                break;
            case Institutional:
                WebActivity.startOpen(this, Constants.WEBURL_INSTITUTIONAL);
                break;
            case Information:
                // Opened without a request code, so no result comes back here.
                Intent intent = new Intent(this, ArticleListActivity.class);
                goToActivity(intent);
                break;
            case NewDao:
                WebActivity.startOpen(this, Constants.WEBURL_DAO);
                break;
            case NewP2P:
                String p2pAgentUrl = Constants.H5_P2P;
                WebActivity.startOpen(this, p2pAgentUrl);
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * An empty selection only shows a toast. Otherwise the presenter adds the whole batch and
     * later calls the public onBatchAddFavorites(CoinType).
     */
    private void onBatchAddFavorites(List<IMarketData> coins, CoinType type) {
        if (coins.isEmpty()) {
            showFailToastMsg(getString(R.string.key_market_select_at_least_one));
        } else {
            getMvpPresenter().addBatchFavorites(coins, type, isLogin());
        }
    }

    /**
     * Signed-in users first get a presenter check for existing alerts on this market: if any
     * exist, the manage screen opens; if none do, the new-alert dialog is shown. Signed-out users
     * go to login.
     */
    private void onAddPriceAlert(IMarketData data) {
        if (isLogin()) {
            getMvpPresenter().requestPriceAlert(data, hasAlert -> {
                if (hasAlert) {
                    ManagePriceAlertActivity.Companion.open(this, data, App.getInstance().getIsLight());
                } else {
                    showPriceAlert(data);
                }
            });
        } else {
            goLoginActivity();
        }
    }

    private void showPriceAlert(IMarketData data) {
        if (alertDialog == null) {
            boolean lightTheme = App.getApp().getIsLight();
            // Only the fragment-manager, loading, UI-thread and toast callbacks do anything. The
            // modify, add, delete and visibility callbacks are empty.
            alertDialog = new AlertDialog(this, lightTheme, new AlertDialog.PriceAlertListener() {
                @Override
                public FragmentManager getShowFragmentManager() {
                    return getSupportFragmentManager();
                }

                @Override
                public void dialogShow(boolean isShow) {

                }


                @Override
                public void showLoading(boolean isShow) {
                    MainActivity.this.showLoading(isShow);
                }

                @Override
                public void runOnUI(Runnable runnable) {
                    runOnUiThread(runnable);
                }

                @Override
                public String getError(CoinType type, String symbol) {
                    return "";
                }


                @Override
                public void onModify(PriceAlertItemData data, CoinType coinType, String netKey, PriceAlertType alertType, PriceAlertFrequency frequency, String targetValue) {
                }

                @Override
                public void onAddSuccess() {
                }

                @Override
                public void onDelete(PriceAlertItemData data) {
                }

                @Override
                public void showToast(String str) {
                    showFailToastMsg(str);
                }
            });
        }
        // After the dialog shows, both trade fragments refresh their more-menu icon. Both are
        // created in initData, which therefore has to run before this.
        alertDialog.show(data);
        spotTradeFragment.refreshMoreIconNewFun();
        contractFragment.refreshMoreIconNewFun();
    }

    /**
     * Asks the presenter for the user's limits and checks the given action against them. A null
     * state means no restriction, so the listener's onNext continues the action; any restriction
     * shows the KYC dialog instead and the action does not continue.
     */
    private void checkUserKycLimit(LimitType limitType, LimitListener limitListener) {
        getMvpPresenter().requestUserLimit(true, userLimit -> {
            KycLimitState kycLimitState = userLimit.checkKycLimit(limitType);
            if (kycLimitState == null) {
                limitListener.onNext();
            } else {
                // A restriction that is UnderReview shows the dialog in its pending form; any
                // other non-null state shows the normal form.
                boolean pending = kycLimitState == KycLimitState.UnderReview;
                showVerifyDialog(pending);
            }
        });
    }

    /**
     * Creates the five tab fragments and links them only through this activity. Each one gets a
     * listener whose callbacks call back into MainActivity or reach another fragment directly.
     */
    private void initData() {
        homeFragment = new NewHomeFragment2();
        spotTradeFragment = new SpotTradeFragment2();
        spotTradeFragment.setSpotTradeListener(new SpotTradeFragment2.SpotTradeListener() {
            @Override
            public void checkDepositKyc(LimitListener limitListener) {
                checkUserKycLimit(LimitType.Deposit, limitListener);
            }

            @Override
            public void needDepositAsset(String symbol) {
                rechargeAsset(symbol);
            }

            @Override
            public String fundAssetToDollarStr(NewAssetData newAssetData) {
                // Formats the asset's total amount in the currently selected currency, with its
                // symbol and at that currency's precision.
                return convertToCurrency(true, newAssetData.getAsset_code(), newAssetData.totalAmount(), getCurrencyPriceType().getPrecision());
            }

            @Override
            public void onChangeFavorite(HomeCoin coinData) {
                changeFavorite(coinData);
            }

            @Override
            public void onAlertAdd(HomeCoin coinData) {
                onAddPriceAlert(coinData);
            }

            // The spot and futures pages keep their shared trade settings in step: when one
            // reports a change, the other reloads it, and the futures listener below does the
            // reverse.
            @Override
            public void needReloadTradeKlinePos() {
                contractFragment.reloadTradeKlinePos();
            }

            @Override
            public void needReloadPercentMode() {
                contractFragment.reloadPercentModeFromLocal();
            }

            // Fund item clicks and earn navigation from the spot page are handled by the wallet
            // fragment.
            @Override
            public void onFundItemClick(NewAssetData newAssetData) {
                walletFragment.onFundItemClick(newAssetData);
            }

            @Override
            public void toEarnWallet() {
                switchWalletFragment(WalletType.Earn);
            }


        });
        marketFragment = new MarketFragemt2();
        marketFragment.setMarketListener(new MarketFragemt2.MarketListener() {
            @Override
            public void onMarketFavoritePageRefresh(CoinType coinType) {
                needRequestFavoriteList();
            }

            @Override
            public void addFavorite(IMarketData data) {
                changeFavorite(data);
            }

            @Override
            public void addAlert(IMarketData data) {
                onAddPriceAlert(data);
            }

            @Override
            public void addFavorites(List<IMarketData> coins, CoinType type) {
                onBatchAddFavorites(coins, type);
            }
        });
        // Futures positions are passed straight to the wallet fragment through onPositionList.
        contractFragment = new NewFuturesFragment();
        contractFragment.addNewFuturesListener(new NewFuturesFragment.FuturesListener() {
            @Override
            public void onChangeFavorite(FuturesDataWrapper coinData) {
                changeFavorite(coinData);
            }

            @Override
            public void onAlertAdd(FuturesDataWrapper coinData) {
                onAddPriceAlert(coinData);
            }

            @Override
            public void needReloadTradeKlinePos() {
                spotTradeFragment.reloadTradeKlinePos();
            }

            @Override
            public void needReloadPercentMode() {
                spotTradeFragment.reloadPercentModeFromLocal();
            }

            @Override
            public void onPositionList(List<PositionShowData> positions) {
                walletFragment.onPositionList(positions);
            }
        });
        walletFragment = new WalletFragment();
        walletFragment.setSecListener(new WalletFragment.SecWalletListener() {
            @Override
            public void checkKycState(LimitType limitType, LimitListener limitListener) {
                checkUserKycLimit(limitType, limitListener);
            }

            // Returns 0 when the futures fragment does not exist yet, so the wallet can ask at any
            // time.
            @Override
            public double getFuturesCouponAvailable() {
                if (contractFragment == null) {
                    return 0;
                }
                return contractFragment.getCouponAvailable();
            }

            @Override
            public void switchToWalletFragmentBuyCrypto() {
                MainActivity.this.switchToWalletFragmentBuyCrypto();
            }

            @Override
            public double convertToCurrencyAmount(String coin, double amount) {
                return convertCurrency(coin, amount);
            }

            // Two overloads: the three-argument one uses the selected currency's precision, and
            // the four-argument one lets the wallet choose the precision.
            @Override
            public String convertToCurrency(boolean showSymbol, String coin, double amount) {
                return convertToCurrency(showSymbol, coin, amount, getCurrencyPriceType().getPrecision());
            }

            @Override
            public String convertToCurrency(boolean showSymbol, String coin, double amount, int precision) {
                return MainActivity.this.convertToCurrency(showSymbol, coin, amount, precision);
            }

            @Override
            public void showChangeCurrencyDialog() {
                MainActivity.this.showChangeCurrencyDialog();
            }

            // The wallet's total is pushed to the home fragment, so home can show the balance
            // without computing it again.
            @Override
            public void onTotalAsset(double assets) {
                homeFragment.onTotalAsset(assets);
            }

            @Override
            public String getCurrencyName() {
                return MainActivity.this.getCurrencyName();
            }

            @Override
            public String walletHideStr() {
                return MainActivity.this.walletHideStr();
            }

            @Override
            public String convertToBTC(String balance, double assetAmount) {
                return MainActivity.this.convertToBTC(balance, assetAmount);
            }

            @Override
            public void checkToWallet() {
                checkToFragment(walletFragment);
            }

            @Override
            public void toFutureRecordPage() {
                contractFragment.toRecordPage();
            }

            @Override
            public void toFuturesTrade() {
                checkToFragment(contractFragment);
            }
        });
        // The order here fixes the pager order and must match the bottom bar's child order: home,
        // markets, spot, futures, wallet.
        mFragments.add(new FragmentTabData(homeFragment, getString(R.string.key_home_home)));
        mFragments.add(new FragmentTabData(marketFragment, getString(R.string.key_market_markets)));
        mFragments.add(new FragmentTabData(spotTradeFragment, getString(R.string.key_spot_trade)));
        mFragments.add(new FragmentTabData(contractFragment, getString(R.string.key_futures_futures)));
        mFragments.add(new FragmentTabData(walletFragment, getString(R.string.key_assets_wallets)));

        homeFragment.setNewHomeFragmentListener(new NewHomeFragment2.NewHomeFragmentListener() {

            @Override
            public void onHomeFragmentRefresh() {
                needRequestFavoriteList();
            }

            @Override
            public void batchAddFavorite(List<IMarketData> coins, CoinType selectCoinType) {
                onBatchAddFavorites(coins, selectCoinType);
            }

            // Returns homeFun's result, which is true only when the user was sent to login.
            @Override
            public boolean homeFunClick(HomeFunServiceActivity.HomeFunType homeFunType) {
                return MainActivity.this.homeFun(homeFunType);
            }

            @Override
            public void tradePercentModeIsChange() {
                spotTradeFragment.reloadPercentModeFromLocal();
                contractFragment.reloadPercentModeFromLocal();
            }

            @Override
            public String getCurrencyName() {
                return MainActivity.this.getCurrencyName();
            }

            @Override
            public String getHideTextStr1() {
                return MainActivity.this.walletHideStr();
            }

            @Override
            public String convertToCurrency(boolean showSymbol, String coin, double amount) {
                return MainActivity.this.convertToCurrency(showSymbol, coin, amount, getCurrencyPriceType().getPrecision());
            }

            @Override
            public String convertToBTC(String balance, double assetAmount) {
                return MainActivity.this.convertToBTC(balance, assetAmount);
            }

            @Override
            public void showChangeCurrencyDialog() {
                MainActivity.this.showChangeCurrencyDialog();
            }

            // The tab switch is queued to the UI thread, but checkToPosition runs right away on
            // the calling thread, so the market fragment may pick its sub-page before the tab is
            // shown.
            @Override
            public void switchToMarket(int mode, int secMode) {
                runOnUiThread(() -> checkToFragment(marketFragment));
                marketFragment.checkToPosition(mode, secMode);
            }

            @Override
            public void goToSpotTrade() {
                checkToFragment(spotTradeFragment);
            }
        });
        // The adapter shares mFragments with the tab lookups, so page i is always fragment i.
        mAdapter = new MainFragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
        // An offscreen limit equal to the page count keeps every page within the retained range
        // from any position, so switching tabs never tears down another tab.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        // The guide screen can ask for a follow-up: 1 opens login, 2 opens registration, and a
        // missing extra (default 0) or any other value does nothing.
        int flag = getIntent().getIntExtra(GuideActivity.GUIDE_FLAG, 0);
        if (flag == 1) {
            goLoginActivity();
        } else if (flag == 2) {
            RegisterActivity.open(this, false, "");
        }
    }


    /**
     * Expects JSON with a type of spot, future or copy_trading, and an optional coin. Spot and
     * future coins are looked up in the local coin database, stored as the chosen symbol and
     * followed by a tab switch. An unknown type does nothing, and a parse error shows an error
     * toast.
     */
    private void dealCouponData(Intent data) {
        String jsonStr = data.getStringExtra(CouponsActivity.INSTANCE.getCOUPONS_DATA());
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String type = jsonObject.optString("type");
                switch (type) {
                    case "spot":
                        String symbol = jsonObject.optString("coin");
                        if (!TextUtils.isEmpty(symbol)) {
                            // The database query runs on an IO thread, and the tab switch is
                            // posted back to the UI thread.
                            ThreadUtils.runOnIoThread(() -> {
                                HomeCoin coin = SpotCoinManager.INSTANCE.getInstance().queryCoinByName(symbol);
                                if (coin != null) {
                                    Hawk.put("spot_local", coin.symbol);
                                }
                                // The switch still happens when the coin is not found; only the
                                // stored symbol is left as it was.
                                ThreadUtils.runOnUIThread(() -> checkToFragment(spotTradeFragment));
                            });
                        } else {
                            checkToFragment(spotTradeFragment);
                        }
                        break;
                    case "future":
                        String coinName = jsonObject.optString("coin");
                        if (!TextUtils.isEmpty(coinName)) {
                            ThreadUtils.runOnIoThread(() -> {
                                // Same flow as spot, but the futures symbol is stored under its
                                // own key.
                                FuturesDataWrapper dataWrapper = FuturesCoinManager.INSTANCE.getInstance().queryCoinByName(coinName);
                                if (dataWrapper != null) {
                                    Hawk.put("futures_new_local", dataWrapper.getCoin().getSymbol());
                                }
                                ThreadUtils.runOnUIThread(() -> checkToFragment(contractFragment));
                            });
                        } else {
                            checkToFragment(contractFragment);
                        }
                        break;
                    case "copy_trading":
                        WebActivity.startOpen(this, Constants.WEBURL_COPY_TRADING);
                        break;
                }
            } catch (Exception e) {
                showFailToastMsg(getString(R.string.error));
            }
        }
    }

    /**
     * Double-tap to exit. The first press sets isFinish, shows a toast and starts a 2000 ms timer
     * that clears the flag. A second press before the timer fires ends the process. For example,
     * presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s just show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (isFinish) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = null;
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimerTask = null;
            // Runs the listener, receiver and EventBus teardown by hand, since killing the process
            // skips the normal lifecycle callbacks.
            onDestroy();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            isFinish = true;
            mTimer = null;
            mTimerTask = null;
            ToastUtils.showToastShort(getString(R.string.key_home_tap_again_to_exit), getApplicationContext());
            // The task runs on the Timer's own thread and only resets the flag and fields.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    isFinish = false;
                    mTimerTask = null;
                    mTimer = null;
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 2000);
        }
    }


    /**
     * Applies a theme change that was deferred until onResume. Both flags are first set to the App
     * value, so the next onResume finds no difference. Then the five fragments, the existing
     * dialogs and finally this activity's own views are re-themed.
     */
    private void needChangeTheme() {
        Boolean isLight = App.getApp().getIsLight();
        currentThemeIsLight = isLight;
        afterChangeThemeIsLight = currentThemeIsLight;
        homeFragment.reLoadTheme(isLight);
        marketFragment.reLoadTheme();
        spotTradeFragment.reLoadTheme();
        contractFragment.reLoadTheme();
        walletFragment.reLoadTheme();

        if (alertDialog != null) {
            alertDialog.reloadTheme(isLight);
        }
        if (changeCurrencyDialog != null) {
            changeCurrencyDialog.reloadTheme(isLight);
        }
        if (vpnRestrictionDialog != null) {
            vpnRestrictionDialog.reloadTheme(this, isLight);
        }
        changeImerTheme(isLight);
        reLoadTheme();
    }

    /**
     * 切换到钱包 充值
     */
    public void switchToWalletFragmentDeposit() {
        // Deposit opens only when the wallet fragment exists, the Application is App and user info
        // is loaded; any missing piece shows the generic error toast. The wallet tab itself is not
        // shown here.
        if (walletFragment != null) {
            Application application = getApplication();
            if (application instanceof App) {
                UserInfo info = ((App) application).getUserInfo();
                if (info != null) {
                    walletFragment.toDeposit();
                } else {
                    showFailToastMsg(R.string.error);
                }
            } else {
                showFailToastMsg(R.string.error);
            }
        } else {
            showFailToastMsg(R.string.error);
        }

    }

    /**
     * The result comes back under REQUEST_CODE_BUY_CRYPTO, where the order URL opens in the web
     * view.
     */
    public void switchToWalletFragmentBuyCrypto() {
        Intent intent = new Intent(this, BuyCryptoActivity.class);
        goToActivity(intent, REQUEST_CODE_BUY_CRYPTO);
    }


    /**
     * The tab is switched first, then the wallet's transfer action runs.
     */
    public void switchToWalletFragmentTransfer() {
        checkToFragment(walletFragment);
        if (walletFragment != null) {
            walletFragment.onTransferClick();
        }
    }

    /**
     * Shows the wallet tab, then the requested child page. walletType can be null when it comes
     * from EVENT_WALLET_JUMP without a WalletType payload.
     */
    private void switchWalletFragment(WalletType walletType) {
        checkToFragment(walletFragment);
        if (walletFragment != null) {
            walletFragment.switchChildFragment(walletType);
        }
    }

    /**
     * The upgrade data cached in IntroMap returns a Triple of title, force flag and content, or
     * null when no newer version exists; only a non-null triple shows the dialog.
     */
    private void checkVersionUpdate() {
        NewHome.UpgradeData upgrade = IntroMap.INSTANCE.getUpgrade();
        if (upgrade != null) {
            Triple<String, Boolean, String> triple = upgrade.hasNewVersion(this);
            if (triple != null) {
                showUpdateDialog(triple.getFirst(), triple.getSecond(), triple.getThird());
            }
        }
    }


    private String getCurrencyName() {
        PriceType type = getCurrencyPriceType();
        return type.getPriceName();
    }


    /**
     * Finds the fragment by identity in mFragments and clicks the bottom-bar button at the same
     * index. It returns true whenever the fragment is in the list, even when the wallet login gate
     * refuses the click. A null or unlisted fragment returns false and leaves the bar untouched.
     */
    public boolean checkToFragment(BaseFragment<?, ?> baseFragment) {
        if (baseFragment == null) {
            return false;
        } else {
            int targetIndex = -1;
            for (int i = 0; i < mFragments.size(); i++) {
                FragmentTabData tabData = mFragments.get(i);
                BaseFragment<?, ?> f = (BaseFragment<?, ?>) tabData.getFragment();
                if (f == baseFragment) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex != -1) {
                updatePosition(targetIndex);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Null-safe, so a logged-out user with no user info counts as false.
     */
    private boolean isKoreanWhiteUser(UserInfo userInfo) {
        return userInfo != null && userInfo.isKoreanWhite();
    }

    /**
     * Signed-out users have no favorite list to fetch, so nothing is requested.
     */
    private void needRequestFavoriteList() {
        if (isLogin()) {
            getMvpPresenter().requestFavoriteList();
        }
    }

    /**
     * ThreadMode.BACKGROUND delivers messages posted on the main thread on a background thread,
     * and others on the posting thread. That is why UI work below is wrapped in runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveEventMessage(BicMessage message) {
        switch (message.getMessageType()) {
            case LoginStatusChange:
                // Recommendation status is reset with a null type on every login change, in either
                // direction.
                resetRecommendStatus(null);
                Object data = message.getMessageData();
                if (data instanceof LoginStateChangeData) {
                    LoginStateChangeData stateChangeData = (LoginStateChangeData) data;
                    boolean state = stateChangeData.getState();
                    if (state) {
                        // REQUEST_USERINFO_DATA comes back into this same method and ends in
                        // refreshUserInfo.
                        EventBus.getDefault().post(new BicMessage(MessageType.REQUEST_USERINFO_DATA, null));
                        getMvpPresenter().requestIpLimit(this);
                        needRequestFavoriteList();
                        getMvpPresenter().requestPushSettings();
                    } else {
                        // On logout, favorites are reloaded and push settings fall back to the app
                        // language with market movement on, matching the signed-out path in
                        // onCreate.
                        EventBus.getDefault().post(new BicMessage(MessageType.NewNeedReLoadFavorite, null));
                        setOneSignalPushLanguageAndMarketMovement(App.getInstance().getLanguageType(), true);
                    }
                    if (spotTradeFragment != null) {
                        spotTradeFragment.onLoginChange(stateChangeData);
                    }
                    if (walletFragment != null) {
                        walletFragment.onLoginChange(stateChangeData);
                        if (changeCurrencyDialog != null) {
                            // The KRW option is offered only to a signed-in user flagged as Korean
                            // white; every other login change removes it.
                            if (stateChangeData.getState() && isKoreanWhiteUser(App.getApp().getUserInfo())) {
                                changeCurrencyDialog.addKRW();
                            } else {
                                changeCurrencyDialog.removeKRW();
                            }
                        }
                    }

                    if (contractFragment != null) {
                        contractFragment.onLoginChange(stateChangeData);
                    }
                    if (homeFragment != null) {
                        homeFragment.onLoginChange(stateChangeData);
                    }
                    if (marketFragment != null) {
                        marketFragment.onLoginChange(stateChangeData);
                    }
                    //登录ws
                    if (state) {
                        // Login authenticates all three sockets. Logout drops the spot order and
                        // asset subscriptions and the inner socket's subscriptions, and sends
                        // nothing to the futures socket.
                        spotWebSocketInstance.subscribeAuth();
                        innerWebSocketManager.sendLogin();
                        futuresWebSocketInstance.userAuth();
                    } else {
                        spotWebSocketInstance.unSubscribeOrder();
                        spotWebSocketInstance.unSubscribeAssets();
                        innerWebSocketManager.unSubscribeAll();
                        innerWebSocketManager.unSubscribeSingle();
                        innerWebSocketManager.unSubscribeCopyTradingPersonal();
                    }
                }
                break;
            case REQUEST_USERINFO_DATA:
                getMvpPresenter().refreshUserInfo();
                break;
            case EVENT_FUTURES_TRAD:
                // Shows the futures tab. A Boolean payload is passed on to checkType, and any
                // other payload only switches the tab.
                runOnUiThread(() -> {
                    checkToFragment(contractFragment);
                    Object msgData = message.getMessageData();
                    if (msgData instanceof Boolean) {
                        contractFragment.checkType((Boolean) msgData);
                    }
                });
                break;
            case EVENT_SPOT_TRAD:
                // Same pattern for the spot tab.
                runOnUiThread(() -> {
                    checkToFragment(spotTradeFragment);
                    Object msgData = message.getMessageData();
                    if (msgData instanceof Boolean) {
                        spotTradeFragment.checkType((Boolean) msgData);
                    }
                });
                break;
            case CHANGE_HOME_FRAGMENT:
                runOnUiThread(() -> checkToFragment(homeFragment));
                break;
            case EVENT_WALLET_JUMP:
                runOnUiThread(() -> {
                    // Closes the other activities before the login check. Signed-out users go to
                    // login, and signed-in users get the wallet tab on the requested child page.
                    ActivityManager.INSTANCE.finishAll(false);
                    if (!isLogin()) {
                        goLoginActivity();
                        return;
                    }
                    Object msgData = message.getMessageData();
                    WalletType walletType = null;
                    if (msgData instanceof WalletType) {
                        walletType = (WalletType) msgData;
                    }
                    switchWalletFragment(walletType);
                });
                break;
            case NETWORK_STATUS_CHANGE:
                // Only a Boolean payload is used. The state goes to the three sockets and the
                // wallet. Regaining the connection while logged in also posts five refresh
                // requests: futures assets, spot, earn, copy trading and funding.
                Object networkStatus = message.getMessageData();
                if (networkStatus instanceof Boolean) {
                    boolean connectStatus = (boolean) networkStatus;
                    spotWebSocketInstance.onNetworkChange(connectStatus);
                    futuresWebSocketInstance.onNetworkChange(connectStatus);
                    innerWebSocketManager.onNetworkChange(connectStatus);
                    walletFragment.onNetworkChange(connectStatus);
                    if (connectStatus && isLogin()) {
                        EventBus.getDefault().post(new BicMessage(MessageType.RequestFuturesAsset, null));
                        EventBus.getDefault().post(new BicMessage(MessageType.RequestSpot, null));
                        EventBus.getDefault().post(new BicMessage(MessageType.RequestEarn, null));
                        EventBus.getDefault().post(new BicMessage(MessageType.CopyTradingRequest, null));
                        EventBus.getDefault().post(new BicMessage(MessageType.FundingRequest, null));
                    }
                    XLog.i("MainActivity" + "networkChange,status:" + networkStatus);
                }
                break;
            case APP_STATUS:
                // Coming to the foreground (true) treats the sockets as reconnected and posts
                // three refresh requests without a login check. Going to the background (false)
                // marks the sockets offline.
                Object appStatus = message.getMessageData();
                if (appStatus instanceof Boolean) {
                    boolean b = (boolean) appStatus;
                    XLog.w("MainActivity" + "appStatusChange,status:" + appStatus);
                    if (b) {
                        spotWebSocketInstance.onNetworkChange(true);
                        futuresWebSocketInstance.onNetworkChange(true);
                        innerWebSocketManager.onNetworkChange(true);
                        EventBus.getDefault().post(new BicMessage(MessageType.RequestFuturesAsset, null));
                        EventBus.getDefault().post(new BicMessage(MessageType.RequestSpot, null));
                        EventBus.getDefault().post(new BicMessage(MessageType.RequestEarn, null));
                    } else {
                        spotWebSocketInstance.onNetworkChange(false);
                        futuresWebSocketInstance.onNetworkChange(false);
                        innerWebSocketManager.onNetworkChange(false);
                    }
                }
                break;
            case RestartApp:
                runOnUiThread(() -> App.getApp().reStartApp());
                break;
            case CHANGE_CURRENCY:
                // Posted by the currency dialog's onSelected. The dialog's selection and the home,
                // market, spot and wallet fragments are updated on the UI thread.
                runOnUiThread(() -> {
                    if (changeCurrencyDialog != null) {
                        changeCurrencyDialog.changeCurrentSelect(getCurrencyPriceType());
                    }
                    homeFragment.onCurrencyChange();
                    marketFragment.onCurrencyChange();
                    spotTradeFragment.onCurrencyChange();
                    walletFragment.onCurrencyChange();
                });
                break;
            case OPEN_PAGE:
                Object object = message.getMessageData();
                // Only the page name "coupon" is handled: other activities are closed, signed-out
                // users go to login, and signed-in users get the coupons screen. Empty or unknown
                // names do nothing.
                if (object instanceof String && !TextUtils.isEmpty((String) object)) {
                    runOnUiThread(() -> {
                        String pageName = (String) object;
                        switch (pageName) {
                            case "coupon":
                                ActivityManager.INSTANCE.finishAll(false);
                                if (!isLogin()) {
                                    goLoginActivity();
                                    return;
                                }
                                CouponsActivity.INSTANCE.open(this, REQUEST_CODE_COUPONS);
                                break;
                        }
                    });
                }
                break;
            case TO_LOGIN:
                runOnUiThread(() -> {
                    // CLEAR_TOP with SINGLE_TOP brings an existing login screen forward instead of
                    // stacking a new one.
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Object map = message.getMessageData();
                    // The payload is checked as a Map but cast to HashMap, so senders must post a
                    // HashMap.
                    if (map instanceof Map) {
                        ((HashMap<String, Object>) map).forEach((s, obj) -> {
                            if (!TextUtils.isEmpty(s) && obj != null) {
                                // Each value becomes an extra of its own type. Integers and other
                                // Serializable values fall to the last branch, while empty keys,
                                // null values and non-serializable values are dropped.
                                if (obj instanceof String) {
                                    intent.putExtra(s, (String) obj);
                                } else if (obj instanceof Boolean) {
                                    intent.putExtra(s, (boolean) obj);
                                } else if (obj instanceof Double) {
                                    intent.putExtra(s, (double) obj);
                                } else if (obj instanceof Long) {
                                    intent.putExtra(s, (long) obj);
                                } else if (obj instanceof Serializable) {
                                    intent.putExtra(s, (Serializable) obj);
                                }
                            }
                        });
                    }
                    goToActivity(intent);
                });
                break;
            case NewNeedChangeFavorite:
                // A payload that is not IMarketData shows an error toast instead of changing
                // favorites.
                Object obj = message.getMessageData();
                if (obj instanceof IMarketData) {
                    IMarketData iMarketData = (IMarketData) obj;
                    changeFavorite(iMarketData);
                } else {
                    runOnUiThread(() -> showFailToastMsg(R.string.error));
                }
                break;
            case EVENT_CHANGE_THEME:
                // The new theme is only recorded here and applied in onResume, through
                // needChangeTheme.
                Object obj1 = message.getMessageData();
                if (obj1 instanceof Boolean) {
                    afterChangeThemeIsLight = (boolean) obj1;
                }
                break;
        }
    }


    /**
     * Colours the root, tab text, divider, bottom bar, navigation bar and status strip, and swaps
     * the tab icons for the current App theme. It also re-themes the KYC dialog if one exists.
     */
    private void reLoadTheme() {
        Boolean isLight = App.getApp().getIsLight();
        BgColorUtil.INSTANCE.setViewBgColor(App.getContext(), llMainParent, isLight);
        int textColor = ContextCompat.getColor(App.getContext(), isLight ? R.color.bic_text_color_light : R.color.bic_text_color_dark);
        int unSelectTextColor = ContextCompat.getColor(App.getContext(), R.color.new_gray);
        // One colour state list covers both states: the theme's text colour when a tab is selected
        // and a fixed gray when it is not.
        ColorStateList colorStateList = BgColorUtil.INSTANCE.getRadioButtonColor(textColor, unSelectTextColor);
        rbHome.setTextColor(colorStateList);
        rbMarket.setTextColor(colorStateList);
        rbDeal.setTextColor(colorStateList);
        rbFuture.setTextColor(colorStateList);
        rbWallet.setTextColor(colorStateList);

        int vMainColorId = isLight ? R.color.bic_input_bg_color_light : R.color.bic_input_bg_color_dark;
        int vMainColor = ContextCompat.getColor(App.getContext(), vMainColorId);
        vMainLine.setBackgroundColor(vMainColor);
        int dialogBgColorResId = isLight ? R.color.bic_dialog_bg_color_light : R.color.bic_dialog_bg_color_dark;
        int dialogBgColor = ContextCompat.getColor(App.getContext(), dialogBgColorResId);
        // The bottom bar and the system navigation bar both take the dialog background colour, so
        // they match.
        mBottomView.setBackgroundColor(dialogBgColor);
        setNavigationBarColor(dialogBgColorResId);

        // Selected icons differ between light and dark themes, while each tab uses a single
        // unselected icon for both.
        BgColorUtil.INSTANCE.setRadioButtonTopDrawable(App.getContext(), rbHome, isLight ? R.mipmap.icon_main_tab_home_select_light : R.mipmap.icon_main_tab_home_select_dark, R.mipmap.icon_main_tab_home_unselect);
        BgColorUtil.INSTANCE.setRadioButtonTopDrawable(App.getContext(), rbMarket, isLight ? R.mipmap.icon_main_tab_markets_select_light : R.mipmap.icon_main_tab_markets_select_dark, R.mipmap.icon_main_tab_markets_unselect);
        BgColorUtil.INSTANCE.setRadioButtonTopDrawable(App.getContext(), rbDeal, isLight ? R.mipmap.icon_main_tab_trade_select_light : R.mipmap.icon_main_tab_trade_select_dark, R.mipmap.icon_main_tab_trade_unselect);
        BgColorUtil.INSTANCE.setRadioButtonTopDrawable(App.getContext(), rbFuture, isLight ? R.mipmap.icon_main_tab_futures_select_light : R.mipmap.icon_main_tab_futures_select_dark, R.mipmap.icon_main_tab_futures_unselect);
        BgColorUtil.INSTANCE.setRadioButtonTopDrawable(App.getContext(), rbWallet, isLight ? R.mipmap.icon_main_tab_wallets_select_light : R.mipmap.icon_main_tab_wallets_select_dark, R.mipmap.icon_main_tab_wallets_unselect);
        int bgColor = isLight ? R.color.bic_bg_color_light : R.color.bic_bg_color_dark;
        vStatusMain.setBackgroundColor(ContextCompat.getColor(this, bgColor));
        if (kycVerificationDialog != null) {
            kycVerificationDialog.reloadTheme(this, isLight);
        }
    }

    /**
     * The dialog and its listener are built once; later calls only show the new list, and the show
     * is posted to the UI thread.
     */
    @Override
    public void onHomeActivity(List<HomeActivityData> activitys) {
        if (activityDialog == null) {
            activityDialog = new ActivityDialog(this, new ActivityDialog.ActivityDialogListener() {
                @Override
                public boolean onJumpItem(HomeActivityData activityData) {
                    // The sunshine and earnsaving entries return homeFun's login-redirect result.
                    // Every other type returns false after opening its target, or after an error
                    // toast when the URL is empty. Unknown types do nothing.
                    switch (activityData.getType()) {
                        case sunshine:
                            return homeFun(HomeFunServiceActivity.HomeFunType.KickStarter);
                        // For spot and futures entries, the URL field is passed where other
                        // callers pass a coin symbol, to open the kline screen.
                        case spot:
                            String spotUrl = activityData.getUrl();
                            if (TextUtils.isEmpty(spotUrl)) {
                                showFailToastMsg(getString(R.string.error));
                            } else {
                                SpotKChartActivity.INSTANCE.startKChartActivity(MainActivity.this, spotUrl);
                            }
                            break;
                        case future:
                            String futureUrl = activityData.getUrl();
                            if (TextUtils.isEmpty(futureUrl)) {
                                showFailToastMsg(getString(R.string.error));
                            } else {
                                NewFuturesKChartActivity.INSTANCE.open(MainActivity.this, futureUrl);
                            }
                            break;
                        case webview:
                        case activity:
                        case notice:
                            String url = activityData.getUrl();
                            if (TextUtils.isEmpty(url)) {
                                showFailToastMsg(getString(R.string.error));
                            } else {
                                WebActivity.startOpen(MainActivity.this, url);
                            }
                            break;
                        case earnsaving:
                            return homeFun(HomeFunServiceActivity.HomeFunType.NewEarn);
                    }
                    return false;
                }

                @Override
                public void runOnUI(Runnable runnable) {
                    runOnUiThread(runnable);
                }

                @Override
                public void onError() {
                    showFailToastMsg(getString(R.string.error));
                }
            });
        }
        runOnUiThread(() -> activityDialog.show(activitys));
    }

    @Override
    public void onOtherRestriction() {
        // Any restriction other than VPN opens the full-screen restriction page.
        IPRestrictionActivity.Companion.open(this);
    }

    @Override
    public void onVPNRestriction() {
        // The dialog cannot be dismissed by back or an outside tap. Its cancel button closes the
        // activity and kills the process, and its confirm button closes the dialog and runs the IP
        // check again. That check can call this method again, reusing the same dialog.
        runOnUiThread(() -> {
            if (vpnRestrictionDialog == null) {
                Boolean isLight = App.getApp().getIsLight();
                vpnRestrictionDialog = new BicDialog(this, isLight);
                vpnRestrictionDialog.setDialogContentGravity(Gravity.CENTER_HORIZONTAL);
                vpnRestrictionDialog.setDialogTitle(getString(R.string.key_login_unable_load_content));
                vpnRestrictionDialog.setDialogContent(getString(R.string.key_login_again_using_vpn_turning));
                vpnRestrictionDialog.setOperationStr(getString(R.string.key_login_exit_app), getString(R.string.key_login_vpn_off));
                vpnRestrictionDialog.setListener(new BaseBicDialog.BicDialogListener() {
                    @Override
                    public void onDialogCancel() {
                        finishIt();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onDialogConfirm(Object obj) {
                        vpnRestrictionDialog.disMiss();
                        getMvpPresenter().requestIpLimit(MainActivity.this);
                    }
                });
                vpnRestrictionDialog.setCancelable(false);
            }
            vpnRestrictionDialog.show();
        });
    }

    /**
     * Lets the presenter read login state through the view interface.
     */
    @Override
    public boolean userIsLogin() {
        return isLogin();
    }

    @Override
    public void onEarnProductList(List<EarningsData> list) {
        Map<String, EarningsData.EarningItem> earnDatas = new HashMap<>();
        list.forEach(item -> {
            List<EarningsData.EarningItem> earnItems = item.getEarn_save_list();
            if (!earnItems.isEmpty()) {
                EarningsData.EarningItem maxRateEarn = findMaxRateEarn(earnItems);
                if (maxRateEarn != null) {
                    earnDatas.put(item.getName(), maxRateEarn);
                }
            }
        });
        EarnProduct.INSTANCE.replaceAllEarn(earnDatas);
        spotTradeFragment.onEarnProductSuccess();
        walletFragment.onEarnProductSuccess();
    }

    /**
     * Linear scan that starts at a threshold of 0 and keeps an item only when its rate is strictly
     * higher. For rates 0.05, 0.12 and 0.12, the first 0.12 item wins; for an empty list, or one
     * whose rates are all zero or below, it returns null.
     */
    private EarningsData.EarningItem findMaxRateEarn(List<EarningsData.EarningItem> subEarns) {
        EarningsData.EarningItem earnItem = null;
        for (EarningsData.EarningItem item : subEarns) {
            double maxMoney = earnItem == null ? 0 : earnItem.getRate();
            if (item.getRate() > maxMoney) {
                earnItem = item;
            }
        }
        return earnItem;
    }

    @Override
    public void onFingerprint(String fingerPrinter) {
        App app = App.getApp();
        app.fingerPrinter = fingerPrinter;
    }

    private String convertToBTC(String balance, Double assetAmount) {
        return RateUtil.Companion.getINSTANCE().convertToBTC(balance, assetAmount);
    }

    /**
     * Masked text shown in place of amounts when balances are hidden, shared by the wallet and
     * home listeners.
     */
    private String walletHideStr() {
        return "******";
    }

    /**
     * Formats through RateUtil using the currency currently selected on the App, so the output
     * follows a currency change as soon as setPriceType runs.
     */
    private String convertToCurrency(boolean showSymbol, String coin, double amount, int precision) {
        PriceType type = getCurrencyPriceType();
        return RateUtil.Companion.getINSTANCE().getUniformUsdStr(showSymbol, coin, type, amount, precision);
    }


    /**
     * Converts into the selected currency by passing its price name as the target to
     * RateUtil.getValue.
     */
    private double convertCurrency(String from, double amount) {
        PriceType priceType = getCurrencyPriceType();
        String to = priceType.getPriceName();
        return RateUtil.Companion.getINSTANCE().getValue(from, to, amount);
    }

    private double convertAsset(String from, String to, double amount) {
        return RateUtil.Companion.getINSTANCE().getValue(from, to, amount);
    }


    /**
     * Built once with the current selection marked. Choosing a value stores it under
     * local_currency_type, sets it on the App and posts CHANGE_CURRENCY, which updates the
     * fragments and this dialog.
     */
    private void showChangeCurrencyDialog() {
        if (changeCurrencyDialog == null) {
            changeCurrencyDialog = new ChangeCurrencyDialog(this, new BaseCustomSelectBottomDialog.SelectListener<PriceType>() {
                @Override
                public void onSelected(PriceType value) {
                    Hawk.put("local_currency_type", value);
                    App.getApp().setPriceType(value);
                    EventBus.getDefault().post(new BicMessage(MessageType.CHANGE_CURRENCY, value));
                }

                @Override
                public void showToast(String toast) {
                    showFailToastMsg(toast);
                }
            });
            changeCurrencyDialog.changeCurrentSelect(getCurrencyPriceType());
        }
        changeCurrencyDialog.show();
    }

    /**
     * Maps the page name in a home-page push to a pager index in the home fragment: Hot is 1,
     * Gainers 2 and New 3.
     */
    enum OneSignalHomePageType {

        Hot(1),
        Gainers(2),
        New(3);

        private final int localPageIndex;

        OneSignalHomePageType(int localPageIndex) {
            this.localPageIndex = localPageIndex;
        }

        public int getLocalPageIndex() {
            return localPageIndex;
        }

    }

    /**
     * Every currency conversion and format in this class reads the selected currency through here.
     */
    private PriceType getCurrencyPriceType() {
        App app = App.getApp();
        return app.getPriceType();
    }

    /**
     * mobileLinkParams is a JSON string nested inside the push's extra data, so it is parsed a
     * second time. A missing or malformed value makes the JSONObject constructor throw, and the
     * handler in onCreate logs it. actionData may be absent, and each target handles a null value
     * itself.
     */
    private void onOneSignalNotificationClick(JSONObject additionalData) throws JSONException {
        if (additionalData != null) {
            JSONObject mobileLinkParams = new JSONObject(additionalData.optString("mobileLinkParams"));
            String actionTypeValue = mobileLinkParams.optString("actionType");
            // valueOf matches the exact constant name and throws for anything else, which ends the
            // tap handling.
            NewMailJumpType actionType = NewMailJumpType.valueOf(actionTypeValue);
            JSONObject actionData = mobileLinkParams.optJSONObject("actionData");
            switch (actionType) {
                case activity:
                    // Every action except coupon closes the other activities first, so the target
                    // shows over this activity. Coupon gets the same step later, from the
                    // OPEN_PAGE handler.
                    ActivityManager.INSTANCE.finishAll(false);
                    onOneSignalActivityClick(actionData);
                    break;
                case spotTrade:
                    ActivityManager.INSTANCE.finishAll(false);
                    onOneSignalSpotTradeClick(actionData);
                    break;
                case spotKLine:
                    ActivityManager.INSTANCE.finishAll(false);
                    onOneSignalSpotKLineClick(actionData);
                    break;
                case futuresTrade:
                    ActivityManager.INSTANCE.finishAll(false);
                    onOneSignalFutureTradeClick(actionData);
                    break;
                case futuresKLine:
                    ActivityManager.INSTANCE.finishAll(false);
                    onOneSignalFutureKLineClick(actionData);
                    break;
                case homePage:
                    ActivityManager.INSTANCE.finishAll(false);
                    onOneSignalHomePageClick(actionData);
                    break;
                case earn:
                    ActivityManager.INSTANCE.finishAll(false);
                    onOneSignalEarnClick();
                    break;
                case coupon:
                    homeFun(HomeFunServiceActivity.HomeFunType.NewCoupons);
                    break;
                case deposit:
                    ActivityManager.INSTANCE.finishAll(false);
                    onOneSignalDepositClick(actionData);
                    break;
                case kickstarter:
                    ActivityManager.INSTANCE.finishAll(false);
                    onOneSignalKickstarterClick();
                    break;
            }
        }
    }

    /**
     * Opens the given URL in the web view; an empty or missing URL does nothing.
     */
    private void onOneSignalActivityClick(JSONObject actionData) {
        if (actionData != null) {
            String url = actionData.optString("url");
            if (!TextUtils.isEmpty(url)) {
                WebActivity.startOpen(this, url);
            }
        }
    }

    /**
     * The symbol is looked up in the local spot database on an IO thread, and the kline screen
     * opens on the UI thread only when a coin is found.
     */
    private void onOneSignalSpotKLineClick(JSONObject actionData) {
        if (actionData != null) {
            String currency = actionData.optString("symbol");
            boolean currencyEnable = !TextUtils.isEmpty(currency);
            if (currencyEnable) {
                ThreadUtils.runOnIoThread(() -> {
                    HomeCoin coin = SpotCoinManager.INSTANCE.getInstance().queryCoinByName(currency);
                    if (coin != null) {
                        ThreadUtils.runOnUIThread(() -> {
                            SpotKChartActivity.INSTANCE.startKChartActivity(this, coin.symbol);
                        });
                    }
                });
            }
        }
    }


    private void onOneSignalFutureKLineClick(JSONObject actionData) {
        if (actionData != null) {
            String currency = actionData.optString("symbol");
            boolean currencyEnable = !TextUtils.isEmpty(currency);
            if (currencyEnable) {
                ThreadUtils.runOnIoThread(() -> {
                    FuturesDataWrapper dataWrapper = FuturesCoinManager.INSTANCE.getInstance().queryCoinByName(currency);
                    if (dataWrapper != null) {
                        ThreadUtils.runOnUIThread(() -> {
                            NewFuturesKChartActivity.INSTANCE.open(this, dataWrapper.getCoin().getSymbol());
                        });
                    }
                });

            }
        }
    }

    /**
     * The futures tab is clicked right away, while the symbol lookup runs in the background. When
     * a coin is found, its symbol is stored and the fragment reloads it, but only if the fragment
     * is already attached.
     */
    private void onOneSignalFutureTradeClick(JSONObject actionData) {
        if (actionData != null) {
            String currency = actionData.optString("symbol");
            boolean currencyEnable = !TextUtils.isEmpty(currency);
            if (currencyEnable) {
                ThreadUtils.runOnIoThread(() -> {
                    FuturesDataWrapper dataWrapper = FuturesCoinManager.INSTANCE.getInstance().queryCoinByName(currency);
                    if (dataWrapper != null) {
                        ThreadUtils.runOnUIThread(() -> {
                            Hawk.put("futures_new_local", dataWrapper.getCoin().getSymbol());
                            if (contractFragment.isAdded()) {
                                contractFragment.reloadSymbol();
                            }
                        });
                    }
                });
            }
        }
        checkToFragment(contractFragment);
    }

    /**
     * Same flow for spot, except the tab switch comes first and reloadSymbol is called without an
     * isAdded check.
     */
    private void onOneSignalSpotTradeClick(JSONObject actionData) {
        checkToFragment(spotTradeFragment);
        if (actionData != null) {
            String currency = actionData.optString("symbol");
            boolean currencyEnable = !TextUtils.isEmpty(currency);
            if (currencyEnable) {
                ThreadUtils.runOnIoThread(() -> {
                    HomeCoin coin = SpotCoinManager.INSTANCE.getInstance().queryCoinByName(currency);
                    if (coin != null) {
                        ThreadUtils.runOnUIThread(() -> {
                            Hawk.put("spot_local", coin.symbol);
                            spotTradeFragment.reloadSymbol();
                        });
                    }
                });
            }
        }
    }

    /**
     * The Earn screen opens only after the home tab switch succeeds, which here means only that
     * the home fragment is in the tab list.
     */
    private void onOneSignalEarnClick() {
        if (checkToFragment(homeFragment)) {
            homeFun(HomeFunServiceActivity.HomeFunType.NewEarn);
        }
    }

    private void onOneSignalKickstarterClick() {
        if (checkToFragment(homeFragment)) {
            homeFun(HomeFunServiceActivity.HomeFunType.KickStarter);
        }
    }

    /**
     * Needs login. With a coin in the payload, the deposit flow opens for that coin; without one,
     * the general deposit shortcut runs.
     */
    private void onOneSignalDepositClick(JSONObject data) {
        if (!isLogin()) {
            goLoginActivity();
            return;
        }
        String currency = "";
        if (data != null) {
            currency = data.optString("coin");
        }
        boolean currencyEnable = !TextUtils.isEmpty(currency);
        if (currencyEnable) {
            rechargeAsset(currency);
        } else {
            homeFun(HomeFunServiceActivity.HomeFunType.NewDeposit);
        }
    }

    /**
     * Same guards as switchToWalletFragmentDeposit, plus a non-empty asset name: the wallet
     * fragment, the App class and loaded user info must all be present, otherwise the generic
     * error toast shows.
     */
    private void rechargeAsset(String asset) {
        if (walletFragment != null && !TextUtils.isEmpty(asset)) {
            Application application = getApplication();
            if (application instanceof App) {
                UserInfo info = ((App) application).getUserInfo();
                if (info != null) {
                    walletFragment.jumpRechargeActivity(asset);
                } else {
                    showFailToastMsg(R.string.error);
                }
            } else {
                showFailToastMsg(R.string.error);
            }
        } else {
            showFailToastMsg(R.string.error);
        }
    }

    @Override
    public void onFavoriteChangeSuccess(IMarketData coinData, boolean isAdd) {
        if (isAdd) {
            resetRecommendStatus(coinData.getPriceAlertCode());
        }
        runOnUiThread(() -> {
            showSuccessToastMsg(isAdd ? R.string.key_futures_contract_exchange_paris_favorite_add : R.string.key_futures_contract_exchange_paris_favorite_delete);
        });
        EventBus.getDefault().post(new BicMessage(MessageType.NewNeedReLoadFavorite, coinData.getPriceAlertCode()));
    }

    private void resetRecommendStatus(CoinType type) {
        homeFragment.resetFavoriteRecommendStatus(type);
        marketFragment.resetFavoriteRecommendStatus(type);
    }

    @Override
    public void onDBError() {
        showFailToastMsg(R.string.error);
    }

    @Override
    public void onBatchAddFavorites(CoinType coinType) {
        resetRecommendStatus(coinType);
        runOnUiThread(() -> {
            showSuccessToastMsg(R.string.key_futures_contract_exchange_paris_favorite_add);
        });
        EventBus.getDefault().post(new BicMessage(MessageType.NewNeedReLoadFavorite, coinType));
    }

    @Override
    public void onRemoteSyncDone(boolean isSuccess) {
        if (isSuccess) {
            EventBus.getDefault().post(new BicMessage(MessageType.NewNeedReLoadFavorite, null));
        } else {
            runOnUiThread(() -> showFailToastMsg(R.string.error));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (afterChangeThemeIsLight != currentThemeIsLight) {
            needChangeTheme();
        }
    }

    @Override
    public void onPushSettingCallback(PushSettingData pushSettingData) {
        LanguageType type = pushSettingData.getPushLanguage();
        boolean isMarketMovement = pushSettingData.getMarket_movement_alerts();
        setOneSignalPushLanguageAndMarketMovement(type, isMarketMovement);
    }

    /**
     * Built once. Its action opens identity verification, whose result comes back under
     * REQUEST_CODE_KYC_SUBMIT_STATUS.
     */
    private void showVerifyDialog(boolean isReviewStatus) {
        if (kycVerificationDialog == null) {
            kycVerificationDialog = new KycCompleteTipDialog(this, () -> {
                IdentityVerificationDetailActivity.INSTANCE.open(this, REQUEST_CODE_KYC_SUBMIT_STATUS);
            });
        }
        kycVerificationDialog.show(isReviewStatus);
    }

    private void onOneSignalHomePageClick(JSONObject actionData) {
        if (checkToFragment(homeFragment)) {
            if (actionData != null) {
                String type = actionData.optString("page");
                // The page name must match an OneSignalHomePageType constant exactly; for example,
                // "Gainers" selects home page index 2.
                int localPageIndex = OneSignalHomePageType.valueOf(type).getLocalPageIndex();
                homeFragment.changeViewPagerCurrentPos(localPageIndex);
            }
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MyApp_test_aaa_bbb", "Configuration changed: " + newConfig.toString());
    }

    /**
     * The presenter adds or removes the favorite using the login flag, then reports back through
     * onFavoriteChangeSuccess or onDBError.
     */
    private void changeFavorite(IMarketData data) {
        boolean isLogin = isLogin();
        getMvpPresenter().changeCoinFavorite(data, isLogin);
    }

    /**
     * Single-method callback that delivers a UserLimit.
     */
    public interface KycLimitStateListener {
        void onUserLimitCallback(UserLimit userLimit);
    }

    /**
     * Single-method callback that reports whether a price alert exists.
     */
    public interface PriceAlertListener {
        void hasPriceAlert(boolean hasPriceAlert);
    }

}
