/*
 * Checks whether a newer build of the app exists and acts on the answer. checkAppUpdate stores the
 * caller's options, reads the installed versionName, shows the spinner and asks the UUMS service
 * for the latest version. The success callback stores the version, URL, description and flags in
 * fields, then posts a message to mHandler, which ends the check and chooses among a direct APK
 * download, the market SDK flow, a confirm dialog or an alert. Service failures go through
 * FailContinuation to onPlatformException, which posts the failure message, and the download
 * callbacks update notifications and clear the busy flag. Because getInstance hands out one shared
 * instance, all of this state carries over between calls.
 */
package com.ralmenix.communitystaff.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.task.ApkDownloadTask;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.uums.FailContinuation;
import com.ralmenix.communitystaff.uums.response.GetLatestSoftwareVersionResponseJson;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

/**
 * Description:版本更新控制类 [检查应用程是否需要更新]
 */
public class UpdateController implements FailContinuation.PlatformExceptionListener, ApkDownloadTask.FileDownLoadListening {

    private static final String TAG = UpdateController.class.getSimpleName();
    // ------------------- 以下为版本更新所需的变量------------------------------
    private static UpdateController updateManager;
    /**
     * Context from the most recent checkAppUpdate call. It is used for package lookups,
     * preferences, dialogs and notifications, so checkAppUpdate must run before any other method
     * here.
     */
    private Context mContext;
    // 获取当前版本
    private String curVersion;
    // 最新版本
    private String latestVersion;
    // 显示最新的版本信息，
    private String description;
    // 安装包下载地址
    private String apkUrl = "";
    /**
     * Set from the start of a check until the handler handles its result, and again from the start
     * of an APK download until its success or failure callback. While it is set, checkAppUpdate
     * returns without doing anything.
     */
    private boolean dealing = false;
    /**
     * When false, the "already latest" and "check failed" alerts are skipped. It is set on each
     * call from showToastResult.
     */
    private boolean showTips = true;
    // 是否强制更新
    private boolean forceUpgrade = false;
    // 是否忽略版本更新
    private boolean ignoreUpgrade = false;
    // 提示后更新
    private boolean forceUpgradeWithAnncounce = false;
    // 是否忽略相同版本
    private boolean ingnorSameVersion = false;
    // 是否使用应用市场进行更新
    private boolean useMarketUpgrade = false;
    // 提示确认框
    private CustomDialog updateDialog = null;
    // 旋转更新进度条
    private ProgressBar circleProgress;

