/*
 * Launch screen that refuses rooted devices and emulators, loads the home configuration data,
 * stores it locally and then routes the user. dealHome() reads the Hawk cache on a background
 * thread and falls back to a POST request when the cache lacks a favorite-recommend list. The
 * two-argument dealHome() unpacks the data into the coin database, asset icons, exchange rates and
 * cached tabs, then reports through CallBack; success leads to setAnimation(). Each failure is
 * reported to Firebase Analytics and opens ErrorActivity for a result, whose reply either retries
 * the request or finishes. setAnimation() picks the guide, logged-out main screen, gesture or
 * fingerprint check, or logged-in main screen, and the check results return through
 * onActivityResult.
 */
package com.dravera.ex.person_center.others;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.MultiLanguageUtil;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.common.ErrorActivity;
import com.dravera.ex.core.db.spot.coin.SpotCoinManager;
import com.dravera.ex.data.NewHome;
import com.dravera.ex.data.message.FireBaseAnalyticsEvent;
import com.dravera.ex.data.message.FireBaseAnalyticsParams;
import com.dravera.ex.data.message.FireBaseReport;
import com.dravera.ex.index.MainActivity;
import com.dravera.ex.index.guide.GuideActivity;
import com.dravera.ex.person.security.SecurityCenterActivity;
import com.dravera.ex.person.security.finger.FingerActivity;
import com.dravera.ex.person.security.gesture.GestureValidateActivity;
import com.dravera.ex.tools.bean.HomeCoin;
import com.dravera.ex.tools.bean.HomeDetail;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.tools.utils.IntroMap;
import com.dravera.ex.tools.utils.LanguageType;
import com.dravera.ex.tools.utils.RateUtil;
import com.dravera.ex.tools.utils.RootChecker;
import com.dravera.ex.widget.BicRefreshHeader;
import com.elvishew.xlog.XLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ice.work.lib.HttpProxy;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.IViewBase;
import com.ice.work.lib.listener.ApiCallback;
import com.ice.work.lib.request.HttpMethod;
import com.ice.work.lib.utils.SpUtils;
import com.orhanobut.hawk.Hawk;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity<IViewBase, BasePresenter<IViewBase>> {

    /**
     * Request code for the ErrorActivity screen; onActivityResult matches it to decide between
     * retrying the home request and finishing.
     */
    private final int request_code_error = 23;

    @Override
    protected boolean isMvpEnabled() {
        return false;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both device checks run before any data is loaded; the return after finishIt() keeps the
        // home load and layout lookups below from running.
        boolean b = RootChecker.isDeviceRooted();
        if (b) {
            showFailToastMsg("This device has been Rooted and is currently not supported for use");
            finishIt();
            return;
        }

        boolean b1 = RootChecker.isEmulator(this);
        if (b1) {
            showFailToastMsg("This application is prohibited from being used in simulators");
            finishIt();
            return;
        }

        // The stored theme flag is applied before the splash image and background are picked
        // below; a missing value defaults to false, which selects the dark artwork.
        App.getApp().setIsLight(Hawk.get("app_theme", false));
        initSmartRefershLayout();
        //初始货币
        IntroMap.INSTANCE.getCurrencyMap();
        // Starts the background load and returns at once; routing happens later from the load
        // callbacks, not from onCreate.
        dealHome();

        ImageView ivAd = findViewById(R.id.iv_ad);
        boolean light = App.getApp().getIsLight();
        ivAd.setImageResource(light ? R.mipmap.bg_splash_light : R.mipmap.bg_splash_dark);
        View rlSplash = findViewById(R.id.rl_splash_parent);
        rlSplash.setBackgroundColor(ContextCompat.getColor(this, light ? R.color.bic_white_color : R.color.bic_black_color));
    }


    private void dealHome() {
        new Thread(() -> {
            Object result = Hawk.get("home_result_new");
            // Cached data counts only when its favorite-recommend list is non-null; otherwise the
            // app behaves as if nothing was cached and requests the data from the network.
            if (result != null && ((NewHome) result).getFavorite_recommend() != null) {
                //有数据
                dealHome(((NewHome) result), new CallBack() {
                    @Override
                    public void onSuccessful() {
                        setAnimation();
                    }

                    @Override
                    public void onError() {
                        sendErrorToFireBase(HomeErrorType.HAS_DATA_ANALYSIS_ERROR);
                        onHomeError(HomeErrorType.HAS_DATA_ANALYSIS_ERROR);
                    }
                });
            } else {
                //没数据
                startRequestHome();
            }
        }).start();
    }


    /**
     * Runs the unpacking steps in order on its own thread; any exception from any step, such as a
     * NumberFormatException from parseSymbol, goes to onError, and stores made by earlier steps
     * are not undone.
     */
    private void dealHome(NewHome newHome, CallBack callBack) {
        new Thread(() -> {
            try {
                parseSymbol(((ArrayList<HomeCoin>) newHome.getSymbol()));
                IntroMap.INSTANCE.saveAssetsList(newHome.getAssets());
                IntroMap.INSTANCE.saveUpgrade(newHome.getAndroid());
                // Each rate is stored under the key base + "_" + quote, so base BTC with quote
                // USDT is stored as "BTC_USDT"; a null currency list skips rates.
                if(newHome.getCurrency() != null) {
                    for(NewHome.ItemCurrency currency : newHome.getCurrency()) {
                        RateUtil.Companion.getINSTANCE().putRate(currency.getBase() + "_" + currency.getQuote(), currency.getRate());
                    }
                }
                // The tab classes and favorites are stored only when every earlier step has
                // succeeded.
                Hawk.put("deal_tab_new", newHome.getSymbol_class());
                Hawk.put("favorite_recommend_list", newHome.getFavorite_recommend());
                if (callBack != null) {
                    callBack.onSuccessful();
                }
            }catch (Exception e) {
                XLog.e("SplashActivity,Error,e:"+e.getMessage(), e);
                if (callBack != null) {
                    callBack.onError();
                }
            }
        }).start();

    }


    private void initSmartRefershLayout() {
        // These creators are static defaults, so they apply to every SmartRefreshLayout built
        // afterwards in the process.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new BicRefreshHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }


    /**
     * No request parameters are set here; the raw response string goes to the listener unchanged.
     */
    private void requestHome(HomeListener homeListener) {
        HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(Constants.URL_HOME)
                .setCallback(new ApiCallback() {
                    @Override
                    public void onNext(String s) {
                        homeListener.successful(s);
                    }

                    @Override
                    public void onFailed(String error) {
                        homeListener.error(error);
                    }
                }).build().executeIt();
    }


    /**
     * A parse failure and an unpacking failure are both reported as NO_DATA_ANALYSIS_ERROR, while
     * a request failure is reported as NO_DATA_REQUEST_ERROR.
     */
    private void startRequestHome() {
        requestHome(new HomeListener() {
            @Override
            public void successful(String s) {
                new Thread(() -> {
                    // Gson parsing runs outside dealHome's try block, so malformed JSON is
                    // reported here as an analysis error.
                    NewHome newHome;
                    try {
                        newHome = new Gson().fromJson(s, NewHome.class);
                    } catch (Exception e) {
                        XLog.e("SplashActivity,Error,e:" + e.getMessage(), e);
                        sendErrorToFireBase(HomeErrorType.NO_DATA_ANALYSIS_ERROR);
                        onHomeError(HomeErrorType.NO_DATA_ANALYSIS_ERROR);
                        return;
                    }
                    // The parsed result is cached before unpacking, so the next launch takes the
                    // cache path even if unpacking below fails.
                    Hawk.put("home_result_new", newHome);
                    dealHome(newHome, new CallBack() {
                        @Override
                        public void onSuccessful() {
                            setAnimation();
                        }

                        @Override
                        public void onError() {
                            //解析数据失败
                            sendErrorToFireBase(HomeErrorType.NO_DATA_ANALYSIS_ERROR);
                            onHomeError(HomeErrorType.NO_DATA_ANALYSIS_ERROR);
                        }
                    });
                }).start();
            }

            @Override
            public void error(String msg) {
                //请求失败
                showFailToastMsg(msg);
                // The error screen opens before the analytics report is sent; both follow the
                // toast with the server message.
                onHomeError(HomeErrorType.NO_DATA_REQUEST_ERROR);
                sendErrorToFireBase(HomeErrorType.NO_DATA_REQUEST_ERROR);
            }
        });
    }


    /**
     * Sends the enum's string form, for example "no_data_request_error", as the HOME_ERROR_TYPE
     * parameter of the HOME_ERROR event.
     */
    private void sendErrorToFireBase(HomeErrorType errorType) {
        Map<FireBaseAnalyticsParams, Object> map = new HashMap<>();
        map.put(FireBaseAnalyticsParams.HOME_ERROR_TYPE, errorType.errorType);
        FireBaseReport.INSTANCE.dataReport(FirebaseAnalytics.getInstance(this), FireBaseAnalyticsEvent.HOME_ERROR, map);
    }


    /**
     * Turns each coin's string price fields into doubles, with null or empty strings becoming 0.0,
     * and records the icon for each base asset. It also builds a quoted, comma-separated symbol
     * list that goes to removeDelete before saveAll stores the coins. For example, symbols A and B
     * give "'A','B'", and an empty list gives "". A non-numeric field throws, which the caller's
     * catch reports as an analysis error.
     */
    private void parseSymbol(ArrayList<HomeCoin> homeCoins) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < homeCoins.size(); i ++) {
            HomeCoin coin = homeCoins.get(i);
            HomeDetail detail = new HomeDetail();
            detail.open = TextUtils.isEmpty(coin.open) ? 0.0 : Double.parseDouble(coin.open);
            detail.low = TextUtils.isEmpty(coin.low) ? 0.0 : Double.parseDouble(coin.low);
            detail.high = TextUtils.isEmpty(coin.high) ? 0.0 : Double.parseDouble(coin.high);
            detail.deal = TextUtils.isEmpty(coin.deal) ? 0.0 : Double.parseDouble(coin.deal);
            detail.last = TextUtils.isEmpty(coin.last) ? 0.0 : Double.parseDouble(coin.last);
            detail.volume = TextUtils.isEmpty(coin.volume) ? 0.0 : Double.parseDouble(coin.volume);
            coin.detail = detail;
            //存本地
            IntroMap.INSTANCE.putAssetsIcon(coin.base_asset, coin.asset_icon);
            builder.append("'");
            builder.append(coin.symbol);
            long id = coin.ID;
            // Only the last symbol closes its quote without a trailing comma.
            if (i == homeCoins.size() - 1) {
                builder.append("'");
            } else {
                builder.append("',");
            }
        }

        SpotCoinManager.INSTANCE.getInstance().removeDelete(builder.toString());
        SpotCoinManager.INSTANCE.getInstance().saveAll(homeCoins);
    }


    /**
     * 在失败回调中调用
     * 1.未获取到首页数据
     * 2.首页数据解析失败
     * 3.已获取首页数据
     * 4.首页数据解析失败
     */
    private void onHomeError(HomeErrorType errorType) {
        // Opened for a result, so the user's choice on the error screen comes back to
        // onActivityResult under request_code_error.
        ErrorActivity.Companion.open(this, errorType, request_code_error);
    }


    /**
     * When Hawk holds no Boolean under "app_first_install", the flag is seeded once from SpUtils
     * "guide_flag" (default true), so later launches read Hawk alone.
     */
    public synchronized void setAnimation() {
        if (!(Hawk.get("app_first_install", null) instanceof Boolean)) {
            Hawk.put("app_first_install", SpUtils.getInstance(getApplicationContext()).getBoolean("guide_flag", true));
        }
        boolean isFirst = Hawk.get("app_first_install", true);
        if (isFirst) {
            // On first install the system locale's language is applied, but only if that
            // language's isShow() is true.
            LanguageType curLanguage = LanguageType.Companion.getLanguageByLocale(App.getApp().getCurrentSystemLanguageLocale());
            if (curLanguage.isShow()) {
                MultiLanguageUtil.getInstance().updateLanguage(this, curLanguage);
            }
            goToActivity(new Intent(this, GuideActivity.class));
            finish();
            overridePendingTransition(R.anim.activity_animation_fade_in, R.anim.welcome_out);
        } else {
            UserInfo info = UserInfo.getLocalUser();
            if (info == null || TextUtils.isEmpty(info.token)){
                toLogOut(); //未登录
            }else {
                // token_expire is compared in seconds: a current time of 1,700,000,000,123 ms
                // becomes 1,700,000,000 s, so a token_expire of 1,699,999,999 counts as expired.
                // Equal values are not.
                if (info.token_expire < (System.currentTimeMillis() / 1000)) { //登录过期
                    toLogOut(true);
                }else {
                    //手势
                    if (SpUtils.getInstance(getApplicationContext()).getBoolean("gestureNeed", false)) {
                        goToActivity(new Intent(this, GestureValidateActivity.class), REQUEST_CODE_GESTURE);
                    }else {
                        //指纹
                        if (SpUtils.getInstance(getApplicationContext()).getBoolean("fingerNeed", false)) {
                            goToActivity(new Intent(this, FingerActivity.class), REQUEST_CODE_FINGER);
                        }else {
                            //没开启
                            toLogIn(info);
                        }
                    }
                }
            }
        }
    }




    /**
     * Adapts the ApiCallback of requestHome to startRequestHome, passing the response body or
     * error message.
     */
    interface HomeListener {
        void successful(String s);
        void error(String msg);
    }

    @Override
    public boolean fullScreen() {
        return true;
    }

    /**
     * Each constant carries the string sent to analytics and a numeric code read through
     * getCurErrorCode.
     */
    public enum HomeErrorType{
        NO_DATA_REQUEST_ERROR("no_data_request_error", 5001),
        NO_DATA_ANALYSIS_ERROR("no_data_analysis_error", 5002),
        HAS_DATA_REQUEST_ERROR("has_data_request_error", 5003),
        HAS_DATA_ANALYSIS_ERROR("has_data_analysis_error", 5004);

        private String errorType;
        private int errorCode;

        HomeErrorType(String code, int errorCode) {
            this.errorType = code;
            this.errorCode = errorCode;
        }

        public int getCurErrorCode() {
            return errorCode;
        }
    }


    /**
     * Called on the unpacking background thread, not on the main thread.
     */
    interface CallBack {
        void onSuccessful();
        void onError();
    }


    /**
     * Request codes that let onActivityResult tell the gesture result from the fingerprint result.
     */
    private final int REQUEST_CODE_GESTURE = 181;
    private final int REQUEST_CODE_FINGER = 191;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Nothing happens when the result is not RESULT_OK or carries no data; a missing
            // "reload" extra defaults to true and retries the request.
            case request_code_error:
                //设置网络
                if (resultCode == RESULT_OK && data != null) {
                    boolean needReload = data.getBooleanExtra("reload", true);
                    if (needReload) {
                        startRequestHome();
                    } else {
                        finishIt();
                    }
                }
                break;

            case REQUEST_CODE_GESTURE:
                if (resultCode == RESULT_OK && data != null) {
                    // A missing gesture extra counts as failed, which logs out with the tab flag
                    // set.
                    int gesture = data.getIntExtra(GestureValidateActivity.RESULT_DATA_GESTURERESULT_KEY, GestureValidateActivity.RESULT_DATA_GESTURERESULT_FAILED);
                    switch (gesture) {
                        case GestureValidateActivity.RESULT_DATA_GESTURERESULT_SUCCESS: //认证成功
                            UserInfo info = UserInfo.getLocalUser();
                            // The user is reloaded after a successful check; a null user falls
                            // back to the logged-out main screen.
                            if (info != null){
                                toLogIn(info);
                            }else  {
                                toLogOut();//未登录
                            }
                            break;

                        // A cancelled gesture logs out without the tab flag, while a failed or
                        // other result sets it.
                        case GestureValidateActivity.RESULT_DATA_GESTURERESULT_CANCEL:
                            showToastMsg(getString(R.string.key_login_logged_out_tip));
                            toLogOut();
                            break;

                        case GestureValidateActivity.RESULT_DATA_GESTURERESULT_FAILED:
                        case GestureValidateActivity.RESULT_DATA_GESTURERESULT_OTHER:
                            showToastMsg(getString(R.string.key_login_logged_out_tip));
                            toLogOut(true);
                            break;

                        // An unknown gesture value, a non-OK result or missing data all log out
                        // without the tab flag.
                        default:
                            toLogOut();
                            break;
                    }
                }else {
                    toLogOut();
                }
                break;

            case REQUEST_CODE_FINGER:
                if (resultCode == RESULT_OK && data != null) {
                    // A missing fingerprint extra counts as failed, which logs out with the tab
                    // flag set.
                    int type = data.getIntExtra(SecurityCenterActivity.RESULT_DATA_FINGERPRINT_KEY, SecurityCenterActivity.RESULT_DATA_FINGERPRINT_FAILED);
                    switch (type) {
                        // Unlike the gesture case, a cancelled fingerprint is handled like a
                        // failure and sets the tab flag.
                        case SecurityCenterActivity.RESULT_DATA_FINGERPRINT_CANCEL:
                        case SecurityCenterActivity.RESULT_DATA_FINGERPRINT_FAILED:
                            toLogOut(true);
                            break;
                        case SecurityCenterActivity.RESULT_DATA_FINGERPRINT_SUCCESS:
                            UserInfo info = UserInfo.getLocalUser();
                            if (info != null) {
                                toLogIn(info);
                            }else{
                                toLogOut();
                            }
                            break;
                        default:
                            toLogOut();
                            break;
                    }
                }else {
                    toLogOut();
                }
                break;
        }
    }

    @Override
    public void changeImerTheme(Boolean isLight) {
        // Always passes false, whatever the requested theme.
        super.changeImerTheme(false);
    }

    /**
     * Clears the login status with null before opening MainActivity; forceShowTab adds
     * GuideActivity.GUIDE_FLAG = 1 to the intent.
     */
    private void toLogOut(boolean forceShowTab) {
        App.getApp().changeUserLogStatus(null);
        Intent intent = new Intent(this, MainActivity.class); //创建Intent对象
        if (forceShowTab) {
            intent.putExtra(GuideActivity.GUIDE_FLAG, 1);
        }
        goToActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_animation_fade_in, R.anim.welcome_out);
    }

    private void toLogOut() {
        toLogOut(false);
    }


    /**
     * Registers the user as logged in before MainActivity opens, then closes the splash with the
     * same fade transition as the logout path.
     */
    private void toLogIn(UserInfo info) {
        App.getApp().changeUserLogStatus(info);
        goToActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.activity_animation_fade_in, R.anim.welcome_out);
    }



}
