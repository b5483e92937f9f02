// Stand-in for com.just.agentweb.download.DownloadListener (the AgentWeb library's downloader):
// onStart may set the Extra or take the download over (true); onResult gets the saved file's path or
// the error, and true means the caller has dealt with it.
package com.just.agentweb.download;

public interface DownloadListener {
    boolean onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength,
                    AgentWebDownloader.Extra extra);

    boolean onResult(String path, String url, Throwable e);
}