    /**
     * Both codes share one handler branch, which first ends the check and then decides what to
     * show.
     */
    private static final int MSG_GET_VERSION_SUCCESS = 3;
    private static final int MSG_GET_VERSION_FAIL = 4;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance. The
     * spinner and dialogs are touched on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_VERSION_SUCCESS:
                case MSG_GET_VERSION_FAIL:
                    // This runs for both outcomes, so a later check can start and the progress bar
                    // reference is released.
                    dealing = false;
                    Log.d(TAG, "版本检查结束");
                    if (circleProgress != null) {
                        circleProgress.setVisibility(View.GONE);
                        circleProgress = null;
                    }
                    if (msg.what == MSG_GET_VERSION_SUCCESS) {
                        // An update is offered only when the status is not "2" and the two
                        // versionNames differ in more than letter case. For example, "1.2.0"
                        // against "1.3.0" offers one, while "1.2.0A" against "1.2.0a" does not.
                        // Any difference counts, including a lower server version.
                        if (!ignoreUpgrade && !curVersion.equalsIgnoreCase(latestVersion)) {
                            // 如果有更新则给出提示
                            if (forceUpgrade) {
                                // Skips the dialog entirely. downloadApk still switches to the
                                // market SDK when useMarketUpgrade is set.
                                downloadApk();
                            } else if (useMarketUpgrade) {
                                xiaomiUpdate();
                            } else {
                                // 给出版本更新提示,更新日志的内容(描述),把Html转化为普通文字
                                String htmlDesc = "<b>" + description + "</b>";
                                // Html.fromHtml parses the markup and toString drops the styling,
                                // so the dialog gets plain text.
                                String updateLog = Html.fromHtml(htmlDesc).toString();
                                String dialog_tips = String.format(
                                    "当前版本：%s\n最新版本：%s\n更新内容：\n%s", curVersion, latestVersion, updateLog);
                                showNoticeDialog(dialog_tips);
                            }
                        } else {
                            // Reached when the versions match or when status "2" was returned.
                            // setInstallable still triggers a download of the build in that case.
                            if (ingnorSameVersion) {
                                downloadApk();
                            } else {
                                if (showTips) showAlert("当前已经是最新版本");
                            }
                        }
                    } else {
                        if (showTips) showAlert("获取版本更新失败，请稍候再试");
                    }
                    break;
            }
        }
    };

    /**
     * 获取实例
     */
    public static UpdateController getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (updateManager == null) {
            updateManager = new UpdateController();
        }
        return updateManager;
    }

    /**
     * 检查版本
     *
     * @param circleProgress  旋转的进度条
     * @param context         上下文
     * @param showToastResult 是否显示提示
     * @param isForceUpgrade  是否强制更新版本 true 无任何提示直接下载并安装
     * @param setInstallable  设置为可安装
     */
    public synchronized void checkAppUpdate(ProgressBar circleProgress, Context context, boolean showToastResult,
                                            boolean isForceUpgrade, boolean setInstallable) {
        // Prevents overlapping checks and checks started during a download, because both leave
        // dealing set.
        if (dealing) {
            Log.d(TAG, "正在更新...");
            return;
        }

        showTips = showToastResult;
        forceUpgrade = isForceUpgrade;
        dealing = true;
        mContext = context;
        this.circleProgress = circleProgress;
        ingnorSameVersion = setInstallable;

        // Must come after mContext is assigned. It fills curVersion, which the handler compares
        // against latestVersion.
        getCurrentVersion();
        if (circleProgress != null) {
            circleProgress.setVisibility(View.VISIBLE);
        }
        getLatestSoftwareVersion();
    }

    /**
     * 显示提示信息
     */
    private void showAlert(String message) {
        DialogMaker.getInstance(mContext).showAlertDialog("系统提示", message).show();
    }

    /**
     * 获取当前版本
     *
     * @return 当前应用的版本号
     */
    public String getCurrentVersion() {
        // If the lookup fails, curVersion keeps its previous value, which is null on first use.
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            curVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return curVersion;
    }

    /**
     * 显示版本更新对话框
     *
     * @param message 更新的详细信息
     */
    private void showNoticeDialog(String message) {
        // Dismisses any dialog that is still showing, so only one update dialog is on screen at a
        // time.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk();
            }
        };
        DialogInterface.OnClickListener onNegeativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // With no negative button, and with setCancelable(false) below, the only way out of this
        // dialog is to start the update.
        if (forceUpgradeWithAnncounce) {
            onNegeativeClickListener = null;
            updateDialog = DialogMaker.getInstance(mContext).showConfirmDialog("软件版本更新", message, "立即更新", onPositiveClickListener,
                null, onNegeativeClickListener);
        } else {
            updateDialog = DialogMaker.getInstance(mContext).showConfirmDialog("软件版本更新", message, "立即更新", onPositiveClickListener,
                "以后再说", onNegeativeClickListener);
        }
        updateDialog.setCancelable(false);
    }

    private void downloadApk() {
        // The market path hands off to XiaomiUpdateAgent.arrange(). The other path downloads from
        // apkUrl, which the last successful response set.
        if (useMarketUpgrade) {
            XiaomiUpdateAgent.arrange();
        } else {
            dealing = true;
            ApkDownloadTask downloadFile = new ApkDownloadTask(mContext, apkUrl, this);
            downloadFile.execute();
        }
    }

    /**
     * 获取最新版本的信息
     */
    private void getLatestSoftwareVersion() {
        // Records when this check ran, under the LAST_CHECK_UPDATE_TIME preference key.
        PrefUtils.putLong(mContext, "LAST_CHECK_UPDATE_TIME", System.currentTimeMillis());
        String softwareName = "CMS_STAFF_PHONE";
        try {
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            // onSuccess runs on the UI thread, so the fields are written on the same thread the
            // handler reads them from. continueWith passes faulted tasks to FailContinuation with
            // request id 0 and this object as the listener.
            MerchantApp.getInstance().getUUMS().getLatestVersion(softwareName, version).onSuccess(
                new Continuation<GetLatestSoftwareVersionResponseJson, Void>() {
                    @Override
                    public Void then(Task<GetLatestSoftwareVersionResponseJson> task) throws Exception {
                        GetLatestSoftwareVersionResponseJson rsp = task.getResult();
                        // Posts the failure message and then throws, so the task faults and the
                        // reason reaches FailContinuation.
                        if (!rsp.ok()) {
                            mHandler.sendEmptyMessage(MSG_GET_VERSION_FAIL);
                            throw new ResponseException(rsp.getReason());
                        }

                        latestVersion = rsp.getVersion();
                        apkUrl = rsp.getUrl();
                        description = rsp.getDescription();
                        // These flags come from exact string comparisons, so a null or any other
                        // value leaves each flag false.
                        ignoreUpgrade = "2".equals(rsp.getStatus());
                        forceUpgradeWithAnncounce = "1".equals(rsp.getIsUpdate());
                        useMarketUpgrade = "0".equals(rsp.getIsChannel());
                        // Posted only after every field is set, so the handler sees the complete
                        // response.
                        mHandler.sendEmptyMessage(MSG_GET_VERSION_SUCCESS);

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new FailContinuation(0, this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlatformException(int requestId, String msg) {
        Log.d(TAG, "onPlatformException:" + msg);
        // Sends the service failure through the same handler path as a not-ok response, which
        // clears dealing and shows the failure alert.
        mHandler.sendEmptyMessage(MSG_GET_VERSION_FAIL);
    }


    @Override
    public void onDownLoadStart() {
        NotifierManager.getInstance(mContext).notifiDownloadFile();
    }

    @Override
    public void onDownloading(String filename, int progress) {
        Log.d(TAG, "onDownloading:" + progress);
        NotifierManager.getInstance(mContext).notifiProgress(filename, progress);
    }

    @Override
    public void onDownloadSucceed(String filename, int downloadStatus) {
        Log.d(TAG, "onDownloadFail:" + filename);
        // Releases the busy flag so a new check can start once the download is done.
        dealing = false;
        NotifierManager.getInstance(mContext).cancelNotifiProgress();
    }

    @Override
    public void onDownloadFail(String filename, int downloadStatus) {
        Log.d(TAG, "onDownloadFail:" + filename);
        dealing = false;
        NotifierManager.getInstance(mContext).cancelNotifiProgress();
        // Status 1 shows the SD card message. Any other status names the file, or uses the word 文件
        // when the name is empty.
        if (downloadStatus == 1) {
            T.showLong(mContext, "读取SD卡失败，请拔出Usb连线再试");
        } else {
            T.showLong(mContext, ((TextUtils.isEmpty(filename) ? "文件" : filename) + "下载失败"));
        }
    }

    public void xiaomiUpdate() {
        // Turns off the SDK's own popup so the listener below can show this class's dialog
        // instead.
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Codes 0 and 1 reuse the dialog and the alert. Codes 3, 4 and 5 show a short
                // toast, and any other code is ignored.
                switch (updateStatus) {
                    case 0:
                        //有更新
                        String htmlLog = "<b>" + updateInfo.updateLog + "</b>";
                        String updateLog = Html.fromHtml(htmlLog).toString();
                        String message = String.format(
                            "当前版本：%s\n最新版本：%s\n更新内容：\n%s", curVersion,updateInfo.versionName, updateLog);
                        showNoticeDialog(message);
                        break;

                    case 1:
                        //无更新
                        if (showTips) showAlert("当前已经是最新版本");
                        break;

                    case 3:
                        T.showShort(mContext, "没有网络");
                        break;

                    case 4:
                        T.showShort(mContext, "无法获取版本更新信息");
                        break;

                    case 5:
                        T.showShort(mContext, "无法获取版本更新信息");
                        break;
                }
            }
        });
        // Starts the SDK check. The result arrives later through the listener registered above.
        XiaomiUpdateAgent.update(mContext);
    }
}
