/*
 * Process-wide setup and session state for the app: onCreate starts logging, crash and error
 * reporting, Hawk storage, screen sizing, push, support chat and the HTTP layer, and keeps results
 * in fields that other code reads through App.getApp(). Order in onCreate matters: Hawk is built
 * before language and currency are read, and appVersion, userAgent and languageType are filled
 * before initHttpManager so the HTTP listener returns real values. Login and logout both pass
 * through changeUserLogStatus, which sets or clears the token, stored user and mUserInfo, and then
 * announce the change over EventBus.
 */
package com.dravera.ex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.LocaleList;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.FireBaseAnalyticsEvent;
import com.dravera.ex.data.message.FireBaseAnalyticsParams;
import com.dravera.ex.data.message.FireBaseReport;
import com.dravera.ex.data.message.LoginStateChangeData;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.ActivityManager;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.tools.utils.DevicesInfo;
import com.dravera.ex.tools.utils.IntroMap;
import com.dravera.ex.tools.utils.LanguageType;
import com.dravera.ex.tools.utils.PriceType;
import com.dravera.ex.tools.utils.ToastUtil2;
import com.dravera.ex.ws.future.FuturesWebSocketManager;
import com.dravera.ex.ws.inner.InnerWebSocketManager;
import com.dravera.ex.ws.spot.SpotWebSocketManager;
import com.dravera.finger.FingerManager;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.DefaultFlattener;
import com.elvishew.xlog.formatter.border.DefaultBorderFormatter;
import com.elvishew.xlog.formatter.message.json.DefaultJsonFormatter;
import com.elvishew.xlog.formatter.message.throwable.DefaultThrowableFormatter;
import com.elvishew.xlog.formatter.message.xml.DefaultXmlFormatter;
import com.elvishew.xlog.formatter.stacktrace.DefaultStackTraceFormatter;
import com.elvishew.xlog.formatter.thread.DefaultThreadFormatter;
import com.elvishew.xlog.internal.util.StackTraceUtil;
import com.elvishew.xlog.printer.ConsolePrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.NeverCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.elvishew.xlog.printer.file.writer.SimpleWriter;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hjq.toast.Toaster;
import com.ice.work.lib.BaseApplication;
import com.ice.work.lib.BaseConstants;
import com.ice.work.lib.HttpConfig;
import com.ice.work.lib.HttpProxy;
import com.ice.work.lib.biz.HttpManager;
import com.ice.work.lib.biz.NetworkIntercept;
import com.ice.work.lib.listener.ApiCallback;
import com.ice.work.lib.request.HttpMethod;
import com.ice.work.lib.utils.BaseTools;
import com.ice.work.lib.utils.LogUtil;
import com.ice.work.lib.utils.SpUtils;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.crashreport.CrashReport;
import com.valdanix.meet.TextViewFontLoader;
import com.valdanix.meet.util.StringUtil;

import io.sentry.Hint;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBus;

import zendesk.android.Zendesk;
import zendesk.messaging.android.DefaultMessagingFactory;

public class App extends Application {
    /**
     * Assigned in onCreate from getApplicationContext(); null before onCreate runs, so code
     * reached from attachBaseContext or initLogX must not use it.
     */
    public static Context context;
    /**
     * Set in onCreate after initLogX, so getApp() and getInstance() return null until then.
     */
    public static App app;
    /**
     * Filled from BaseTools in onCreate and read by the HTTP listener's getAppVersion; reads
     * before that assignment get the initial value.
     */
    private String appVersion = "";
    public String fingerPrinter = "";
    public String userAgent = "";
    private Boolean isLight = false;

    /**
     * One bitmap shared across the whole process; each set replaces the previous reference.
     */
    private static Bitmap shareBitmap;

    public static Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public static void setShareBitmap(Bitmap shareBitmap) {
        App.shareBitmap = shareBitmap;
    }

    /**
     * Null until MultiLanguageUtil.setConfiguration runs in onCreate, which is why the HTTP
     * listener falls back to En.
     */
    public LanguageType getLanguageType() {
        return languageType;
    }

