/*
 * Downloads either a full installer package or a patch package over HTTP on a worker thread, shows
 * progress in a notification, then checks the file's MD5 against the value supplied by the caller
 * before installing or applying it. downloadNewApk reads the request from an Intent and posts a
 * start message to DownloadAPKHandler, which starts DownloadNewApkThread. The thread writes the
 * file into the download directory and posts started, progress and failure messages back to the
 * handler. At 100% the handler clears the notification, sends the file to installApk or applyPatch
 * by its name, and calls resetState. The static downloading flag is shared by every instance and
 * blocks a second download until it is reset.
 */
package net.fennora.sytaren.common;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import cn.trinea.android.common.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.CrashReport;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.field.Motion;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.PendingIntentUtil;
import net.fennora.sytaren.utils.WeakReferenceHandler;

public class DownLoadApk {
    /**
     * Message code for progress reports: arg1 is the percentage, arg2 the byte count used for the
     * size label, and obj the target file name.
     */
    public static final int UPDATE_START = 1106;
    public Context context;
    /**
     * Stays null until a notification is first shown, so clearNotification does nothing for silent
     * downloads.
     */
    @Nullable
    public NotificationManager notificationManager;
    /**
     * Created lazily by downloadNewApk; it holds this instance only weakly, and the download
     * thread posts all of its results through it.
     */
    public DownloadAPKHandler handler;
    /**
     * Expected MD5 taken from the request intent; installApk and applyPatch compare the downloaded
     * file's MD5 to it with equals, so case and format must match what MD5Utils.getFileMD5
     * returns.
     */
    public String serverMd5 = "";
    /**
     * Static, so only one download runs at a time across all instances; startDownload sets it and
     * only resetState clears it.
     */
    public static boolean downloading;
    /**
     * When true, no notification is drawn, the installer is not launched and the start toast is
     * skipped.
     */
    public boolean silent = false;
    /**
     * Selects the patch file instead of the full package when the start message is handled; it
     * also suppresses the start toast.
     */
    public boolean patch = false;

    public DownLoadApk() {
        // The application context is not an activity, which is why the startActivity calls below
        // add FLAG_ACTIVITY_NEW_TASK.
        context = MainApplication.getInstance();
    }

