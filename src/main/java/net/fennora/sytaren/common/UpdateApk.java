/*
 * Turns a server update response into an update prompt, a download, or an install of an update.apk
 * already in the download directory. It does this by comparing the offered version with the
 * installed app and with that file. checkUpdateContext either passes the version data to
 * doUpdateApk or stores it, and stores client settings, through SpUtil. doUpdateApk copies the
 * offered values into instance fields and posts a message to this instance's handler, whose
 * handleMessage reads those fields back to build the dialog. The dialog callbacks lead to
 * installUpdate, which checks the file's MD5 against fileSum before opening the package installer,
 * or to startDownloadService. The static status field holds the binder to the download service and
 * is shared by every instance; isDownloading reads it.
 */
package net.fennora.sytaren.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.trinea.android.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CrashReport;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorNewVersionUpdateDialog;
import net.fennora.sytaren.common.httpapi.response.CheckUpdateResponse;
import net.fennora.sytaren.common.httpapi.response.ClientSettings;
import net.fennora.sytaren.common.httpapi.response.ClientVersion;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WeakReferenceHandler;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class UpdateApk {

    public static final String PATCH_SAVENAME = "patch_signed_7zip.apk";
    public static final String UPDATE_SAVENAME = "update.apk";
    /**
     * Each instance gets its own handler, which refers back to it only weakly, so a posted message
     * does not keep this object alive.
     */
    public Handler handler = new UpdateApkHandler(this);
    @NotNull
    public Context context;

    /**
     * The fields from here to forced are written by doUpdateApk and later read by the handler, the
     * dialog callbacks and startDownloadService, so doUpdateApk must run before any of those.
     */
    public int newVersionCode = 0;
    public String newVersionName = "";
    public String downloadUrl = "";
    public String changeLog = "";
    public String fileSum = "";
    public boolean forced = false;

    /**
     * Message codes for the handler; the forced-update prompt uses the bare value 1104, which has
     * no constant.
     */
    public static final int UPDATE_REMIND = 1105;
    public static final int UPDATE_START = 1106;

    public static final int FIRST_START = 1107;

    public static final int UPDATE_REMIND_NONEWVERSION = 1108;

    public static final int UPDATE_REMIND_LOCAL = 1111;

    public static final int INSTALL_LOCAL_APK = 1112;

    /**
     * Set asynchronously by the ServiceConnection in startDownloadService and cleared on
     * disconnect; it stays null until the first bind completes.
     */
    @Nullable
    public static UpdateApkStatus status = null;


    public static class UpdateApkHandler extends WeakReferenceHandler<UpdateApk> {

        public UpdateApkHandler(UpdateApk clazz) {
            super(clazz);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // The weak reference is resolved on each message; if the UpdateApk has been collected,
            // the dialog and install cases do nothing, while the no-new-version toast still shows
            // because it needs no instance.
            UpdateApk updateApk = mWeakReferenceInstance.get();
            switch (msg.what) {
                case UPDATE_REMIND_NONEWVERSION:
                    CToast.show(R.string.toast_ver_content);
                    break;
                case UPDATE_REMIND:
                    if (updateApk != null) {
                        showUpdateDialog(updateApk, false, false);
                    }
                    break;
                // 强制更新
                case 1104:
                    if (updateApk != null) {
                        showUpdateDialog(updateApk, false, true);
                    }
                    break;
                case UPDATE_REMIND_LOCAL:
                    if (updateApk != null) {
                        showUpdateDialog(updateApk, true, false);
                    }
                    break;
                case INSTALL_LOCAL_APK:
                    if (updateApk != null) {
                        // Uses the checksum most recently stored by doUpdateApk.
                        installUpdate(updateApk.context, updateApk.fileSum);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 版本失效
     */
    public static final int VERSION_FINISH = 2;
    /**
     * 更新版本
     */
    public static final int VERSION_UPDATE = 1;
    /**
     * 正常版本
     */
    public static final int VERSION_NORMAL = 0;
    public static final String SHEF_AUTO_DOWNLOAD_WIFI_KEY = "auto_down_wifi";

    public UpdateApk(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Returns true only when needSort is set and doUpdateApk decided to post a prompt; every other
     * path returns false. Client settings are read only when the response carries no
     * client_version.
     */
    public boolean checkUpdateContext(@Nullable CheckUpdateResponse response, boolean needSort) {
        // 服务器的更新信息
        if (response != null) {
            if (response.getClient_version() != null) {
                ClientVersion mClientVersion = response.getClient_version();
                int versionCode = mClientVersion.getVersion_code();
                String versionName = mClientVersion.getVersion_name();
                String fileUrl = mClientVersion.getFile_url();
                String changeLog = mClientVersion.getChange_log();
                // The string form of the forced value is passed on, and doUpdateApk acts only on
                // "1" or "0".
                String forced = "" + mClientVersion.getForced();
                String fileSum = mClientVersion.getFile_sum();
                if (needSort) {
                    return doUpdateApk(handler, versionCode, versionName, fileUrl, changeLog, forced, fileSum);
                } else {
                    // Without needSort, the version data is only cached under
                    // "update_version_info" for later use and no prompt is raised.
                    ClientVersion clientVersion = new ClientVersion();
                    try {
                        clientVersion.setChange_log(changeLog);
                        clientVersion.setVersion_code(versionCode);
                        clientVersion.setVersion_name(versionName);
                        clientVersion.setFile_url(fileUrl);
                        clientVersion.setFile_sum(fileSum);
                        // If the forced text is not an integer, the exception is caught after the
                        // other setters have already run, so the object is still saved with forced
                        // unset.
                        clientVersion.setForced(Integer.valueOf(forced));
                    } catch (NumberFormatException e) {
                        L.e("UpdateApk", e);
                    }
                    SpUtil.saveObject(context, "update_version_info", clientVersion);
                }
            } else {
                if (response.getClient_settings() != null) {
                    ArrayList<ClientSettings.ClientSettingsItem> constants = response.getClient_settings().getConstants();
                    // Each item is stored under its name with a prefix, so constants and switches
                    // that share a name are kept under separate keys.
                    if (constants != null && constants.size() > 0) {
                        for (ClientSettings.ClientSettingsItem item : constants) {
                            SpUtil.put(context, "client_settings_constants_" + item.getName(), item.getValue());
                        }
                    }
                    ArrayList<ClientSettings.ClientSettingsItem> switches = response.getClient_settings().getSwitch();
                    if (switches != null && switches.size() > 0) {
                        for (ClientSettings.ClientSettingsItem item : switches) {
                            L.d("UpdateApk", "==========name:" + item.getName() + "========" + item.getValue());
                            SpUtil.put(context, "client_settings_switch_" + item.getName(), item.getValue());
                        }
                    }
                }
            }
        }
        return false;
    }

    // 消息总是发给本实例的 handler，参数 handler 不使用
    public boolean doUpdateApk(@Nullable Handler handler, int newVersionCode, String newVersionName,
                               String downloadUrl, String changeLog, @NonNull String forced, String fileSum) {
        if ("1".equals(forced)) {
            this.forced = true;
        } else if ("0".equals(forced)) {
            this.forced = false;
        }
        this.newVersionCode = newVersionCode;
        this.newVersionName = newVersionName;
        this.downloadUrl = downloadUrl;
        this.changeLog = changeLog;
        this.fileSum = fileSum;
        // 获取当前的内置版本号
        int oldVersionCode;
        try {
            oldVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            L.e("UpdateApk", e, "getVerCode " + e.getMessage());
            // A lookup failure gives -1, so any positive server or downloaded version then counts
            // as newer.
            oldVersionCode = -1;
        }
        // 得到已经下载完的apk的版本号
        int downloadVersionCode = getDownloadAPKVersion(context);

        L.d("UpdateApk", "server code: " + this.newVersionCode + " local code:" + downloadVersionCode);
        // 如果已经下载完的apk版本号 <= 当前内置版本号的情况下不更新。
        if (downloadVersionCode > 0 && downloadVersionCode <= oldVersionCode) {
            L.v("UpdateApk", "UpdateApk loacal apk version code < server apk code");
            FileUtils.deleteFile(new File(FileStorageManager.getDownloadDir(), UPDATE_SAVENAME).getAbsolutePath());
            return false;
        }

        // 如果服务器apk版本号大于已下载完apk的版本号，说明服务器已经又更新过，删除本地apk包。
        if (this.newVersionCode > downloadVersionCode) {
            FileUtils.deleteFile(new File(FileStorageManager.getDownloadDir(), UPDATE_SAVENAME).getAbsolutePath());
            if (this.newVersionCode > oldVersionCode) {
                this.handler.sendEmptyMessage(this.forced ? 1104 : UPDATE_REMIND);
                return true;
            } else {
                return false;
            }
        } else {
            // Reached when the downloaded file is at least as new as the server version and newer
            // than the installed app. Example: server 125, downloaded 125, installed 120 offers to
            // install the local file.
            this.handler.sendEmptyMessage(UPDATE_REMIND_LOCAL);
            return true;
        }
    }

    /**
     * Outside split-screen mode a phone dialog is used. In split-screen mode a dialog appears only
     * when Config.isLHU() is true; otherwise nothing is shown. A null result from the factory also
     * shows nothing.
     */
    public static void showUpdateDialog(UpdateApk updateApk, boolean local, boolean forced) {
        MirrorNewVersionUpdateDialog updateDialog;
        if (!MediaProjectService.getInstance().isSplitScreenMode()) {
            updateDialog = DialogFactory.createPhoneDialog(MirrorNewVersionUpdateDialog.class);
            if (updateDialog == null) {
                return;
            }
            updateDialog.setLocal(local, forced);
            updateDialog.setChangeLog(updateApk.newVersionName, updateApk.changeLog);
            updateDialog.setActionListener(new MirrorNewVersionUpdateDialog.OnActionListener() {
                @Override
                public void onCancel() {
                    // For a local package, cancelling still starts the install, the same as
                    // confirming.
                    if (local) {
                        installUpdate(updateApk.context, updateApk.fileSum);
                    }
                }

                @Override
                public void onUpdate() {
                    if (local) {
                        installUpdate(updateApk.context, updateApk.fileSum);
                    } else {
                        startDownloadService(updateApk, updateApk.downloadUrl, false);
                    }
                }
            });
        } else if (Config.isLHU()) {
            updateDialog = DialogFactory.createDialog(MirrorNewVersionUpdateDialog.class);
            if (updateDialog == null) {
                return;
            }
            updateDialog.setLocal(local, forced);
            // Only this branch sets these flags: back-press cancel is allowed, but touching
            // outside does not close the dialog.
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.setChangeLog(updateApk.newVersionName, updateApk.changeLog);
            updateDialog.setActionListener(new MirrorNewVersionUpdateDialog.OnActionListener() {

                @Override
                public void onCancel() {
                    if (local) {
                        installUpdate(updateApk.context, updateApk.fileSum);
                    }
                }

                @Override
                public void onUpdate() {
                    if (local) {
                        installUpdate(updateApk.context, updateApk.fileSum);
                    } else {
                        startDownloadService(updateApk, updateApk.downloadUrl, false);
                    }
                }
            });
        } else {
            return;
        }
        updateDialog.show();
    }

    public static String getVerName(@NonNull Context context) {
        // Returns an empty string if the package lookup fails.
        String verName = "";
        try {
            String packageName = context.getPackageName();
            verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e("UpdateApk", e, "getVerName " + e.getMessage());
        }
        return verName;
    }

    public static void installUpdate(@NonNull Context context, String fileSum) {
        File file = new File(FileStorageManager.getDownloadDir(), UPDATE_SAVENAME);
        String fileMD5 = MD5Utils.getFileMD5(file);
        L.d("UpdateApk", "server MD5:" + fileSum + "localMD5:" + fileMD5);
        // The install starts only when the file's MD5 matches the server checksum; otherwise only
        // a toast is shown.
        if (fileMD5.equals(fileSum)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8.0 and later, without permission to install unknown apps, this opens
                // the settings screen from the top activity with request code 9101 and returns
                // without installing. The caller must call again once the permission is granted.
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
                    if (topActivity != null) {
                        topActivity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 9101);
                    }
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces any flags with read-URI permission so the installer can open
                // the content URI. NEW_TASK is then added because context need not be an Activity.
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared in the manifest as the package
                // name plus ".fileprovider"; otherwise getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                i.setDataAndType(uri, "application/vnd.android.package-archive");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                i.setDataAndType(uri, "application/vnd.android.package-archive");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else {
            CToast.show(R.string.md5_dismatch);
        }
    }

    /**
     * The intent carries the version code, URL, checksum and a silent-download flag. On the first
     * call status is null, so the service is bound, not started; binding hands the intent to
     * onBind rather than onStartCommand. Once connected, later calls go through startService.
     */
    public static void startDownloadService(UpdateApk updateApk, String downloadUrl, boolean autoDownload) {
        Intent intent = new Intent(updateApk.context, UpdateApkService.class);
        intent.putExtra("NEWVERSIONCODE", updateApk.newVersionCode);
        intent.putExtra("URL", downloadUrl);
        intent.putExtra("FILE_SUM", updateApk.fileSum);
        intent.putExtra("SILENCE_DOWNLOAD", autoDownload);
        if (status == null) {
            MainApplication.getInstance().bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Until this callback runs, isDownloading keeps returning false.
                    status = UpdateApkStatus.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    status = null;
                }
            }, Context.BIND_AUTO_CREATE);
        } else {
            MainApplication.getInstance().startService(intent);
        }
    }

    public static boolean isDownloading() {
        try {
            // A local copy is taken so that a disconnect clearing status between the check and the
            // call cannot cause a null dereference.
            UpdateApkStatus current = status;
            if (current != null) {
                return current.isAPKDownloading();
            }
        } catch (RemoteException e) {
            // A remote failure is logged and reported as not downloading.
            L.e("UpdateApk", e);
        }
        return false;
    }

    public static boolean isWifiDataEnable(@NonNull Context context) {
        boolean isWifi = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            android.net.NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A network that is still connecting also counts as Wi-Fi available.
            isWifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting(); // wifi
        }
        return isWifi;
    }

    /**
     * 获取已下载升级包的版本号
     *
     * @param context Context
     * @return 升级包的版本号
     */
    public int getDownloadAPKVersion(@NonNull Context context) {
        int versionCode = 0;
        try {
            File file = new File(FileStorageManager.getDownloadDir(), UPDATE_SAVENAME);
            String filePath = file.getAbsolutePath();
            // Returns null when the file is missing or cannot be parsed as a package, which leads
            // to 0.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                String packName = info.applicationInfo.packageName;
                versionCode = info.versionCode;
                // Only an archive with this app's own package name counts; a different package's
                // APK at the same path gives 0.
                if (context.getPackageName().equals(packName)) {
                    return versionCode;
                }
            }
        } catch (Exception e) {
            // Any failure is reported and treated as no downloaded package.
            CrashReport.postCatchedException(e);
            L.e("UpdateApk", e);
        }
        return 0;
    }
}
