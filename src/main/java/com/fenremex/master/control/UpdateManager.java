/*
 * Checks the server for a newer release of this app, offers it in a dialog, and downloads the APK
 * on a background thread into the app's SD directory. The Handler field binds to the looper of the
 * thread that first calls getInstance. MasterApplication does this in onCreate, so posted results,
 * progress logging and installation run on the main thread. After the download the installer is
 * launched only if the file's package name and signing certificates match the installed app;
 * otherwise the file is deleted. init must run before checkUpdate because it sets the context, the
 * current version and the save paths.
 */
package com.fenremex.master.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenremex.base.net.HttpRequest;
import com.fenremex.base.util.AppProperty;
import com.fenremex.base.util.DLog;
import com.fenremex.base.util.Util;
import com.fenremex.base.view.DialogUtil;
import com.fenremex.base.view.MyDialog;
import com.fenremex.master.net.GetUpdateVersionNet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {
    
    /**
     * Static, filled from the server reply just before the update dialog is shown and read by the
     * download thread.
     */
    private static String downloadUrl = "";

    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    private Context context;

    /**
     * Written by the download thread and read only for logging on the handler's thread.
     */
    private int progress;

    private boolean interceptFlag = false;

    private String savePath = "";

    private String saveFileName = "";

    private String versionName = "";

    private int versionCode;

    /**
     * Guards against overlapping checks; set before the network thread starts and cleared on the
     * handler's thread when the result arrives.
     */
    public boolean isChecking = false;

    public Dialog mDialog,downloadDialog;

    private static UpdateManager mUpdateManager;

    public static UpdateManager getInstance() {
        if (mUpdateManager == null) {
            mUpdateManager = new UpdateManager();
        }
        return mUpdateManager;
    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    DLog.v("UpdateManager", "下载进度为 = " + progress);

                    break;
                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        };
    };

    public void init(Context mContext) {
        this.context = mContext.getApplicationContext();
        HttpRequest.context = mContext;

        PackageInfo mPackageInfo;

        try {
            mPackageInfo = mContext.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            versionName = mPackageInfo.versionName;
            versionCode = mPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e("UpdateManager", "e =" + e, e);
        }

        savePath = AppProperty.getAppSDPath();
        // No separator is inserted, so the file lands inside savePath only if that path ends with
        // one.
        saveFileName = savePath+"new.apk";
    }

    public void checkUpdate(final Activity mActivity, final boolean isShowToast) {

        if(isChecking){
            Util.showToast(context, "正在检测版本中，请稍等");
        }else{
            isChecking = true;
            // A dialog is created on every check but shown only for a visible check; with
            // isShowToast false nothing is shown for failures or when no update is offered.
            mDialog = DialogUtil.createLoadingDialog(mActivity);

            if(isShowToast){
                mDialog.show();
            }
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    
                    // The network request runs off the main thread; its result is handed back
                    // through handler.post.
                    final GetUpdateVersionNet.BaseVersionInfo mVersionInfo = GetUpdateVersionNet.checkUpdate(context.getPackageName(),
                            versionName, "" + versionCode);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            isChecking = false;

                            if(mDialog.isShowing()){
                                mDialog.dismiss();
                            }

                            // A null result is treated as a network error. A result with a false
                            // flag means no update is offered, and its message is shown only on
                            // visible checks.
                            if (mVersionInfo == null) {
                                if(isShowToast){
                                    Util.showToast(context, "网络出错，请请稍重试");
                                }
                            } else {
                                if (!mVersionInfo.isFlag()) {
                                    if(isShowToast){
                                        Util.showToast(context, "" + mVersionInfo.getMsg());
                                    }
                                } else {
                                    downloadUrl = mVersionInfo.getData().getUrl();

                                    final MyDialog myDialog = new MyDialog(mActivity);
                                    myDialog.setContentText(mVersionInfo.getData().getInstructions());
                                    myDialog.setTitleText("有更新");
                                    myDialog.setCancel("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            myDialog.dismiss();
                                        }
                                    });
                                    myDialog.setOk("立即更新", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            myDialog.dismiss();
                                            Util.showToast(mActivity,"后台开始下载...");
                                            // Downloading starts in the background with no
                                            // progress dialog; installApk runs once the loop
                                            // signals completion.
                                            downloadApk();
                                            
                                        }
                                    });

                                    myDialog.show();
                                }

                            }
                        }

                    });
                }
            }).start();
        }
    }

    private void downloadApk() {
        Thread downLoadThread = new Thread(downApkRunnable);
        downLoadThread.start();
    }

    private Runnable downApkRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                URL url = new URL(downloadUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;
                byte buf[] = new byte[1024];

                // progress is the percentage of getContentLength read so far, e.g. 1024 of 4096
                // bytes gives 25. A read of zero or fewer bytes marks the end: DOWN_OVER is sent
                // and the loop breaks before anything more is written.
                do {
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    handler.sendEmptyMessage(DOWN_UPDATE);
                    if (numread <= 0) {
                        // 下载完成通知安装
                        handler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                // An error thrown before the end of the stream leaves DOWN_OVER unsent, so no
                // install is attempted; the stack trace is only printed.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    private void installApk() {
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            return;
        }
        // A file whose package or signatures differ from this app is deleted instead of installed.
        if (!isSignedAsInstalledApp(apkfile)) {
            DLog.e("UpdateManager", "apk package or signature mismatch");
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        // Needed because context is the application context, and starting an activity from a
        // non-Activity context requires a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Returns false when the archive cannot be parsed, carries no signatures, or names another
     * package. Otherwise the installed app's signature array must equal the archive's element by
     * element and in the same order, so an APK signed with a different key yields false.
     */
    private boolean isSignedAsInstalledApp(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
