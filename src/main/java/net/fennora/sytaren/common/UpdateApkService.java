package net.fennora.sytaren.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * Runs the self-update download (DownLoadApk) for the intent that binds or starts it, and tells
 * UpdateApk whether a download is under way.
 */
public class UpdateApkService extends Service {
    private final DownLoadApk downLoadApk = new DownLoadApk();

    private final UpdateApkStatus.Stub binder = new UpdateApkStatus.Stub() {
        @Override
        public boolean isAPKDownloading() {
            return downLoadApk.getDownloadState();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        downLoadApk.downloadNewApk(intent);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            downLoadApk.downloadNewApk(intent);
        }
        return START_NOT_STICKY;
    }
}