    /**
     * Rebuilds and reposts the whole notification under id 1 on every progress message; posting
     * with the same id replaces the earlier notification instead of adding another.
     */
    public static void showDownloadNotification(final DownLoadApk downLoadApk, final int progress, final int fileSize) {
        if (!downLoadApk.silent) {
            downLoadApk.notificationManager = (NotificationManager)downLoadApk.context.getSystemService(Context.NOTIFICATION_SERVICE);
            RemoteViews remoteViews = new RemoteViews(downLoadApk.context.getPackageName(), R.layout.update_download_notification);
            remoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.icon);
            remoteViews.setTextViewText(R.id.tv_app_name, downLoadApk.context.getString(R.string.app_name));
            remoteViews.setProgressBar(R.id.pb, 100, progress, false);
            remoteViews.setTextViewText(R.id.tv_progress,
                    downLoadApk.context.getString(R.string.update_download_progress) + "  " + "" + progress + "%");
            // The size label keeps one decimal by cutting the string one digit past the point,
            // without rounding: 5,767,168 bytes is 5.5 MiB and gives "5.5M", and 0 bytes gives
            // "0.0M".
            float fs = fileSize / 1024.0f / 1024.0f;
            String fileSizeStr = String.valueOf(fs).substring(0, (String.valueOf(fs).lastIndexOf(".") + 2)) + "M";
            remoteViews.setTextViewText(R.id.tv_total, fileSizeStr);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(downLoadApk.context);
            // Channels are required from Android 8.0; creating a channel whose id already exists
            // does not add a second one, so this runs on every update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = Config.getBuildFlavor();
                NotificationChannel mChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription(channelId);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                if (downLoadApk.notificationManager != null) {
                    downLoadApk.notificationManager.createNotificationChannel(mChannel);
                }
            }
            // setOngoing stops the user from swiping the notification away during the download;
            // the channel id here must equal the one created above.
            builder.setContent(remoteViews)
                    .setTicker("")
                    .setWhen(0)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setChannelId(Config.getBuildFlavor())
                    .setSmallIcon(R.mipmap.icon);
            // Tapping the notification starts whichever activity handles this action, in a new
            // task.
            Intent intent = new Intent();
            intent.setAction("net.fennora.sytaren.action.home");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification notification = builder.build();
            notification.contentIntent = PendingIntentUtil.getActivity(downLoadApk.context, 0, intent);
            if (downLoadApk.notificationManager != null) {
                downLoadApk.notificationManager.notify(1, notification);
            }
        }
    }

    /**
     * Cancels the same id 1 that showDownloadNotification posts under.
     */
    public void clearNotification() {
        if(notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    /**
     * Checks update.apk by MD5 before anything else; a mismatch deletes the file, logs both sums
     * and reports them as a caught exception. On a match with silent set, the file stays in place
     * and nothing is launched.
     */
    public static void installApk(DownLoadApk downLoadApk) {
        File file = new File(FileStorageManager.getDownloadDir(), "update.apk");
        String localMD5 = MD5Utils.getFileMD5(file);
        L.d("DownLoadApk", "server MD5:" + downLoadApk.serverMd5 + "localMD5:" + localMD5);
        if(localMD5.equals(downLoadApk.serverMd5)) {
            if (!downLoadApk.silent) {
                // From Android 8.0, installing needs the unknown-sources grant. Without it, the
                // settings screen for this package opens from the top activity with request code
                // 9100, and the method returns without starting the installer. If there is no top
                // activity, nothing happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean hasInstallPermission = downLoadApk.context.getPackageManager().canRequestPackageInstalls();
                    if (!hasInstallPermission) {
                        Activity activity = ActivityStackManager.getInstance().getTopActivity();
                        if(activity != null) {
                            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(settingsIntent, 9100);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The file is shared through a FileProvider content URI, and
                        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read it; the authority
                        // must match a provider declared as package name plus ".fileprovider".
                        Uri uri = FileProvider.getUriForFile(downLoadApk.context, downLoadApk.context.getPackageName() + ".fileprovider", file);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        downLoadApk.context.startActivity(intent);
                    }
                    return;
                }

                // Before Android 8.0, no install grant is checked and the installer starts
                // directly.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(downLoadApk.context, downLoadApk.context.getPackageName() + ".fileprovider", file);
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                downLoadApk.context.startActivity(intent);
            }
        } else {
            FileUtils.deleteFile(file.getAbsolutePath());
            L.e("DownLoadApk", "local md5:" + localMD5 + " server md5:" + downLoadApk.serverMd5);
            CrashReport.postCatchedException(new Exception("local md5:" + localMD5 + " server md5:" + downLoadApk.serverMd5));
        }
    }

    /**
     * Checks the patch file by MD5. On a match, its path goes to CrashReport.onReceiveUpgradePatch
     * and one analytics action is recorded. Otherwise the file is deleted, the mismatch is
     * reported and a different analytics action is recorded.
     */
    public static void applyPatch(DownLoadApk downLoadApk) {
        File file = new File(FileStorageManager.getDownloadDir(), "patch_signed_7zip.apk");
        String localMD5 = MD5Utils.getFileMD5(file);
        L.d("DownLoadApk", "patchTinker server MD5:" + downLoadApk.serverMd5 + "localMD5:" + localMD5);
        if(localMD5.equals(downLoadApk.serverMd5)) {
            CrashReport.onReceiveUpgradePatch(downLoadApk.context, file.getAbsolutePath());
            MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, Motion.TINKER_UPGRADEPATCH.toString());
        } else {
            file.delete();
            L.e("DownLoadApk", "patchTinker local md5:" + localMD5 + " server md5:" + downLoadApk.serverMd5);
            CrashReport.postCatchedException(new Exception("patchTinker local md5:" + localMD5 + " server md5:" + downLoadApk.serverMd5));
            MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, Motion.TINKER_MD5_NOT_MATCH.toString());
        }

    }


    /**
     * Receives messages from downloadNewApk and from DownloadNewApkThread and carries out every
     * step that touches the notification, toasts, installer or patch. The codes it handles are
     * start 1200, started 1109, progress UPDATE_START and failure 1107.
     */
    public static class DownloadAPKHandler extends WeakReferenceHandler<DownLoadApk> {

        public DownloadAPKHandler(DownLoadApk reference) {
            super(reference);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            DownLoadApk downLoadApk = mWeakReferenceInstance.get();
            // The handler holds the instance weakly; once it has been collected, the message is
            // dropped.
            if(downLoadApk == null) return;
            switch (msg.what) {
                case UPDATE_START: {
                    int progress = msg.arg1;
                    int fileSize = msg.arg2;
                    L.v("DownLoadApk", "DownlaodStart() " + "length:" + fileSize + "," + "progress:" + progress);
                    showDownloadNotification(downLoadApk, progress, fileSize);
                    // Only the 100% report finishes the download; earlier reports just refresh the
                    // notification.
                    if (progress == 100) {
                        downLoadApk.clearNotification();
                        String filename = msg.obj == null ? "" : msg.obj.toString();
                        // This checks whether "update.apk" ends with the received name, so a null
                        // or empty name also picks installApk, because every string ends with the
                        // empty string; "patch_signed_7zip.apk" does not match and goes to
                        // applyPatch.
                        if ("update.apk".endsWith(filename)) {
                            installApk(downLoadApk);
                        } else {
                            applyPatch(downLoadApk);
                        }
                        // Runs after install or patch handling, so downloading turns false and a
                        // new request can be accepted.
                        resetState(downLoadApk);
                    }
                    break;
                }

                case 1200: {
                    String url = (String) msg.obj;
                    // arg1 is 1 for a patch request; downloadNewApk sets it from the patch field.
                    boolean tinker = msg.arg1 == 1;
                    if(tinker) {
                        startDownload(downLoadApk, url, "patch_signed_7zip.apk");
                    } else {
                        startDownload(downLoadApk, url, "update.apk");
                    }
                    break;
                }

                case 1109: {
                        // Tells the user that data has started arriving, except for silent or
                        // patch downloads.
                        if(!isSilent(downLoadApk) && !isPatch(downLoadApk))
                            CToast.show(R.string.update_start_download);
                    break;
                }

                // obj carries the name of the file the thread was writing, so the partial file is
                // deleted before the state is reset.
                case 1107: {
                    downLoadApk.clearNotification();
                    CToast.show(R.string.update_faiure);
                    File file = new File(FileStorageManager.getDownloadDir(), (String) msg.obj);
                    FileUtils.deleteFile(file.getAbsolutePath());
                    resetState(downLoadApk);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    public static boolean isSilent(DownLoadApk downLoadApk) {
        return downLoadApk.silent;
    }

    public static boolean isPatch(DownLoadApk downLoadApk) {
        return downLoadApk.patch;
    }

    public static DownloadAPKHandler getHandler(DownLoadApk downLoadApk) {
        return downLoadApk.handler;
    }

    /**
     * Clears the shared downloading flag and silent; patch is left as it is, and the next
     * downloadNewApk call reassigns it.
     */
    public static void resetState(DownLoadApk downLoadApk) {
        downloading = false;
        downLoadApk.silent = false;
    }

    /**
     * Reads the URL, FILE_SUM, isPATCH and SILENCE_DOWNLOAD extras and queues a start message. The
     * request is ignored while a download runs, when the URL is null or empty, or when a start
     * message is already queued. Repeated calls before the handler runs therefore start one
     * download, and the first request's fields are kept.
     */
    public void downloadNewApk(@NonNull Intent intent) {
        if(handler == null) {
            handler = new DownloadAPKHandler(this);
        }
        String downloadUrl = intent.getStringExtra("URL");
        if (downloading || TextUtils.isEmpty(downloadUrl) || handler.hasMessages(1200)) {
            return;
        }
        serverMd5 = intent.getStringExtra("FILE_SUM");
        patch = intent.getBooleanExtra("isPATCH", false);
        silent = intent.getBooleanExtra("SILENCE_DOWNLOAD", false);
        Message msg = handler.obtainMessage();
        msg.obj = downloadUrl;
        msg.arg1 = this.patch ? 1 : 0;
        msg.what = 1200;
        handler.sendMessage(msg);
    }

    /**
     * The flag is set before the thread starts, so downloadNewApk rejects new requests at once;
     * the thread is an inner instance and posts through this object's handler.
     */
    public static void startDownload(DownLoadApk downLoadApk, String url, String fileName) {
        downloading = true;
        DownloadNewApkThread downloadNewApkThread = downLoadApk.new DownloadNewApkThread("downFile", url, fileName);
        downloadNewApkThread.setPriority(Thread.NORM_PRIORITY);
        downloadNewApkThread.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        downloadNewApkThread.start();
    }

    public boolean getDownloadState() {
        return downloading;
    }

    /**
     * Streams one URL into a file in the download directory and reports only through the outer
     * handler; it never touches the notification or views itself.
     */
    public class DownloadNewApkThread extends Thread {
        public String url;
        public String fileName;
        public long lastReportTime = 0;
        public DownloadNewApkThread(String name, String url, String fileName) {
            super(name);
            this.url = url;
            this.fileName = fileName;
            setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        }

        @Override
        public void run() {
            FileOutputStream fileOutputStream = null;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            try {
                URL sourceUrl = new URL(url);
                urlConnection = (HttpURLConnection) sourceUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // getContentLength returns -1 when the server sends no length; in that case
                // periodic progress is skipped, and the single report after the loop finishes the
                // download.
                int fileLength = urlConnection.getContentLength();
                inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    File downloadDir = FileStorageManager.getDownloadDir();
                    File file = new File(downloadDir, fileName);
                    // FileOutputStream truncates any existing file of the same name, so an earlier
                    // partial download is overwritten.
                    fileOutputStream = new FileOutputStream(file);
                    Message msg = handler.obtainMessage();
                    msg.what = 1109;
                    handler.sendMessage(msg);
                    byte[] buffer = new byte[8192];
                    int len;
                    long downloaded = 0, currentTime;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        downloaded += len;
                        currentTime = System.currentTimeMillis();
                        // Reports at most once per 1500 ms, and always on the chunk that completes
                        // a known length; lastReportTime starts at 0, so the first chunk reports
                        // at once. fileLength == downloaded cannot hold when the length is
                        // unknown, because downloaded is positive after any read, so the division
                        // below never divides by zero.
                        if (((fileLength > 0 && currentTime - lastReportTime > 1500) || fileLength == downloaded)) {
                            Message message = handler.obtainMessage();
                            // Computed in long, so downloaded * 100 does not overflow; 5,000,000
                            // of 20,000,000 bytes gives 25.
                            message.arg1 = (int) (downloaded * 100 / fileLength);
                            message.arg2 = fileLength;
                            message.what = UPDATE_START;
                            message.obj = fileName;
                            handler.sendMessage(message);
                            lastReportTime = currentTime;
                        }
                    }
                    // With an unknown length, one 100% report is sent after the stream ends, with
                    // the downloaded byte count in arg2 for the size label.
                    if (fileLength <= 0) {
                        Message message = handler.obtainMessage();
                        message.arg1 = 100;
                        message.arg2 = (int) downloaded;
                        message.what = UPDATE_START;
                        message.obj = fileName;
                        handler.sendMessage(message);
                    }
                }
                if(fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                urlConnection.disconnect();
            } catch (Throwable t) {
                L.e("DownLoadApk", t);
                Message msg = handler.obtainMessage();
                msg.what = 1107;
                msg.obj = fileName;
                handler.sendMessage(msg);
                CrashReport.postCatchedException(t);
            } finally {
                // Closes whatever was opened if an exception skipped the normal close; close
                // errors are ignored here so they cannot replace the outcome already reported.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception ignored) {
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }
}
