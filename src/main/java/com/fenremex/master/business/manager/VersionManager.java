/*
 * Asks the server for a newer app version and handles the update prompt and the download.
 * checkVersion runs the request on a background task. On a SUCCESS reply whose version is above
 * the installed version code, it stores the reply in info, posts NewVersionEvent on the global bus
 * and shows the dialog. showDialog and hasNewVersion read info, so showDialog relies on an earlier
 * check having set it. startDownload uses isDownloading so that a second tap does not start
 * another download.
 */
package com.fenremex.master.business.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.fenremex.master.R;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.action.ApiAction;
import com.fenremex.master.business.common.event.NewVersionEvent;
import com.fenremex.master.model.entity.VersionInfo;
import com.fenremex.master.support.task.AsyncTask;
import com.fenremex.master.support.utils.SystemUtility;
import com.fenremex.master.support.utils.ToastUtil;
import com.fenremex.master.ui.widget.dialog.BaseDialog;

/**
 * 版本管理
 */
public class VersionManager
{
    private static VersionManager versionManager = new VersionManager();
    private VersionInfo info;
    private boolean isDownloading;
    private boolean isChecking;
    /**
     * Starts true and turns false only after a SUCCESS reply, so callers see failure until one
     * check has succeeded. Nothing sets it back to true.
     */
    private boolean isCheckFail = true;// 默认检查版本接口失败

    private VersionManager ()
    {
    }

    public boolean isCheckFail ()
    {
        return isCheckFail;
    }

    public boolean isChecking ()
    {
        return isChecking;
    }

    public static VersionManager getInstance ()
    {
        return versionManager;
    }

    public VersionInfo getVersionInfo ()
    {
        return info;
    }

    public boolean isDownloading ()
    {
        return isDownloading;
    }

    public void checkVersion (final Context context)
    {
        AsyncTask<Void, Void, VersionInfo> task = new AsyncTask<Void, Void, VersionInfo>()
        {
            @Override
            protected VersionInfo doInBackgroundSafely (Void... voids) throws Exception
            {
                // Sends the running app's package name, and the reply is parsed into VersionInfo.
                return ApiAction.checkVersion(SystemUtility.getPackage(context));
            }

            @Override
            protected void onPostExecuteSafely (VersionInfo versionInfo, Exception e) throws Exception
            {
                super.onPostExecuteSafely(versionInfo, e);

                // A null reply, or any code other than SUCCESS, leaves info and the flags
                // unchanged, and nothing is shown.
                if (versionInfo != null && "SUCCESS".equals(versionInfo.code))
                {
                    isCheckFail = false;
                    // Compares integer version numbers. For example, server 12 against installed
                    // 11 shows the prompt, but 11 against 11 does not.
                    if (versionInfo.data.version > SystemUtility.getVersionCode(context))
                    {
                        // info is replaced only when a newer version is found.
                        info = versionInfo;
                        EventBusManager.getInstance().getGlobaEventBus().post(new NewVersionEvent());
                        showDialog(context);
                    }
                }
            }
        };
        task.execute();
    }

    public boolean hasNewVersion (Context context)
    {
        // False until a check has stored info. After that it compares again with the installed
        // code, so it becomes false once the app reaches that version.
        return info != null && info.data.version > SystemUtility.getVersionCode(context);
    }

    public void showDialog (final Context context)
    {
        final BaseDialog baseDialog = new BaseDialog(context);
        baseDialog.setTitle(R.string.has_update);
        // The instructions text is rendered as HTML in the dialog message.
        baseDialog.setMessage(Html.fromHtml(info.data.instructions));
        baseDialog.setButton1(context.getString(R.string.besides_later), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                baseDialog.dismiss();
                // When forceUpdate is 1, choosing "later" exits the app. Any other value only
                // closes the dialog.
                if (info.data.forceUpdate == 1)
                { // 强制更新关闭App
                    AppManager.getAppManager().AppExit(context);
                }
            }
        });
        baseDialog.setButton2(context.getString(R.string.down_now), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                baseDialog.dismiss();
                // The URL is read from info at the moment of the tap.
                startDownload(context, info.data.url);
            }
        });
        baseDialog.show();
    }

    public void startDownload (final Context context, final String url)
    {
        if (isDownloading)
        {
            ToastUtil.showCustomToast(context, R.string.downloading);
        } else
        {
            ToastUtil.showCustomToast(context, R.string.start_download);
            isDownloading = true;
            // Always saves to new.apk under the app cache path.
            DownloadManager.getInstance().download(url, SystemUtility.getAppCachePath() + "new.apk", new DownloadManager.DownloadListener()
            {
                @Override
                public void onDownload (long totalSize, long finished)
                {
                }

                @Override
                public void onDownloadEnd (boolean success)
                {
                    // Reset on both success and failure, so another tap can start a new download.
                    isDownloading = false;
                    if (!success)
                    {// 提示下载失败
                        // Shows the failure toast through the application instance rather than the
                        // Context that was passed in.
                        ToastUtil.showCustomToast(BaseApplication.getInstance(), R.string.download_fail);
                        // 这里不做重试，只是提示用户
                    }
                }
            }, true);
        }
    }
}
