/*
 * Downloads a new APK and shows its progress in a notification. onStartCommand reads the product
 * name, version and URL extras, and createNotification posts an ongoing notification with a
 * progress bar. downloadNewVersionApk then starts GalDownLoadTask. Its listener updates the
 * progress bar and sends a result message to a Handler, which rewrites the notification. On
 * success, tapping the notification sends UpgradeReceiver a broadcast that opens the installer.
 * The notification, its RemoteViews, the click PendingIntent and the target file are shared
 * fields, so createNotification must run before the download starts.
 */
package com.zalmeto.crm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.http.GalDownLoadTask;
import com.zalmeto.crm.comm.http.GalDownloadParams;
import com.zalmeto.crm.ui.main.CRMAppLaunchActivity;

import java.io.File;
import java.io.IOException;

public class UpgradeService extends Service {

    /**
     * Values for Message.what that the download listener sends to the Handler.
     */
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;
    /**
     * Set before the download task starts and read by the Handler to find the finished file.
     */
    private File mDownloadApkFile;
    private File mSdDir;
    private NotificationManager notificationManager;
    private Notification notification;
    private Intent updateIntent;
    /**
     * Starts out as the no-op click broadcast from setClickBroadcast. It is replaced only when the
     * download succeeds.
     */
    private PendingIntent pendingIntent;
    /**
     * Every notify call uses this one id, so each update replaces the same notification instead of
     * adding a new one.
     */
    private int notification_id = 0;
    private String productName;
    private String versionNo;
    private String url;
    RemoteViews contentView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.productName = intent.getStringExtra("productName");
        this.versionNo = intent.getStringExtra("versionNo");
        this.url = intent.getStringExtra("url");

        // Must come first: the download callbacks use notification, contentView and pendingIntent,
        // which are created here.
        createNotification();

        downloadNewVersionApk(getApplicationContext(), productName, versionNo, url);

