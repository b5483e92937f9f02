// Stand-in for com.just.agentweb.AbsAgentWebSettings (the AgentWeb library): the settings base class
// that AgentWeb binds to itself (mAgentWeb, then bindAgentWebSupport), hands the WebView to
// (toSetting) and asks to install the download listener (setDownloader).
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings<WebSettings>, WebListenerManager {

    protected AgentWeb mAgentWeb;
    private WebSettings webSettings;

    final void bind(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
        bindAgentWebSupport(agentWeb);
    }

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    @Override
    public IAgentWebSettings<WebSettings> toSetting(WebView webView) {
        // Only stores the settings; the AgentWeb library also applies its defaults here, such as
        // enabling JavaScript.
        webSettings = webView.getSettings();
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }

    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);
        return this;
    }
}
