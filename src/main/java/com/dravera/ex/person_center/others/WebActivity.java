/*
 * Hosts a web page inside the app through AgentWeb and links it to native screens. onCreate
 * validates the "url" extra, may reset cookies, appends a timestamp and loads the page. The page
 * calls back through the WebInterface bridge to read the login token, save an image or jump to
 * native pages, and those calls arrive on a JavaScript bridge thread. mStartUrl and mPageUrl are
 * shared between the UI thread and that bridge thread, and isTrustedPage compares them before a
 * token is returned. EventBus delivers login changes that reload the page, and the activity result
 * path completes the file-chooser callback the page is waiting on.
 */
package com.dravera.ex.person_center.others;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.core.db.merge.FuturesCoinManager;
import com.dravera.ex.core.db.merge.SpotCoinManager;
import com.dravera.ex.data.message.BicMessage;
import com.dravera.ex.data.message.LoginStateChangeData;
import com.dravera.ex.data.message.MessageType;
import com.dravera.ex.index.earn.buy.BuyEarnActivity;
import com.dravera.ex.index.earn.home.EarnActivity;
import com.dravera.ex.index.register.RegisterActivity;
import com.dravera.ex.index.transfer.TransferActivity;
import com.dravera.ex.newfutures.FuturesDataWrapper;
import com.dravera.ex.person.me.MeActivity;
import com.dravera.ex.person.security.SecurityCenterActivity;
import com.dravera.ex.person_center.asset.recharge.RechargeActivity;
import com.dravera.ex.person_center.others.wallet.WalletType;
import com.dravera.ex.tools.bean.HomeCoin;
import com.dravera.ex.tools.bean.UserInfo;
import com.dravera.ex.tools.utils.ActivityManager;
import com.dravera.ex.tools.utils.Constants;
import com.dravera.ex.tools.utils.DownloadImageTask;
import com.dravera.ex.view.bic.BicTitle;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.utils.LogUtil;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.download.AgentWebDownloader;
import com.just.agentweb.download.DefaultDownloadImpl;
import com.just.agentweb.download.DownloadListenerAdapter;
import com.just.agentweb.download.DownloadingService;
import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity<WebActivity, BasePresenter<WebActivity>> {
    /**
     * Built in onCreate and used by the lifecycle forwarders, back handling and the login reload;
     * it stays null when onCreate exits early on an empty url.
     */
    private AgentWeb mAgentWeb;

    private BicTitle draveraTitle;
    /**
     * Pending file-chooser callback from the page, kept between onShowFileChooser and
     * onActivityResult. It is set to null after each delivery so a result is never sent twice.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Ties the picker started in chooseFile to the branch in onActivityResult that completes
     * mUploadCallbackAboveL.
     */
    private final int REQUEST_CODE_SELECT_PHOTO = 1231;
    /**
     * The url the activity was opened with, before the timestamp parameter is added. It is written
     * once in onCreate and read by isTrustedPage on the bridge thread.
     */
    private volatile String mStartUrl;
    /**
     * The url of the page now loading. It is updated in onPageStarted on the UI thread and read
     * from the JavaScript bridge thread, which is why it is volatile.
     */
    private volatile String mPageUrl;


    /**
     * Chosen by getWebType: zendesk only when the url contains Constants.ZENDESK_HOST, and dravera
     * for every other url.
     */
    private enum WebType {
        dravera, zendesk
    }

    /**
     * Always opens the page inside this activity. The url travels as the "url" extra that onCreate
     * requires to be non-empty.
     */
    public static void startOpen(Context context, String url) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url));
    }

    /**
     * Prefers any external app that can handle the url as ACTION_VIEW. resolveActivity returning
     * null means no such app exists, so the url falls back to the in-app WebView through
     * startOpen.
     */
    public static void startOpenByAction(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {//能外部打开则外部打开，否则使用内部打开
            LogUtil.d("WebActivity","startOpenByAction,openBy Action,url:" + url);
            context.startActivity(intent);
        } else {
            startOpen(context, url);
        }
    }

    /**
     * Runs on an EventBus background thread, so WebView work is posted to the UI thread, where
     * WebView must be used. Only a LoginStatusChange carrying LoginStateChangeData whose state is
     * true has an effect; logouts and other message types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveEventMessage(BicMessage msg) {
        switch (msg.getMessageType()) {
            case LoginStatusChange:
                Object msgObject = msg.getMessageData();
                if (msgObject instanceof LoginStateChangeData) {
                    LoginStateChangeData loginStateChangeData = (LoginStateChangeData) msgObject;
                    boolean isLogin = loginStateChangeData.getState();
                    if (isLogin) {
                        LogUtil.d("WebActivity", "登录成功了");
                        if (mAgentWeb != null) {
                            runOnUiThread(() -> {
                                // Clearing the cache before reload makes the page fetch fresh
                                // content for the newly logged-in session instead of showing what
                                // was cached before login.
                                mAgentWeb.clearWebCache();
                                mAgentWeb.getWebCreator().getWebView().reload();
                            });
                        }
                    }
                }

                break;
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean isMvpEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar height is reset before the views are looked up and the web content is
        // attached.
        resetStatusViewHeight();
        draveraTitle = findViewById(R.id.bic_title);
        String url = getIntent().getStringExtra("url");
        // A missing or empty url shows an error and closes the activity before anything is built.
        // On this path mAgentWeb stays null and the activity never registers with EventBus.
        if (TextUtils.isEmpty(url)) {
            showFailToastMsg(getString(R.string.error));
            finishIt();
            return;
        }
        // Both urls start equal to the raw url, without the timestamp, so the first page passes
        // the host and scheme match in isTrustedPage.
        mStartUrl = url;
        mPageUrl = url;
        WebType webType = getWebType(url);
        switch (webType) {
            case dravera:
                // For every url that is not the zendesk host, syncCookie clears all existing
                // cookies and sets only the LANG cookie with the app's current language value.
                syncCookie(this, url, "LANG=" + App.getInstance().getLanguageType().getLanguageValue());
                break;
        }
        // Adds a cache-busting "t" parameter with the right separator. For example "page.html?x=1"
        // becomes "page.html?x=1&t=<current millis>", and "page.html" becomes
        // "page.html?t=<current millis>".
        String appendParam = url.contains("?") ? "&t=" : "?t=";
        String webUrl = url + appendParam + System.currentTimeMillis();

        LogUtil.d("webActivity_tag", "webUrl:" + webUrl);

        // Builds the WebView into the ll_wrap container at full width and height (-1 is
        // MATCH_PARENT). It uses the custom settings, exposes the bridge to scripts as
        // "WebInterface", uses a custom error layout for main-frame failures, and loads the
        // timestamped url.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) getView(R.id.ll_wrap), new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setAgentWebWebSettings(getSettings())
                .addJavascriptInterface("WebInterface", new WebInterface())
                .setMainFrameErrorView(R.layout.latyou_web_error_page, -1)
                .setWebViewClient(new MyWebViewClient())
                .setWebChromeClient(mWebChromeClient)
                .createAgentWeb()
                .ready()
                .go(webUrl);
        setImmersionBarKeyboardEnable();
        // Registration happens last, after mAgentWeb exists, so a login event cannot reach the
        // reload code while it is still null.
        EventBus.getDefault().register(this);
    }

    public class WebInterface {
        @JavascriptInterface
        public String webBridge(String type, String data) {
            LogUtil.d("WebActivity", "webBridge,type:" + type + ";data:" + data);
            switch (type) {
                case "downloadImg":
                    return downloadImg(data);
                case "toPage":
                    jsBridgeToPage(data);
                    break;
                case "token":
                    // The token is handed out only while the current page has the same host and
                    // scheme as the start url and is not on the zendesk host. Any other page gets
                    // "".
                    if (!isTrustedPage()) {
                        return "";
                    }
                    UserInfo userInfo = UserInfo.getLocalUser();
                    String tokenReturn = "";
                    if (userInfo != null) {
                        // Returns a JSON object with the fields "token" and "token_expire" taken
                        // from the locally stored user. With no local user the result stays "".
                        Map<String, Object> tokenMap = new HashMap<>();
                        tokenMap.put("token", userInfo.token);
                        tokenMap.put("token_expire", userInfo.token_expire);
                        tokenReturn = JSON.toJSONString(tokenMap);
                    }
                    // Only logs whether a token was returned, never the token value.
                    LogUtil.d("WebActivity", "webBridge,tokenReturned:" + !TextUtils.isEmpty(tokenReturn));
                    return tokenReturn;
            }
            return "";
        }
    }

    /**
     * Returns a fresh settings object that configures the WebView and routes downloads through
     * AgentWeb's downloader using mDownloadListenerAdapter.
     */
    public IAgentWebSettings getSettings() {
        return new AbsAgentWebSettings() {
            // Shadows the activity's field of the same name. It holds the AgentWeb instance the
            // library binds to these settings.
            private AgentWeb mAgentWeb;

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                // setDownloader reads this field for the permission interceptor, so it depends on
                // this bind having run first.
                this.mAgentWeb = agentWeb;
            }

            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                // Replaces the plain DownloadListener passed in with a DefaultDownloadImpl. The
                // same adapter is passed twice, once as download listener and once as progress
                // listener, and the current AgentWeb's permission interceptor is used.
                return super.setDownloader(webView,
                        // 使用AgentWebDownloader 进行下载
                        DefaultDownloadImpl.create((Activity) webView.getContext(),
                                webView,
                                mDownloadListenerAdapter,
                                mDownloadListenerAdapter,
                                this.mAgentWeb.getPermissionInterceptor()));
            }

            @Override
            public IAgentWebSettings<WebSettings> toSetting(WebView webView) {

                // Starts from the library's defaults and overrides only the settings below.
                IAgentWebSettings agentWebSettings = super.toSetting(webView);
                WebSettings webSettings = agentWebSettings.getWebSettings();
                webSettings.setUseWideViewPort(true);
                // Pages can detect the in-app WebView because a fixed app marker is appended to
                // the existing user agent.
                String ua = webSettings.getUserAgentString();
                //在原来的基础上增加特殊字符
                webSettings.setUserAgentString(ua + " Dravera/android");
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setSupportZoom(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                // Together with the timestamp parameter added in onCreate, this makes every load
                // go to the network instead of the HTTP cache.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setMediaPlaybackRequiresUserGesture(true);

                return agentWebSettings;
            }

        };
    }

    /**
     * Shared download callbacks. onStart sets the options for each download, and the other
     * callbacks mostly log.
     */
    protected DownloadListenerAdapter mDownloadListenerAdapter = new DownloadListenerAdapter() {
        @Override
        public boolean onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, AgentWebDownloader.Extra extra) {
            // 开启断点续传
            extra.setOpenBreakPointDownload(true);
            // 下载通知的icon
            extra.setIcon(com.just.agentweb.download.R.drawable.ic_file_download_black_24dp);
            // 连接最大时长
            extra.setConnectTimeOut(6000);
            // 读取数据块最大阻塞时长
            extra.setBlockMaxTime(2000);
            //  下载最大时长
            extra.setDownloadTimeOut(300000L);
            // 并行下载
            extra.setParallelDownload(true);
            // 显示下载进度
            extra.setEnableIndicator(true);
            // 下载完成自动打开
            extra.setAutoOpen(true);
            // 强制下载
            extra.setForceDownload(true);
            return false;
        }

        @Override
        public void onBindService(String url, DownloadingService downloadingService) {
            super.onBindService(url, downloadingService);
            LogUtil.d("WebActivity","onBindService:" + url + "  DownloadingService:" + downloadingService);

        }

        @Override
        public void onUnbindService(String url, DownloadingService downloadingService) {
            super.onUnbindService(url, downloadingService);
            LogUtil.d("WebActivity","onUnbindService:" + url);
        }

        @Override
        public void onProgress(String url, long loaded, long length, long usedTime) {
            // Percent of bytes loaded, used only for logging. For example 512 of 2048 gives 512 /
            // 2048.0 * 100 = 25. If length is 0 the float division yields infinity, or NaN when
            // loaded is also 0, and the int cast turns these into Integer.MAX_VALUE or 0.
            int mProgress = (int) ((loaded) / Float.valueOf(length) * 100);
            LogUtil.d("WebActivity","onProgress:" + mProgress);
            super.onProgress(url, loaded, length, usedTime);
        }

        @Override
        public boolean onResult(String path, String url, Throwable e) {
            return false;
        }

    };

    /**
     * Intercepts telegram resolve links and records each page start so isTrustedPage sees the page
     * that is actually loading.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("WebActivity", "shouldOverrideUrlLoading;url:" + url);
            if (!TextUtils.isEmpty(url)) {
                // A telegram "resolve" link is handed to an app registered for its scheme. If none
                // is installed, the text after "domain=" is used to build an equivalent web link,
                // which is opened instead. Returning true keeps the WebView from loading the link
                // itself.
                if (url.startsWith("tg:resolve?domain=")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // split("domain=")[1] takes the text after the first "domain=". This is
                        // always present here because the url starts with the checked prefix,
                        // although it can be empty.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/" + url.split("domain=")[1]));
                        view.getContext().startActivity(intent);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Updated at every page start, including redirects and in-page navigations, so a later
            // bridge call checks the current origin rather than the start url.
            mPageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Pages with no title leave the previous title on the bar.
            if (!TextUtils.isEmpty(title)) {
                draveraTitle.setTitle(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            LogUtil.d("WebActivity", "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            mUploadCallbackAboveL = filePathCallback;
            chooseFile();
            return true;
        }

        protected void chooseFile() {
            //选择图片
            LogUtil.d("WebActivity", "chooseFile");
            // Opens the system document picker limited to openable image files. The result comes
            // back to onActivityResult under REQUEST_CODE_SELECT_PHOTO.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
        }
    };

    @Override
    protected void onPause() {
        // The null check covers the early exit in onCreate, where no AgentWeb was built.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled picker, returns early. For a photo request, the
        // page's pending callback first receives null.
        if (resultCode != RESULT_OK) {
            // 取消选择时也需回调，否则网页无法再次选择文件
            if (requestCode == REQUEST_CODE_SELECT_PHOTO && mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
            return;
        }
        if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
            // An OK result without data or without a Uri shows an error and still completes the
            // callback with null.
            if (null == data) {
                showFailToastMsg(getString(R.string.error));
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
                return;
            }
            Uri result = data.getData();
            if (null == result) {
                showFailToastMsg(getString(R.string.error));
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
                return;
            }
            // A successful pick is delivered as a one-element array, since the chooser asks for a
            // single image.
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
            mUploadCallbackAboveL = null;
        }
    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();//恢复
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Lifecycle calls are forwarded to AgentWeb before super, and the EventBus subscription is
        // dropped so no more background login events reach this instance.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();//释放所有资源，页面销毁的时候记得调用；
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // back() returns true when AgentWeb could step back in the WebView's history. Only when
        // there is no history left does the activity close.
        if (mAgentWeb.back()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Sets one cookie for url, in the "name=value" form used in onCreate. It first removes session
     * and all stored cookies, so every cookie from any site is dropped before the new one is
     * written. Any exception is logged and swallowed, and the page then loads without the cookie.
     */
    public void syncCookie(Context context, String url, String value) {
        try {
            LogUtil.d("WebActivity", "syncCookie,url:" + url + ";value:" + value);
            // CookieSyncManager is created before use and synced afterwards, so the new cookie is
            // flushed to storage before the page requests it.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, value);
            CookieSyncManager.getInstance().sync();

            LogUtil.d("WebActivity", "syncCookie,getCookie:" + url + ";language:" + cookieManager.getCookie(url));
        } catch (Exception e) {
            LogUtil.d("WebActivity", "syncCookie,error:" + e.getMessage());
        }
    }

    /**
     * Reads the image url from the "img" field of the JSON data. If the JSON is invalid, the url
     * stays "" and the task still runs with it. The method returns "" at once, and the outcome is
     * shown later through toasts from the listener.
     */
    private String downloadImg(String data) {
        String shareImgUrl = "";
        try {
            JSONObject shareJson = new JSONObject(data);
            shareImgUrl = shareJson.optString("img");
        } catch (JSONException e) {

        }
        DownloadImageTask downloadImageTask = new DownloadImageTask(new DownloadImageTask.DownloadImageListener() {
            @Override
            public void onDownloadResult(boolean success) {
                if (success) {
                    showSuccessToastMsg(getString(R.string.key_personal_share_successfully_saved));
                } else {
                    showFailToastMsg(getString(R.string.key_personal_share_failed_to_save));
                }
            }

            @Override
            public void showLoading(boolean isShow) {
                // Forwards the loading indicator to the activity's own method, since the listener
                // cannot call it unqualified.
                WebActivity.this.showLoading(isShow);
            }


            @Override
            public AppCompatActivity getActivity() {
                return WebActivity.this;
            }
        });
        downloadImageTask.execute(shareImgUrl);
        return "";
    }

    /**
     * Handles the bridge's "toPage" requests: data is JSON with a "router" name and optional
     * "params" object. Most routes close all activities through ActivityManager.finishAll(false)
     * before opening the target or posting an EventBus message. Invalid JSON shows an error toast,
     * and unknown routers do nothing.
     */
    private void jsBridgeToPage(String data) {
        String router = "";
        JSONObject dataJsonObject;
        try {
            dataJsonObject = new JSONObject(data);
            router = dataJsonObject.optString("router");
            switch (router) {
                case "deposit":
                    // Deposit needs params with a non-empty coin. A missing params object or an
                    // empty coin shows an error instead of opening RechargeActivity.
                    JSONObject depositParams = dataJsonObject.optJSONObject("params");
                    if (depositParams != null) {
                        String coin = depositParams.optString("coin");
                        if (TextUtils.isEmpty(coin)) {
                            showFailToastMsg(getString(R.string.error));
                            return;
                        }
                        RechargeActivity.Companion.open(this, coin);

                    } else {
                        showFailToastMsg(getString(R.string.error));
                    }
                    break;
                case "wallet":
                    // Wallet, transfer, kyc and security-center require login. When logged out,
                    // all activities are closed and the login screen is opened instead.
                    if (!isLogin()) {
                        ActivityManager.INSTANCE.finishAll(false);
                        goLoginActivity();
                        return;
                    }

                    JSONObject walletParams = dataJsonObject.optJSONObject("params");
                    // Maps params.type to a wallet tab: "spot", "futures" and "earn" select their
                    // tab. An empty, missing or unknown type, or missing params, falls back to
                    // OverView. The jump itself is posted on EventBus after the stack is cleared.
                    WalletType walletType = WalletType.OverView;
                    if (walletParams != null) {
                        String type = walletParams.optString("type");
                        if (TextUtils.isEmpty(type)) {
                            walletType = WalletType.OverView;
                        } else {
                            switch (type) {
                                case "spot":
                                    walletType = WalletType.Spot;
                                    break;
                                case "futures":
                                    walletType = WalletType.Futures;
                                    break;
                                case "earn":
                                    walletType = WalletType.Earn;
                                    break;
                                default:
                                    walletType = WalletType.OverView;
                            }
                        }
                    }
                    ActivityManager.INSTANCE.finishAll(false);
                    EventBus.getDefault().post(new BicMessage(MessageType.EVENT_WALLET_JUMP, walletType));
                    break;
                case "transfer":
                    if (!isLogin()) {
                        ActivityManager.INSTANCE.finishAll(false);
                        goLoginActivity();
                        return;
                    }
                    String token = "";
                    TransferActivity.TransferAccountType fromAccountType = null;
                    TransferActivity.TransferAccountType toAccountType = null;
                    JSONObject transferParams = dataJsonObject.optJSONObject("params");
                    if (transferParams != null) {
                        fromAccountType = TransferActivity.TransferAccountType.INSTANCE.getTypeByStr((transferParams.optString("from")));
                        toAccountType = TransferActivity.TransferAccountType.INSTANCE.getTypeByStr(transferParams.optString("to"));
                        token = transferParams.optString("asset");
                    }
                    // Opens a transfer only when both account types resolve, they differ and the
                    // asset is non-empty. For example from "spot" to "spot" shows the error toast.
                    // Unlike most routes, this one does not clear the activity stack first.
                    if (fromAccountType != null && toAccountType != null && fromAccountType != toAccountType && !TextUtils.isEmpty(token)) {

                        TransferActivity.OPEN.INSTANCE.startTransfer(this, token, fromAccountType, toAccountType);
                        return;
                    }else{
                        showFailToastMsg(getString(R.string.error));
                    }

                    break;
                case "futures_trade":
                    JSONObject futuresParams = dataJsonObject.optJSONObject("params");
                    String futuresSymbol = "";
                    if (futuresParams != null) {
                        String symbolName = futuresParams.optString("symbol");
                        if (!TextUtils.isEmpty(symbolName)) {
                            // The futures symbol is stored under "futures_new_local" only when the
                            // name matches a known futures coin. The trade event is posted even
                            // when no symbol was stored.
                            FuturesDataWrapper futuresDataWrapper = FuturesCoinManager.INSTANCE.getInstance().queryCoinByName(symbolName);
                            if (futuresDataWrapper != null) {
                                futuresSymbol = futuresDataWrapper.getCoin().getSymbol();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(futuresSymbol)) {
                        Hawk.put("futures_new_local", futuresSymbol);
                    }
                    ActivityManager.INSTANCE.finishAll(false);
                    EventBus.getDefault().post(new BicMessage(MessageType.EVENT_FUTURES_TRAD, null));

                    break;
                case "spot_trade":
                    JSONObject spotParams = dataJsonObject.optJSONObject("params");
                    String spotSymbol = "";
                    if (spotParams != null) {
                        String symbolName = spotParams.optString("symbol");
                        if (!TextUtils.isEmpty(symbolName)) {
                            // Same pattern for spot: a matched coin's symbol goes to "spot_local",
                            // then the spot trade event is posted whatever the lookup result was.
                            HomeCoin homeCoin = SpotCoinManager.INSTANCE.getInstance().queryCoinByName(symbolName);
                            if (homeCoin != null) {
                                spotSymbol = homeCoin.symbol;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(spotSymbol)) {
                        Hawk.put("spot_local", spotSymbol);
                    }
                    ActivityManager.INSTANCE.finishAll(false);
                    EventBus.getDefault().post(new BicMessage(MessageType.EVENT_SPOT_TRAD, null));

                    break;
                case "login":
                    // Login and sign-up are refused with a toast when a user is already logged in,
                    // and the activity stack is left as it is.
                    if (isLogin()) {
                        showFailToastMsg(getString(R.string.key_login_logged_in));
                        return;
                    }
                    ActivityManager.INSTANCE.finishAll(false);
                    goLoginActivity();
                    break;
                case "sign_up":
                    if (isLogin()) {
                        showFailToastMsg(getString(R.string.key_login_logged_in));
                        return;
                    }
                    ActivityManager.INSTANCE.finishAll(false);
                    RegisterActivity.open(this, false, "");
                    break;
                case "coupon":
                    // Coupons are opened by whichever subscriber handles OPEN_PAGE. The stack is
                    // not cleared and no login check is made here.
                    EventBus.getDefault().post(new BicMessage(MessageType.OPEN_PAGE, "coupon"));
                    break;
                case "kyc":
                    if (!isLogin()) {
                        ActivityManager.INSTANCE.finishAll(false);
                        goLoginActivity();
                        return;
                    }
                    ActivityManager.INSTANCE.finishAll(false);
                    MeActivity.Companion.open(this);
                    break;
                case "security-center":
                    if (!isLogin()) {
                        ActivityManager.INSTANCE.finishAll(false);
                        goLoginActivity();
                        return;
                    }
                    ActivityManager.INSTANCE.finishAll(false);
                    goToActivity(new Intent(this, SecurityCenterActivity.class));
                    break;
                case "earn":
                    JSONObject earnParams = dataJsonObject.optJSONObject("params");
                    if (earnParams != null) {
                        // Earn needs a non-empty pageType. "subscribe" with an asset opens the
                        // purchase page, with earnId defaulting to -1 when absent. "subscribe"
                        // without an asset shows an error and opens the earn home instead.
                        // "product" opens the earn home, and any other pageType or missing params
                        // does nothing.
                        String pageType = earnParams.optString("pageType");
                        if (TextUtils.isEmpty(pageType)) {
                            showFailToastMsg(getString(R.string.error));
                            return;
                        }
                        switch (pageType) {
                            case "subscribe":
                                String symbol = earnParams.optString("asset");
                                if (!TextUtils.isEmpty(symbol)) {
                                    int earnId = earnParams.optInt("earnId", -1);
                                    BuyEarnActivity.INSTANCE.open(this, symbol, earnId);
                                } else {
                                    showFailToastMsg(getString(R.string.error));
                                    goToActivity(new Intent(this, EarnActivity.class));
                                }

                                break;
                            case "product":
                                goToActivity(new Intent(this, EarnActivity.class));
                                break;

                        }
                    }


                    break;
                default:

                    break;
            }
        } catch (JSONException e) {
            showFailToastMsg(getString(R.string.error));
        }

    }


    /**
     * Decides whether a token may be returned. It reads each volatile url once into a local, so
     * all checks use one consistent value. The result is true only when both urls are non-empty,
     * the hosts and schemes match ignoring case, and the current page is not on the zendesk host.
     * For example, a redirect to another host makes it false.
     */
    private boolean isTrustedPage() {
        String pageUrl = mPageUrl;
        String startUrl = mStartUrl;
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(startUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri start = Uri.parse(startUrl);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(start.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(start.getScheme())
                && getWebType(pageUrl) == WebType.dravera;
    }

    private WebType getWebType(String url) {
        // A plain substring test on the whole url, so the constant matches anywhere in it,
        // including the path or query.
        if (url.contains(Constants.ZENDESK_HOST)) {
            return WebType.zendesk;
        } else {
            return WebType.dravera;
        }
    }

    @Override
    public void changeImerTheme(Boolean flag) {
        // The flag is ignored and true is always passed to the base class.
        super.changeImerTheme(true);
    }

    /**
    * 设置默认主题是否为Light
    * @return true-light，false-dark
    */
    @Override
    public boolean setDefaultThemeIsLight() {
        return true;
    }

}