    public void setLanguageType(LanguageType languageType) {
        this.languageType = languageType;
    }

    private LanguageType languageType;

    public PriceType getPriceType() {
        return priceType;
    }

    /**
     * Set once in onCreate from Hawk or the older SpUtils value, changed through setPriceType, and
     * reset from KRW to USD by logOutApi.
     */
    private PriceType priceType;

    public Boolean getIsLight() {
        return isLight;
    }

    public void setIsLight(Boolean light) {
        isLight = light;
    }

    public static Context getContext() {
        return context;
    }

    public static App getInstance() {
        return getApp();
    }

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Start time for the elapsed milliseconds logged at the end of onCreate.
        long startTime = System.currentTimeMillis();
        // Runs before app and context are set; it only needs getFilesDir(), so it does not depend
        // on them.
        initLogX();
        app = this;
        context = getApplicationContext();
        Toaster.init(this);
        TextViewFontLoader.INSTANCE.loaderInit(context);
        //Bugly 崩溃上报
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setDeviceModel(BaseTools.getPhoneModel());
        // ANR monitoring is turned off, so Bugly reports only crashes; the false passed to
        // initCrashReport is its debug flag.
        strategy.setEnableANRCrashMonitor(false);
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);

        LogUtil.configLog("hjd_dev_abc", false);
        // Must come before spKeyChange, MultiLanguageUtil.setConfiguration and the currency lookup
        // below, since each of them reads or writes Hawk.
        Hawk.init(context).build();

        // Counts the dot-separated parts of VERSION_NAME, not the version itself; "2.3.19" splits
        // into 3 parts, giving the tag "3". initCrash uses the same count.
        String sentryReleaseTag = String.valueOf(BuildConfig.VERSION_NAME.split("\\.").length);
        //内部自定义的
        Sentry.configureScope(scope -> {
            scope.setTag("sentry_tag_dravera", sentryReleaseTag);
        });
        //sentry 的配置
        SentryAndroid.init(this, options -> {
            // The tree holds a placeholder, not a DSN (Sentry refuses it and App.onCreate would
            // stop here); an empty DSN keeps Sentry off until a real one is configured.
            options.setDsn("");
            // A rate of 1.0 sends every error event and profiles every sampled transaction, with
            // no sampling down.
            options.setSampleRate(1.0);
            options.setProfilesSampleRate(1.0);
            // The environment is always the Product name, whatever Constants.getCurrentEnv()
            // returns.
            options.setEnvironment(Constants.EnvType.Product.envName);
            options.setAttachViewHierarchy(true);
            options.setAttachScreenshot(true);
            options.setEnableUserInteractionTracing(true);

            // Returns each event unchanged, so nothing is filtered or edited before sending.
            options.setBeforeSend(new SentryOptions.BeforeSendCallback() {
                @Override
                public SentryEvent execute(SentryEvent event, Hint hint) {
                    return event;
                }
            });
        });
        AutoSizeConfig.getInstance().setUseDeviceSize(true);
        //内容尺寸不随手机系统字体尺寸，改灵，为了显示好
        AutoSizeConfig.getInstance().setExcludeFontScale(true);

        // Callbacks the HTTP layer uses to read device, version, user agent and language, and to
        // hand back expired-session cases, which both end in logOutApi(true).
        BaseApplication.getInstance().setListener(new BaseApplication.BaseApplicationListener() {

            @Override
            public String getOneSignalUserId() {
                String oneSignalUserId = "";
                // OneSignal is initialised later in onCreate, so early calls can see a null device
                // state and get the default id instead.
                OSDeviceState deviceState = OneSignal.getDeviceState();
                if (deviceState != null) {
                    oneSignalUserId = deviceState.getUserId();
                }
                return oneSignalUserId;
            }

            @Override
            public String getDevicesId() {
                return BaseTools.getDeviceId(context);
            }

            @Override
            public String getAppVersion() {
                // Read through getApp() on each call, so it picks up the value assigned later in
                // onCreate.
                return getApp().appVersion;
            }

            @Override
            public String getUserAgent() {
                return userAgent;
            }

            @Override
            public void loginExpired(String mContent) {
                // Shows the message supplied by the HTTP layer, then clears the session and asks
                // for the login screen.
                ToastUtil2.Companion.getInstance().showError(mContent);
                logOutApi(true);
            }

            @Override
            public Context getContext() {
                return App.context;
            }

            @Override
            public void onTokenIsExpired() {
                // Same logout path as loginExpired but with the app's own not-logged-in text.
                ToastUtil2.Companion.getInstance().showError(context.getString(R.string.key_login_not_logged_in));
                logOutApi(true);
            }

            @Override
            public String getLanguageStr() {
                // Defaults to English when no language has been set yet. The language is set by
                // MultiLanguageUtil.setConfiguration from onCreate.
                LanguageType languageTypeTem = LanguageType.En;
                if (languageType != null) {
                    languageTypeTem = languageType;
                }
                return languageTypeTem.getLanguageValue();
            }
        });

        //版本号 version ,硬件名称  Redmi Note 11 ,
        appVersion = BaseTools.getAppVersionName(this);
        String hardWareName = BaseTools.getPhoneModel();
        //os系统号  12
        String osSystem = BaseTools.getVersionRelease();
        //手机品牌 Xiaomi
        String phoneName = BaseTools.getPhoneBrand();
        // Must be built before initHttpManager runs further down, because the HTTP layer reads it
        // through getUserAgent. For example, version "2.3.19" gives "Dravera/2.3.19; Android/12;
        // Xiaomi Redmi Note 11".
        userAgent = "Dravera/" + appVersion + "; Android/" + osSystem + "; " + phoneName + " " + hardWareName;
        // Copies the older integer language setting into Hawk once; setConfiguration below reads
        // only the Hawk key, so it must run first.
        spKeyChange();
        // Sets languageType on App once Hawk holds the stored language, old setting included, so the
        // HTTP listener reads it rather than the En fallback.
        MultiLanguageUtil.getInstance().setConfiguration(this);
        // Checking with instanceof sends both a missing value (the null default) and a value of
        // another type to the migration branch.
        Object localCurrency = Hawk.get("local_currency_type", null);
        if (localCurrency instanceof PriceType) {
            priceType = (PriceType) localCurrency;
        } else {
            // -1 marks an absent old setting; with nothing stored in either place the result is
            // USD, which is then saved.
            int localPrice = SpUtils.getInstance(context).getInt("local_price", -1);
            if (localPrice == -1) {
                priceType = PriceType.USD;
            } else {
                priceType = PriceType.Companion.getPriceTypeById(localPrice);
            }
            // Saving the result means the next launch takes the Hawk branch and skips SpUtils.
            Hawk.put("local_currency_type", priceType);
        }
        SpUtils.KEY_LAST = BuildConfig.RAW_KEY;
        //地址的初始化
        initHttpManager();
        initOneSignal();
        // The callback keeps appForeground current for the OneSignal foreground handler and posts
        // APP_STATUS with the same flag.
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(new AppLifecycleObserver(isForeground -> {
                    appForeground = isForeground;
                    EventBus.getDefault().post(new BicMessage(MessageType.APP_STATUS,isForeground));
        }));
        // Initialisation is asynchronous; zendeskInitSuccess stays false until its success
        // callback runs.
        initZendesk();
        // Installed after Bugly and Sentry, so the handler it saves is whatever they left as the
        // default.
        initCrash();
        XLog.i("App_test_devonCreateEnd,l1:" + (System.currentTimeMillis() - startTime));

        // Initialize transport runtime for Firebase
        TransportRuntime.initialize(this);
    }

    /**
     * Sends a JSON body of msg_type "text" and content.text, where the text joins thread name,
     * exception class, device info, message and stack trace; both callbacks are empty, so the
     * response is ignored.
     */
    private void requestReport(Thread t, Throwable e) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("msg_type", "text");
        Map<String, String> contentTemMap = new HashMap<>();
        contentTemMap.put("text", StringUtil.getInstance().plus("线程:", t.getName()
                , "\n", "异常类型:", e.getClass().getName()
                , "\n", "deviceInfo:", new DevicesInfo().doPass(this)
                , "\n", "异常消息:", e.getMessage()
                , "\n", "堆栈跟踪:", StackTraceUtil.getStackTraceString(e)));
        paramsMap.put("content", contentTemMap);

        HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(NativeKeys.INSTANCE.getCrashU())
                .setMapObject(paramsMap)
                .setJsonRequest(true)
                .setCallback(new ApiCallback() {
                    @Override
                    public void onFailed(String mContent) {
                    }

                    @Override
                    public void onNext(String data) {
                    }
                })
                .build().executeIt();
    }

    private void initCrash() {

        // Saved so the crash can still be passed on to the handler that was in place before.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {

            try {
                if (String.valueOf(BuildConfig.VERSION_NAME.split("\\.").length).equals("3")) {
                    requestReport(t, e);
                }
                // Any exception from reporting or restarting is caught here so the saved handler
                // below still receives the original crash.
                reStartApp();
            } catch (Exception ex) {

            }

            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        });
    }

    private void spKeyChange() {
        // Runs only while the Hawk key is absent, so an existing choice is never overwritten; with
        // no old value either, it stores En's integer.
        if (!Hawk.contains("language_new_local")) {
            Hawk.put("language_new_local",
                    SpUtils.getInstance(this).getInt("local_language", LanguageType.En.getLanguageInteger()));
        }

    }

    private void initLogX() {
        // 1. 创建全局配置对象
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(4)                                // 设置日志级别，低于该级别的日志不会输出
                .tag("hjd_dev_abc_xlog")                         // 设置全局标签
                .enableThreadInfo()                         // 显示线程信息
                .enableStackTrace(2)                        // 显示堆栈信息，参数为显示堆栈的层数
                .jsonFormatter(new DefaultJsonFormatter())  // JSON 格式化器
                .xmlFormatter(new DefaultXmlFormatter())    // XML 格式化器
                .throwableFormatter(new DefaultThrowableFormatter()) // 异常格式化器
                .threadFormatter(new DefaultThreadFormatter())       // 线程信息格式化器
                .stackTraceFormatter(new DefaultStackTraceFormatter()) // 堆栈信息格式化器
                .borderFormatter(new DefaultBorderFormatter())       // 边框格式化器
                .build();
// 2. 创建打印器
// 2.1 控制台打印器
        ConsolePrinter consolePrinter = new ConsolePrinter();
// 2.2 自定义打印器
        CustomXLogPrinter xLogPrinter = new CustomXLogPrinter(getFilesDir().getPath());

// 2.3 文件打印器 - 用于本地日志持久化
        String logDiskPath = getFilesDir().getPath() + "/logs";

        // Writes date-named files under filesDir/logs; with the never-backup and never-clean
        // strategies XLog does not rotate or delete them.
        Printer filePrinter = new FilePrinter.Builder(logDiskPath)
                .fileNameGenerator(new DateFileNameGenerator())
                .backupStrategy(new NeverBackupStrategy())
                .cleanStrategy(new NeverCleanStrategy())
                .flattener(new DefaultFlattener())
                .writer(new SimpleWriter())
                .build();

// 3. 初始化 XLog
        XLog.init(
                config,                                    // 全局配置
                filePrinter,                              // 文件打印器
                xLogPrinter                               // 自定义打印器
        );
    }

    private void initOneSignal() {
        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        // The key is chosen by whether the current environment is Product.
        String signalResult = NativeKeys.INSTANCE.getSignalKey(Constants.getCurrentEnv() == Constants.EnvType.Product);
        LogUtil.d("App","initOneSignal" + signalResult);
        OneSignal.setAppId(signalResult);

        OneSignal.setNotificationWillShowInForegroundHandler(notificationReceivedEvent -> {
            // A missing additionalData or an "isShow" value that is not an integer leaves
            // dataStatus at -1, which shows the notification as usual.
            String dataStr = notificationReceivedEvent.getNotification().getAdditionalData() == null
                    ? "" : notificationReceivedEvent.getNotification().getAdditionalData().optString("isShow");
            int dataStatus = -1;
            try {
                dataStatus = Integer.parseInt(dataStr);
            } catch (Exception e) {
            }
            XLog.d("setNotificationWillShowInForegroundHandler,isShow:" + dataStatus);
            // complete(null) suppresses display. For example, isShow "1" while appForeground is
            // true suppresses it, and the same push in the background shows; "2" does the reverse
            // and "0" always suppresses.
            switch (dataStatus) {
                case 0:
                    notificationReceivedEvent.complete(null);
                    break;
                case 1:
                    notificationReceivedEvent.complete(
                            appForeground ? null : notificationReceivedEvent.getNotification());
                    break;
                case 2:
                    notificationReceivedEvent.complete(
                            appForeground ? notificationReceivedEvent.getNotification() : null);
                    break;
                default:
                    notificationReceivedEvent.complete(notificationReceivedEvent.getNotification());
                    break;
            }

        });

    }

    /**
     * Captured in attachBaseContext, before onCreate and setConfiguration change the default
     * locale, so it holds the system's first locale rather than the app's chosen one.
     */
    private static Locale mCurrentSystemLocal;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mCurrentSystemLocal = LocaleList.getDefault().get(0);
        // Installed here so secondary dex files are loaded before onCreate runs.
        MultiDex.install(this);
    }

    // 用于系统语言改变的配置更新
    public Locale getCurrentSystemLanguageLocale() {
        return mCurrentSystemLocal;
    }

    /*
     * 登陆api
     */
    public void logInApi(UserInfo user) {
        // Stores the user and token first, so listeners of LoginStatusChange already see the new
        // session.
        changeUserLogStatus(user);
        EventBus.getDefault().post(new BicMessage(MessageType.LoginStatusChange, new LoginStateChangeData(true)));
    }

    /*
     * 重新启动
     */
    public void reStartApp() {
        // Each manager getter may return null when no socket has been created, so only existing
        // ones are told the network is gone.
        FuturesWebSocketManager futuresInstance = FuturesWebSocketManager.INSTANCE.getFuturesWebSocketInstance();
        SpotWebSocketManager spotInstance = SpotWebSocketManager.INSTANCE.getSpotWebSocketInstance();
        InnerWebSocketManager innerInstance = InnerWebSocketManager.Companion.geInnerWebSocketInstance();
        if (futuresInstance != null) {
            futuresInstance.onNetworkChange(false);
        }
        if (spotInstance != null) {
            spotInstance.onNetworkChange(false);
        }
        if (innerInstance != null) {
            innerInstance.onNetworkChange(false);
        }
        //关闭所有界面
        ActivityManager.INSTANCE.finishAll(true);
        // Null when the package has no launcher activity, in which case activities are finished
        // but nothing is started.
        Intent rebootIntent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (rebootIntent != null) {
            // NEW_TASK is required when starting an activity from the Application context;
            // CLEAR_TOP clears any surviving instance on top of the launch activity.
            rebootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rebootIntent);
        }
    }

    /*
     * 登出接口
     */
    public void logOutApi(boolean isGoTOLoginUI) {
        // Clears the token, stored user and mUserInfo before any event is posted, so listeners see
        // a logged-out state.
        changeUserLogStatus(null);
        FingerManager.updateFingerData(this);
        ActivityManager.INSTANCE.finishAll(false);
        EventBus.getDefault().post(new BicMessage(MessageType.CHANGE_HOME_FRAGMENT, null));
        if (isGoTOLoginUI) {
            EventBus.getDefault().post(new BicMessage(MessageType.TO_LOGIN, null));
        }
        EventBus.getDefault().post(new BicMessage(MessageType.LoginStatusChange, new LoginStateChangeData(false)));
        // KRW falls back to USD on logout; the field and the CHANGE_CURRENCY event change only
        // when Hawk reports that the save succeeded.
        if (App.getApp().getPriceType() == PriceType.KRW) {
            if (Hawk.put("local_currency_type", PriceType.USD)) {
                App.getApp().priceType = PriceType.USD;
                EventBus.getDefault().post(new BicMessage(MessageType.CHANGE_CURRENCY, PriceType.USD));
            }
        }

        // Korean falls back to English on logout; RestartApp is posted only when updateLanguage
        // saved and applied the change.
        if (App.getApp().getLanguageType() == LanguageType.Ko) {
            if (MultiLanguageUtil.getInstance().updateLanguage(App.getApp().getApplicationContext(), LanguageType.En)) {
                EventBus.getDefault().post(new BicMessage(MessageType.RestartApp, null));
            }
        }
    }

    /**
     * Null means logout; any non-null user is treated as a login.
     */
    public void changeUserLogStatus(UserInfo user) {
        if (user != null) {
            needUserLogin(user);
        } else {
            needUserLogout();
        }
    }

    /**
     * Held in memory only; within this class only logInApi sets it and only logout clears it, so
     * getUserInfo returns null until a login is applied.
     */
    private UserInfo mUserInfo;

    /**
     * 登出
     */
    private void needUserLogout() {
        // 删除access_token
        BaseConstants.delAccess();
        //user本地更新
        UserInfo.deleteLocalUser();
        mUserInfo = null;
        IntroMap.INSTANCE.putSpotAllAssets(new ArrayList<>());
        SpUtils sp = SpUtils.getInstance(context);
        // Saved synchronously, so gesture and fingerprint unlock are already off when logOutApi
        // continues.
        sp.syncSaveBoolean("gestureNeed", false);
        sp.syncSaveBoolean("fingerNeed", false);
    }

    /**
     * 登入
     */
    private void needUserLogin(UserInfo user) {
        mUserInfo = user;
        // 更新access_token
        BaseConstants.setAccessStr(user.token);
        //user本地更新
        UserInfo.putLocalUser(user);
    }

    /*
     * 地址
     */
    private void initHttpManager() {
        HttpManager.init(context);
        // Connect, write and read timeouts are all 15, with cookies kept across launches.
        HttpConfig config = HttpConfig.getConfig()
                .setBaseUrl(Constants.HTTP_HOST)
                .setCacheEnable(true)
                .setConncetTimeOut(15L)
                .setRetryParams(1, 3000)
                .setWriteTimeOut(15L)
                .setReadTimeOut(15L)
                .setCookiePersistance(true)
                //缓存1小时
                .setNetWorkInterceptor(new NetworkIntercept(3600, getApplicationContext()));

        HttpManager.getInstance().setHttpConfig(config, NativeKeys.INSTANCE.getDNSID(), NativeKeys.INSTANCE.getDNSKEY(),false,
                (code, url) -> {
            Map params = new HashMap<>();
            params.put(FireBaseAnalyticsParams.REQUEST_ILLEGAL_CODE, code);
            params.put(FireBaseAnalyticsParams.REQUEST_ILLEGAL_URL, url);
            FireBaseReport.INSTANCE.dataReport(FirebaseAnalytics.getInstance(this),
                    FireBaseAnalyticsEvent.REQUEST_ILLEGAL, params);
        });
    }

    /**
     * Null when no user is logged in; MultiLanguageUtil uses that to decide whether to update the
     * OneSignal language.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            return null;
        }
        return mUserInfo;
    }

    public void setPriceType(PriceType priceType) {
        this.priceType = priceType;
    }

    /**
     * Written by the lifecycle observer registered in onCreate and read by the OneSignal
     * foreground handler.
     */
    public boolean appForeground = false;
    public boolean zendeskInitSuccess = false;

    public void initZendesk() {
        Zendesk.initialize(this, NativeKeys.INSTANCE.getZendeskId(),
                zendesk -> {
                    XLog.w("App,Zendesk.initializeonSuccess");
                    zendeskInitSuccess = true;
                },
                errorResponse -> {
                    // Failure resets the flag, so it holds the last reported outcome of
                    // initialisation.
                    zendeskInitSuccess = false;
                    XLog.e("App,Zendesk.initializeonFailure:"+errorResponse);
                },
                new DefaultMessagingFactory());

    }
}
