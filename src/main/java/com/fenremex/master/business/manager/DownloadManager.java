/*
 * Queues file downloads by URL and runs at most three at a time. download() validates a request
 * and parks a DownloadTask in loadingTasks. A timer set up in the private constructor runs
 * CheckQueueRunnable every three seconds; it moves pending tasks into downloadingTasks and starts
 * them while slots are free. When a task ends, onPostExecute removes it from downloadingTasks,
 * which frees its slot, then reports to the listener and may open the APK installer. Both maps are
 * keyed by URL, so a URL that is pending or running cannot be queued twice.
 */
package com.fenremex.master.business.manager;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.TaskExecutor;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.common.listener.DownloadProgressListener;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    private static final int CONCURRENT_SIZE = 3;


    private static DownloadManager instance;
    private static CheckQueueRunnable runnable;

    private ConcurrentHashMap<String, DownloadTask> downloadingTasks = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, DownloadTask> loadingTasks = new ConcurrentHashMap<>();

    public interface DownloadListener {
        void onDownload(long totalSize, long currentSize);

        void onDownloadEnd(boolean result);
    }

    public void download(String url, String savePath) {
        download(url, savePath, null, false);
    }

    public void download(String url, String savePath, DownloadListener listener) {
        download(url, savePath, listener, false);
    }

    public void download(String url, String savePath, boolean autoInstallIfAPk) {
        download(url, savePath, null, autoInstallIfAPk);
    }

    /**
     * Requests that fail the URL check or have an empty save path are dropped silently. A
     * duplicate URL is ignored even with a different save path or listener, so the first request's
     * settings win.
     */
    public synchronized void download(String url, String savePath, DownloadListener listener, boolean autoInstallIfApk) {
        if (StringUtil.isUrl(url) && !TextUtils.isEmpty(savePath)) {
            Log.e(this, " url = " + url + "  path  =" + savePath);
            DownloadTask asyncTask = new DownloadTask(url, savePath);
            if (!downloadingTasks.containsKey(url) && !loadingTasks.containsKey(url)) {
                asyncTask.setListener(listener);
                asyncTask.setAutoInstallIfApl(autoInstallIfApk);
                loadingTasks.put(url, asyncTask);
            }
        }
    }

    private DownloadManager() {
        runnable = new CheckQueueRunnable();
        // With zero delay and a 3000 ms period, the first queue check runs at once, and a new
        // request waits up to three seconds before it starts.
        TaskExecutor.startTimerTask(runnable, 0, 3 * 1000);
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (EventBusManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public boolean hasTask(String url) {
        return downloadingTasks.containsKey(url) || loadingTasks.containsKey(url);
    }

    /**
     * 校验 去添加到下载池
     */
    public class CheckQueueRunnable implements Runnable {

        @Override
        public void run() {

            int size = downloadingTasks.size();
            // Free slots this tick: two running tasks give 3 - 2 = 1, so at most one pending task
            // is started, and with three running nothing is started.
            int surplusSize = CONCURRENT_SIZE - size;
            Log.e(this, "size = " + size + "su=" + surplusSize);
            // ConcurrentHashMap iterates in no fixed order, so pending tasks need not start in the
            // order they were queued.
            Iterator<Map.Entry<String, DownloadTask>> it = loadingTasks.entrySet().iterator();
            if (surplusSize > 0) {
                for (int i = 0; i < surplusSize && it.hasNext(); i++) {
                    Map.Entry<String, DownloadTask> entry = it.next();
                    if (!entry.getValue().getStatus().equals(AsyncTask.Status.RUNNING)) {
                        downloadingTasks.put(entry.getKey(), entry.getValue().start());
                    }
                    // Each visited entry leaves the pending map, whether or not it was started.
                    it.remove();
                }
            }
        }
    }

    public class DownloadTask extends AsyncTask<String, Long, Boolean> {
        private String downloadUrl, savePath;
        private boolean autoInstallIfApl;
        private DownloadListener listener;

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        public void setAutoInstallIfApl(boolean autoInstallIfApl) {
            this.autoInstallIfApl = autoInstallIfApl;
        }

        public DownloadTask(String downloadUrl, String savePath) {
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(savePath)) {
                throw new RuntimeException("url or savepath can not be null");
            }
            this.downloadUrl = downloadUrl;
            this.savePath = savePath;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            if (listener != null) listener.onDownload(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The slot is freed before any listener code runs, so the next queue check can start
            // another task even if the listener throws.
            downloadingTasks.remove(downloadUrl);
            if (success) {
                if (listener != null) listener.onDownloadEnd(true);
                // Installing needs the flag, a successful download, and both the URL and the save
                // path ending in .apk.
                if (autoInstallIfApl && downloadUrl.endsWith(".apk") && savePath.endsWith(".apk")) {
                    intall();
                }
            } else if (listener != null) listener.onDownloadEnd(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The params come from start(): index 0 is the URL and index 1 the save path. The
            // boolean from HttpUtils.download becomes the success flag passed to onPostExecute.
            Log.e(this, "开始下载" + params[0]);
            return HttpUtils.download(params[0], params[1], new DownloadProgressListener() {
                @Override
                public void onDownload(long totalSize, long currentSize) {
                    publishProgress(totalSize, currentSize);
                }
            });
        }

        public DownloadTask start() {
            execute(this.downloadUrl, this.savePath);
            return this;
        }

        private void intall() {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + savePath),
                        "application/vnd.android.package-archive");
                // The application context is not an Activity, so the new-task flag is needed to
                // start the installer from it. Any failure is swallowed and the installer simply
                // does not open.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstance().startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
