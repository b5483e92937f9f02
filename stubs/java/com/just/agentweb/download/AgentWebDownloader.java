// Stand-in for com.just.agentweb.download.AgentWebDownloader (the AgentWeb library's downloader):
// its Extra holds the options a DownloadListener.onStart may set for one download.
package com.just.agentweb.download;

public interface AgentWebDownloader {

    /**
     * Options of one download. Used by DefaultDownloadImpl: break-point resume, connect timeout,
     * read block time, overall timeout, parallel, and the notification (enableIndicator with icon).
     * autoOpen and forceDownload are kept but not acted on here: the file stays in the app's
     * download folder and its path goes to DownloadListener.onResult.
     */
    class Extra {
        boolean openBreakPointDownload = true;
        int icon;
        int connectTimeOut = 10000;
        int blockMaxTime = 60000;
        long downloadTimeOut = Long.MAX_VALUE;
        boolean parallelDownload = true;
        boolean enableIndicator;
        boolean autoOpen;
        boolean forceDownload;

        public Extra setOpenBreakPointDownload(boolean openBreakPointDownload) {
            this.openBreakPointDownload = openBreakPointDownload;
            return this;
        }

        public Extra setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Extra setConnectTimeOut(int connectTimeOut) {
            this.connectTimeOut = connectTimeOut;
            return this;
        }

        public Extra setBlockMaxTime(int blockMaxTime) {
            this.blockMaxTime = blockMaxTime;
            return this;
        }

        public Extra setDownloadTimeOut(long downloadTimeOut) {
            this.downloadTimeOut = downloadTimeOut;
            return this;
        }

        public Extra setParallelDownload(boolean parallelDownload) {
            this.parallelDownload = parallelDownload;
            return this;
        }

        public Extra setEnableIndicator(boolean enableIndicator) {
            this.enableIndicator = enableIndicator;
            return this;
        }

        public Extra setAutoOpen(boolean autoOpen) {
            this.autoOpen = autoOpen;
            return this;
        }

        public Extra setForceDownload(boolean forceDownload) {
            this.forceDownload = forceDownload;
            return this;
        }
    }
}
