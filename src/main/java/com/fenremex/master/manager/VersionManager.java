/*
 * Asks the server for a newer build, offers it in a dialog and downloads the package. checkVersion
 * queries in the background; for a success response whose version code is above the installed one,
 * it stores the result in info, posts NewVersionEvent and calls showDialog. showDialog and
 * hasNewVersion read info, so they only work after such a check. isDownloading lets startDownload
 * run one download at a time.
 */
package com.fenremex.master.manager;

import android.content.Context;
import android.content.DialogInterface;

import com.fenremex.master.BaseApplication;
import com.fenremex.master.R;
import com.fenremex.master.app_config.ApiAction;
import com.fenremex.master.business.manager.AppManager;
import com.fenremex.master.business.manager.EventBusManager;
import com.fenremex.master.common.event.NewVersionEvent;
import com.fenremex.master.common.net.ResultCode;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.ui.widget.dialog.BaseDialog;
import com.fenremex.master.model.entity.VersionInfo;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.ToastUtil;

public class VersionManager {

    private static VersionManager versionManager = new VersionManager();

    private boolean isChecking;
    private boolean isDownloading;
    /**
     * Starts as true and becomes false after the first success response; no code sets it back to
     * true.
     */
    private boolean isCheckFail = true;

    private VersionInfo info;

    public boolean isCheckFail() {
        return isCheckFail;
    }

    private VersionManager() {
    }

    public boolean isChecking() {
        return isChecking;
    }

    public static VersionManager getInstance() {
        return versionManager;
    }

    public VersionInfo getVersionInfo() {
        return info;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void checkVersion(final Context context) {
        new AsyncTask<Void, Void, VersionInfo>() {
            @Override
            protected VersionInfo doInBackgroundSafely(Void... params) throws Exception {
                return ApiAction.checkVersion(SystemUtility.getPackage(context));
            }

            @Override
            protected void onPostExecuteSafely(VersionInfo versionInfo, Exception exception) throws Exception {
                super.onPostExecuteSafely(versionInfo, exception);
                // A failed or non-success response changes nothing, so info keeps any earlier
                // result.
                if (versionInfo != null && ResultCode.SUCCESS.equals(versionInfo.code)) {
                    isCheckFail = false;
                    // For example, server version 12 against installed 11 stores info and shows
                    // the dialog, while 11 against 11 does nothing.
                    if (versionInfo.data.version > SystemUtility.getVersionCode(context)) {
                        info = versionInfo;
                        EventBusManager.getInstance().getGlobaEventBus().post(new NewVersionEvent());
                        showDialog(context);
                    }
                }
            }
        }.execute();
    }

    public boolean hasNewVersion(Context context) {
        return info != null && info.data.version > SystemUtility.getVersionCode(context);
    }

    /**
     * Requires info to be set. The first button closes the dialog and, when forceUpdate is 1,
     * exits the whole app. The second button starts the download from info's url.
     */
    public void showDialog(final Context context) {

        final BaseDialog baseDialog = new BaseDialog(context);
        baseDialog.setTitle(R.string.has_update);
        baseDialog.setMessage(info.data.instructions);
        baseDialog.setButton1(context.getString(R.string.besides_later), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                baseDialog.dismiss();
                if (info.data.forceUpdate == 1) {
                    AppManager.getAppManager().AppExit(context);
                }
            }
        });
        baseDialog.setButton2(context.getString(R.string.down_now), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                baseDialog.dismiss();
                startDownload(context, info.data.url);
            }
        });
        baseDialog.show();
    }

    /**
     * A second call during a download only shows a toast. The package is written as new.apk under
     * the app cache path, and onDownloadEnd clears isDownloading whether or not the download
     * succeeded.
     */
    public void startDownload(final Context context, String url) {
        if (isDownloading) {
            ToastUtil.showCustomToast(context, R.string.downloading);
        } else {
            ToastUtil.showCustomToast(context, R.string.start_download);
            isDownloading = true;
            DownloadManager.getInstance().download(url, SystemUtility.getAppCachePath()
                    + "new.apk", new DownloadManager.DownloadListener() {

                @Override
                public void onDownload(long totalSize, long size) {

                }

                @Override
                public void onDownloadEnd(boolean success) {
                    isDownloading = false;
                    if (!success) {
                        // The failure toast uses the application instance rather than the context
                        // passed to startDownload.
                        ToastUtil.showCustomToast(BaseApplication.getInstance(), R.string
                                .download_fail);
                    }
                }
            }, true);
        }
    }
}
