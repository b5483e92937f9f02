// Stand-in for com.just.agentweb.download.DownloadingService (the AgentWeb library's downloader): a
// running download, which can be stopped.
package com.just.agentweb.download;

public abstract class DownloadingService {

    public abstract boolean isShutdown();

    public abstract void shutdownNow();
}