        // If the system kills the process, the service is not recreated with a null intent, so the
        // extras read above are always present.
        return Service.START_NOT_STICKY;
    }

    public void downloadNewVersionApk(final Context ctx, String productName, String versionNo, String url) {
		/* 判断SD卡是否存在 */
        if (isSDCardExists()) {
            // 获得存储卡的路径
            mSdDir = Environment.getExternalStorageDirectory();
        } else {
            // With no mounted external storage, the file goes to an app-private directory that
            // getDir creates on demand. A toast is shown and the method returns only if that
            // directory is still missing.
            mSdDir = ctx.getDir("public", Context.MODE_PRIVATE);
            if (mSdDir == null || !mSdDir.exists()) {
                Toast.makeText(ctx, "请插入SD卡后重新尝试此操作!", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // A Handler with no Looper argument binds to the calling thread's looper, which is the
        // main thread when called from onStartCommand. The notification is therefore rewritten
        // there, whatever thread the listener reports from.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_OK:
                        String filePath = mDownloadApkFile.getAbsolutePath();
                        if (!isSDCardExists()) {
                            // A file in the private directory is not readable by other apps. Mode
                            // 644 lets the installer process read it.
                            chmod644(filePath);
                        }

                        Uri uri = Uri.fromFile(new File(filePath));
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        // UpgradeReceiver uses this extra to choose its install branch. It also
                        // checks the VIEW action and the APK MIME type set on the next line.
                        installIntent.putExtra("REAL_ACTION", "INSTALL_NEW_VERSION");
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Intent broadintent = new Intent(UpgradeService.this, UpgradeReceiver.class);
                        broadintent.putExtra("REAL_INTENT", installIntent);
                        broadintent.setAction("com.zalmeto.crm.upgrade");
                        // This intent has the same component and action as the one in
                        // setClickBroadcast, with request code 0. Intent matching ignores extras,
                        // so it resolves to the same PendingIntent, and FLAG_UPDATE_CURRENT swaps
                        // in the install extras.
                        pendingIntent = PendingIntent.getBroadcast(UpgradeService.this, 0, broadintent, PendingIntent.FLAG_UPDATE_CURRENT);

                        notification.contentView.setTextViewText(R.id.notificationTitle, "下载成功，点击安装");
                        notification.contentIntent = pendingIntent;
                        // Auto-cancel dismisses the notification when it is tapped to install.
                        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(notification_id, notification);

                        stopService(updateIntent);
                        break;
                    case DOWN_ERROR:
                        notification.contentView.setTextViewText(R.id.notificationTitle, "下载失败");
                        // On failure the click target stays the no-op broadcast, so a tap only
                        // dismisses the notification.
                        notification.contentIntent = pendingIntent;
                        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(notification_id, notification);

                        stopService(updateIntent);
                        break;
                    default:
                        stopService(updateIntent);
                        break;
                }
            }
        };

        // One Message is shared by all three final callbacks. Whichever one fires sets what and
        // sends it.
        final Message message = new Message();

        // Only spaces are removed: product "My App" with version "2.1" gives "MyApp2.1.apk".
        String apkFileName = productName.replace(" ", "") + versionNo + ".apk";
        mDownloadApkFile = new File(mSdDir, apkFileName);

        GalDownloadParams task = new GalDownloadParams(url, apkFileName, mDownloadApkFile.getAbsolutePath(), ctx, 999);
        GalDownLoadTask galDownloaTask = new GalDownLoadTask(ctx, new GalDownLoadTask.GalDownLoadTaskListener() {

            @Override
            public void onLoadProgress(Context context, GalDownloadParams params, int progress, long loaded, int extra) {
                // Progress is a percentage on a bar whose maximum is 100. Re-notifying with the
                // same id redraws the bar in place.
                contentView.setTextViewText(R.id.notificationPercent, progress + "%");
                contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
                notificationManager.notify(notification_id, notification);
            }

            @Override
            public void onLoadFinish(Context context, GalDownloadParams params) {
                message.what = DOWN_OK;
                handler.sendMessage(message);
            }

            @Override
            public boolean onLoadFileExisting(Context context, GalDownloadParams params) {
                return false;
            }

            @Override
            public void onLoadFailed(Context context, GalDownloadParams params, int notifyId) {
                message.what = DOWN_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onLoadCancel(Context context, GalDownloadParams params) {
                // A cancelled download is reported the same way as a failure.
                message.what = DOWN_ERROR;
                handler.sendMessage(message);
            }
        });
        galDownloaTask.execute(new GalDownloadParams[] { task });
    }

    /**
     * Builds the legacy Notification with a custom layout. It reads productName, so onStartCommand
     * must set that field before calling this.
     */
    public void createNotification() {
        notificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.icon_app;
        notification.tickerText = "开始下载";

        // The ongoing flag keeps the user from swiping the notification away during the download.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, productName);
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

        notification.contentView = contentView;

        updateIntent = new Intent(this, CRMAppLaunchActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Must run before notify so the first posted notification already has a click target.
        setClickBroadcast();

        notificationManager.notify(notification_id, notification);
    }

    /**
     * Wraps an intent marked "DO NOTHING" for UpgradeReceiver, so tapping during the download has
     * no effect.
     */
    private void setClickBroadcast() {
        Intent quickIntent = new Intent();
        quickIntent.putExtra("REAL_ACTION", "DO NOTHING");
        Intent broadintent = new Intent(this, UpgradeReceiver.class);
        broadintent.putExtra("REAL_INTENT", quickIntent);
        broadintent.setAction("com.zalmeto.crm.upgrade");
        pendingIntent = PendingIntent.getBroadcast(this, 0, broadintent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = pendingIntent;
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean isSDCardExists() {
        // Only the MEDIA_MOUNTED state counts. A read-only mount or missing media sends the
        // download to the private directory.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * Returns true once the chmod process starts, without waiting for its exit status. It returns
     * false only when the process cannot be launched.
     */
    protected boolean chmod644(String path) {
        String[] cmds = { "chmod", "644", path };
        ProcessBuilder processBuilder = new ProcessBuilder(cmds);

        try {
            processBuilder.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
