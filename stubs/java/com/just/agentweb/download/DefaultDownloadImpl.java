// Stand-in for com.just.agentweb.download.DefaultDownloadImpl (the AgentWeb library's downloader):
// the WebView's download listener. It asks the PermissionInterceptor and the DownloadListener first,
// then downloads the file over HTTP into the app's download folder, reporting to the
// DownloadingListener on the main thread, and hands the path (or the error) to onResult.
package com.just.agentweb.download;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.just.agentweb.PermissionInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultDownloadImpl implements android.webkit.DownloadListener {

    private static final String CHANNEL_ID = "agentweb_download";
    private static ExecutorService serialExecutor;

    private final Context context;
    private final DownloadListener downloadListener;
    private final DownloadingListener downloadingListener;
    private final PermissionInterceptor permissionInterceptor;
    private final Handler main = new Handler(Looper.getMainLooper());

    private DefaultDownloadImpl(Activity activity, DownloadListener downloadListener,
                                DownloadingListener downloadingListener, PermissionInterceptor permissionInterceptor) {
        this.context = activity.getApplicationContext();
        this.downloadListener = downloadListener;
        this.downloadingListener = downloadingListener;
        this.permissionInterceptor = permissionInterceptor;
    }

    /**
     * This stub ignores the webView argument, unlike AgentWeb, which uses the WebView to reach the
     * UI controller for the prompts it shows during a download.
     */
    public static DefaultDownloadImpl create(Activity activity, WebView webView, DownloadListener downloadListener,
                                             DownloadingListener downloadingListener,
                                             PermissionInterceptor permissionInterceptor) {
        return new DefaultDownloadImpl(activity, downloadListener, downloadingListener, permissionInterceptor);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // This stub only consults the interceptor and never checks or requests the storage
        // permission itself, unlike AgentWeb, which requests missing permissions before it starts
        // the download.
        if (permissionInterceptor != null && permissionInterceptor.intercept(url,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, "download")) {
            return;
        }
        AgentWebDownloader.Extra extra = new AgentWebDownloader.Extra();
        if (downloadListener != null
                && downloadListener.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra)) {
            return;
        }
        Task task = new Task(url, userAgent, URLUtil.guessFileName(url, contentDisposition, mimetype), extra);
        if (extra.parallelDownload) {
            new Thread(task, "agentweb-download").start();
        } else {
            serialExecutor().execute(task);
        }
    }

    private static synchronized ExecutorService serialExecutor() {
        if (serialExecutor == null) {
            serialExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "agentweb-download");
                thread.setDaemon(true);
                return thread;
            });
        }
        return serialExecutor;
    }

    private final class Task extends DownloadingService implements Runnable {
        private final String url;
        private final String userAgent;
        private final String fileName;
        private final AgentWebDownloader.Extra extra;
        private final int notificationId;
        private volatile boolean shutdown;

        Task(String url, String userAgent, String fileName, AgentWebDownloader.Extra extra) {
            this.url = url;
            this.userAgent = userAgent;
            this.fileName = fileName;
            this.extra = extra;
            this.notificationId = url.hashCode();
        }

        @Override
        public boolean isShutdown() {
            return shutdown;
        }

        @Override
        public void shutdownNow() {
            shutdown = true;
        }

        @Override
        public void run() {
            main.post(() -> {
                if (downloadingListener != null) {
                    downloadingListener.onBindService(url, this);
                }
            });
            File file = null;
            Throwable error = null;
            try {
                file = download();
            } catch (IOException | RuntimeException e) {
                error = e;
            }
            String path = file != null ? file.getAbsolutePath() : null;
            Throwable result = error;
            notifyState(result == null ? "Downloaded" : "Download failed", -1, -1);
            main.post(() -> {
                if (downloadingListener != null) {
                    downloadingListener.onUnbindService(url, this);
                }
                if (downloadListener != null) {
                    downloadListener.onResult(path, url, result);
                }
            });
        }

        private File download() throws IOException {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = new File(context.getFilesDir(), "download");
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File target = new File(dir, fileName);
            File part = new File(dir, fileName + ".part");
            long start = extra.openBreakPointDownload && part.isFile() ? part.length() : 0;
            long begin = SystemClock.elapsedRealtime();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(extra.connectTimeOut);
                connection.setReadTimeout(extra.blockMaxTime);
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                if (start > 0) {
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    start = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long length = connection.getContentLengthLong();
                long total = length >= 0 ? start + length : -1;
                long loaded = start;
                long lastReport = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(part, start > 0)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        long used = SystemClock.elapsedRealtime() - begin;
                        if (shutdown) {
                            throw new IOException("Download stopped: " + url);
                        }
                        if (used > extra.downloadTimeOut) {
                            throw new IOException("Download timed out: " + url);
                        }
                        out.write(buffer, 0, n);
                        loaded += n;
                        if (used - lastReport >= 300) {
                            lastReport = used;
                            reportProgress(loaded, total, used);
                        }
                    }
                }
                reportProgress(loaded, total, SystemClock.elapsedRealtime() - begin);
            } finally {
                connection.disconnect();
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("Cannot save " + target);
            }
            return target;
        }

        private void reportProgress(long loaded, long total, long used) {
            notifyState(fileName, loaded, total);
            main.post(() -> {
                if (downloadingListener != null) {
                    downloadingListener.onProgress(url, loaded, total, used);
                }
            });
        }

        /** The notification shown when extra.enableIndicator is set; loaded -1 means finished. */
        private void notifyState(String text, long loaded, long total) {
            if (!extra.enableIndicator) {
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(extra.icon != 0 ? extra.icon : android.R.drawable.stat_sys_download)
                    .setContentTitle(fileName)
                    .setContentText(text);
            if (loaded >= 0) {
                builder.setOngoing(true).setProgress(100, total > 0 ? (int) (loaded * 100 / total) : 0, total <= 0);
            } else {
                builder.setAutoCancel(true);
            }
            manager.notify(notificationId, builder.build());
        }
    }
}
