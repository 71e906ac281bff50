/*
 * Queues file downloads keyed by URL and runs at most CONCURRENT_SIZE of them at a time.
 * download() only records a DownloadTask in loadingTasks. CheckQueueRunnable, handed to
 * TaskExecutor's timer when the singleton is built, moves queued tasks into downloadingTasks and
 * starts them while slots remain. Each task reports progress and its final result to an optional
 * DownloadListener. When it finishes it removes itself from downloadingTasks so a later check can
 * fill the slot, and it can open the package installer for an .apk file.
 */
package com.fenremex.master.manager;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.TaskExecutor;
import com.fenremex.master.BaseApplication;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.business.common.listener.DownloadProgressListener;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    private static DownloadManager instance;

    private static CheckQueueRunnable runnable;


    private DownloadManager() {
        // 创建这个类单例时 开启队列 任务执行自监视
        runnable = new CheckQueueRunnable();
        // The timer is registered only here, and without it nothing would move tasks out of
        // loadingTasks.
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


    public void download(String url, String savePath) {
        download(url, savePath, null, false);
    }

    public void download(String url, String savePath, DownloadListener listener) {
        download(url, savePath, listener, false);
    }

    public void download(String url, String savePath, boolean autoInstallIfAPk) {
        download(url, savePath, null, autoInstallIfAPk);
    }


    // 任务最大并发数
    private static final int CONCURRENT_SIZE = 3;

    /**
     * Tasks already started, keyed by URL; CheckQueueRunnable compares its size against
     * CONCURRENT_SIZE.
     */
    private ConcurrentHashMap<String, DownloadTask> downloadingTasks = new ConcurrentHashMap<String, DownloadTask>();

    /**
     * Tasks accepted by download() but not yet started, keyed by URL.
     */
    private ConcurrentHashMap<String, DownloadTask> loadingTasks = new ConcurrentHashMap<String, DownloadTask>();


    /**
     * The call is ignored when the URL fails StringUtil.isUrl, when savePath is empty, or when the
     * URL is already queued or running. A second call for the same URL therefore keeps the first
     * task's listener and path. The task is not started here; it waits for the next queue check.
     */
    public synchronized void download(String url, String savePath, DownloadListener listener, boolean autoInstallIfApk) {
        if (StringUtil.isUrl(url) && !TextUtils.isEmpty(savePath)) {
            Log.e(DownloadManager.this," url = "+url+"  path  ="+savePath);
            DownloadTask asyncTask = new DownloadTask(url, savePath);
            if (!downloadingTasks.containsKey(url) && !loadingTasks.containsKey(url)) {
                asyncTask.setListener(listener);
                asyncTask.setAutoInstallIfApl(autoInstallIfApk);
                loadingTasks.put(url, asyncTask);
            }
        }
    }

    /**
     * Uses the same two-map test that download() uses to reject duplicates.
     */
    public boolean hasTask(String url) {
        return downloadingTasks.containsKey(url) || loadingTasks.containsKey(url);
    }


    public class DownloadTask extends AsyncTask<String, Long, Boolean> {
        private DownloadListener listener;
        private String downloadUrl;
        private boolean autoInstallIfApl;

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        public void setAutoInstallIfApl(boolean autoInstallIfApl) {
            this.autoInstallIfApl = autoInstallIfApl;
        }

        private String savePath;

        public DownloadTask(String downloadUrl, String savePath) {
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(savePath)) {
                throw new RuntimeException("url or savepath can not be null");
            } else {
                this.downloadUrl = downloadUrl;
                this.savePath = savePath;

            }
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            if (listener != null) {
                listener.onDownload(values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            downloadingTasks.remove(downloadUrl);
            if (success) {
                if (listener != null) {
                    listener.onDownloadEnd(true);
                }
                // 任务完成后自己安装
                if (autoInstallIfApl && downloadUrl.endsWith(".apk") && savePath.endsWith(".apk")) {
                    intall();
                }
            } else {
                if (listener != null) {
                    listener.onDownloadEnd(false);
                }
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.e(this,"开始下载" + params[0]);
            return HttpUtils.download(params[0], params[1], new DownloadProgressListener() {


                @Override
                public void onDownload(long totalSize, long currentSize) {
                    publishProgress(totalSize, currentSize);
                }
            });

        }

        /**
         * Returns the task itself so CheckQueueRunnable can start it and store it in one
         * expression.
         */
        public DownloadTask start() {
            execute(downloadUrl, savePath);
            return this;
        }

        private void intall() {
            try {
                Intent intent = new Intent();
                // 执行动作
                intent.setAction(Intent.ACTION_VIEW);
                // 执行的数据类型
                intent.setDataAndType(Uri.parse("file://" + savePath), "application/vnd.android.package-archive");
                // The activity is launched from the application context, and Android requires
                // FLAG_ACTIVITY_NEW_TASK for that.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstance().startActivity(intent);
            } catch (Exception e) {

            }
        }
    }


    public class CheckQueueRunnable implements Runnable {

        @Override
        public void run() {
            int size = downloadingTasks.size();
            // Example: with one task running, surplusSize is 2, so up to two queued entries are
            // started and moved. With three running it is 0 and nothing moves. Entries come in
            // ConcurrentHashMap iteration order, which need not match the order in which
            // download() queued them.
            int surplusSize = CONCURRENT_SIZE - size;
            Log.e(this,"size = " + size + "su=" + surplusSize);
            Iterator<Map.Entry<String, DownloadTask>> it = loadingTasks.entrySet().iterator();
            // 有任务空余 且 监视队列 有存货 就 逐一加入执行
            if (surplusSize > 0) {
                for (int i = 0; i < surplusSize; i++) {
                    if (it.hasNext()) {
                        Map.Entry<String, DownloadTask> task = it.next();
                        downloadingTasks.put(task.getKey(), task.getValue().start());
                        // Removing through the iterator takes the entry out of loadingTasks, so a
                        // later run cannot start it a second time.
                        it.remove();
                    } else {
                        break;
                    }

                }
            }
        }

    }


    public interface DownloadListener {

        void onDownload(long totalSize, long currentSize);


        void onDownloadEnd(boolean isSuccess);
    }
}
