// Stand-in for com.just.agentweb.download.DownloadingListener (the AgentWeb library's downloader):
// hears a download begin (onBindService), progress, and end (onUnbindService).
package com.just.agentweb.download;

public interface DownloadingListener {
    void onBindService(String url, DownloadingService downloadingService);

    void onUnbindService(String url, DownloadingService downloadingService);

    void onProgress(String url, long loaded, long length, long usedTime);
}
