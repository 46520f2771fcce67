/*
 * Tracks OTA package downloads through the FileDownloader library and turns its status callbacks
 * into calls on one optional DownLoadListener. A shared instance registers two library listeners
 * in its constructor, and only if FileDownloader is already initialized, so the library must be
 * set up before get() is first called. Starting a download runs a network check and, on mobile
 * data, a confirmation dialog; then, on a worker thread, it writes the md5 side file, fetches the
 * icon, detects the URL and creates or resumes the task. Completion verifies the package md5 and
 * needs both side files before reporting success, while syncDownloadStatus copies stored
 * downloader state onto update data and resets entries whose files are gone or mismatched.
 */
package net.fennora.sytaren.system.ota;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorCheckedDialog;
import net.fennora.sytaren.common.dialog.StandardCheckedDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.common.ftp.OtaUtil;
import net.fennora.sytaren.common.httpapi.model.CheckUpdateOtaUpdateData;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

import org.wlf.filedownloader.DownloadConfiguration;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.BaseUrlFileInfo;
import org.wlf.filedownloader.file_download.base.OnStopFileDownloadTaskListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

public class OtaDownloadManager {
    public static final String TAG = "OtaDownloadManager";
    /**
     * Preference key read with a default of true; it is set to false only when the user ticks the
     * dialog checkbox and presses continue, after which mobile-data downloads start without
     * asking.
     */
    public static final String KEY_SHOW_MOBILE_DIALOG = "KEY_SHOW_MOBILE_DIALOG";
    /**
     * Filled lazily by get(); being public and non-final, other code can read or replace it
     * directly.
     */
    public static OtaDownloadManager sInstance = null;

    /**
     * Single receiver for all events; every use is null-checked, and setting a new one drops the
     * previous one. Its instanceofLayer() answer picks which toast and dialog flavour is shown.
     */
    @Nullable
    public DownLoadListener mDownloadListener;

    /**
     * Only deletions are forwarded; creation and update events are ignored.
     */
    public final OnDownloadFileChangeListener fileChangeListener = new OnDownloadFileChangeListener() {
        @Override
        public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {

        }

        @Override
        public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {
            L.d(TAG, "onDownloadFileDeleted() downloadFileInfo: " + downloadFileInfo);
            // The file name is what reaches the listener, so a null info is dropped rather than
            // reported.
            if (mDownloadListener != null && downloadFileInfo != null) {
                mDownloadListener.onDownloadFileDelete(downloadFileInfo.getFileName());
            }
        }
    };

    /**
     * Registered globally, so it hears every FileDownloader task, not only OTA packages;
     * completion therefore maps a task back to its update data by file name.
     */
    public final OnRetryableFileDownloadStatusListener fileDownloadStatusListener = new OnRetryableFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            L.d(TAG, "onFileDownloadStatusRetrying() " + downloadFileInfo + " retryTimes: " + retryTimes);

        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            L.d(TAG, "onFileDownloadStatusWaiting() " + downloadFileInfo);

            if (mDownloadListener != null) {
                mDownloadListener.onDownloadWait(downloadFileInfo.getFileName());
            }
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            L.d(TAG, "onFileDownloadStatusPreparing() " + downloadFileInfo);

        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            L.d(TAG, "onFileDownloadStatusPrepared() " + downloadFileInfo);

            // The listener's start event fires on the prepared state, not on preparing, so it
            // arrives once the task is set up.
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadStart(downloadFileInfo.getFileName());
            }
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // Percentage of bytes received; for 50 of 200 bytes this is 25.0. It is computed
            // before the listener check so the log line always has it.
            double progress = getDownloadProgress(downloadFileInfo);
            L.d(TAG, "onFileDownloadStatusDownloading() progress: " + progress +
                    " downloadFileInfo: " + downloadFileInfo);

            if(mDownloadListener != null) {
                String fileName = downloadFileInfo.getFileName();
                // Tasks whose file name begins with this fixed prefix get no progress callbacks,
                // and the same prefix is skipped at completion, so those files never go through
                // OTA verification.
                if(fileName != null && fileName.startsWith("使用说明书")) return;
                mDownloadListener.onDownloadProgress(downloadFileInfo.getFileName(), progress);
            }
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            L.d(TAG, "onFileDownloadStatusPaused() " + downloadFileInfo);

            if(mDownloadListener != null) {
                mDownloadListener.onDownloadPause(downloadFileInfo.getFileName());
            }
        }

        @Override
        public void onFileDownloadStatusCompleted(@Nullable DownloadFileInfo downloadFileInfo) {
            L.d(TAG, "onFileDownloadStatusCompleted() mDownloadListener: " +
                    mDownloadListener + " downloadFileInfo: " + downloadFileInfo);
            // A null info ends the callback with nothing reported.
            if(downloadFileInfo != null) {
                String fileName = downloadFileInfo.getFileName();
                if(fileName != null && fileName.startsWith("使用说明书")) return;
                // A null result means the finished file matches no known update, so its record and
                // saved file are deleted and a failure is reported.
                CheckUpdateOtaUpdateData updateData = OtaManager.get().getOtaUpdateDataByFileName(downloadFileInfo.getFileName());
                if(updateData == null) {
                    L.w(TAG, "onFileDownloadStatusCompleted() delete fileInfo because file not exist " + downloadFileInfo);
                    FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                    if(mDownloadListener != null) {
                        mDownloadListener.onDownloadFailed(downloadFileInfo.getFileName(), OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST,
                                "下载的文件未找到");
                    }
                } else {
                    File downloadFile = OtaManager.getDownloadPkgFile(updateData);
                    // The outcome is decided inside the md5 callback: a mismatch deletes
                    // everything, a match with a missing side file deletes the record, and only a
                    // full match with both side files counts as complete.
                    OtaUtil.verifyFileMd5(downloadFile, updateData.getPkgMd5(), isEqual -> {
                        if(isEqual) {
                            File downloadIconFile = OtaManager.getDownloadIconFile(updateData);
                            File downloadMd5 = OtaManager.getDownloadMd5File(updateData);
                            // The icon and md5 files are written by verifyWriteMd5 and
                            // verifyDownloadIcon before the transfer starts; if either is gone,
                            // the record is dropped so the next attempt starts fresh.
                            if(!downloadIconFile.exists() || !downloadMd5.exists()) {
                                L.w(TAG, "onFileDownloadStatusCompleted() delete fileInfo because downloadIconFile or downloadMd5 not exist " + downloadFileInfo);
                                FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                                if(mDownloadListener != null) {
                                    mDownloadListener.onDownloadFailed(downloadFileInfo.getFileName(), OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST,
                                            "icon md5 file not exist");
                                }
                            } else {
                                if(mDownloadListener != null) {
                                    // The listener gets the package file's name as built from the
                                    // update data, not the downloader's stored name.
                                    mDownloadListener.onDownloadComplete(downloadFile.getName());
                                }
                                // The completion action runs only after the listener has been
                                // told.
                                OtaManager.get().executeDownloadCompleteAction(MainApplication.getInstance(), updateData);
                            }
                        } else {
                            // The package is deleted directly before its record is removed; the
                            // log line appears only if that delete succeeded.
                            if(downloadFile.delete()) {
                                L.d(TAG, "md5 verify error downloadFile: " + downloadFile);
                            }
                            L.w(TAG, "onFileDownloadStatusCompleted() delete fileInfo because md5 different");
                            FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                            if(mDownloadListener != null) {
                                // All three failure paths in this callback share the
                                // TYPE_SAVE_FILE_NOT_EXIST type, so listeners tell them apart only
                                // by the message.
                                mDownloadListener.onDownloadFailed(downloadFileInfo.getFileName(), OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST,
                                        "MD5校验错误");
                            }
                        }
                    });
                }
            }

        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
            L.d(TAG, "onFileDownloadStatusFailed() " + downloadFileInfo + " failReason: " + failReason);

            // Both the record deletion and the report sit inside the listener check, so with no
            // listener set a failed record is kept.
            if(mDownloadListener != null) {
                if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST.equalsIgnoreCase(failReason.getType())){
                    L.w(TAG, "onFileDownloadStatusFailed() delete fileInfo because file not exist " + downloadFileInfo);
                    FileDownloader.delete(url, true, null);
                }
                // Falls back to the URL as the identifier when the library supplies no file info.
                mDownloadListener.onDownloadFailed(downloadFileInfo != null ? downloadFileInfo.getFileName() : url, failReason.getType(), failReason.getMessage());
            }
        }
    };

    /**
     * The first call builds the instance, and with it decides once whether the library listeners
     * get registered.
     */
    public static synchronized OtaDownloadManager get() {
        if (sInstance == null) {
            synchronized (OtaDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new OtaDownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * If FileDownloader is not yet initialized, nothing is registered and this instance never
     * receives download callbacks.
     */
    public OtaDownloadManager() {
        boolean isInit = FileDownloader.isInit();
        L.d(TAG, "OtaDownloadManager new instance FileDownloader isInit: " + isInit);
        if(isInit) {
            FileDownloader.registerDownloadStatusListener(fileDownloadStatusListener);
            FileDownloader.registerDownloadFileChangeListener(fileChangeListener);
        }
    }

    public void setDownloadListener(@Nullable DownLoadListener listener) {
        mDownloadListener = listener;
    }

    @SafeVarargs
    public final List<CheckUpdateOtaUpdateData> syncDownloadStatus(@NonNull List<CheckUpdateOtaUpdateData>... remoteList) {
        List<CheckUpdateOtaUpdateData> result = new ArrayList<>();
        for (List<CheckUpdateOtaUpdateData> list : remoteList) {
            for (CheckUpdateOtaUpdateData remoteData : list) {
                DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(remoteData.getPkgPath());
                L.d(TAG, "syncDownloadStatus() getDownloadFile() fileInfo: " + downloadFileInfo +
                        " remoteData: " + remoteData);
                if(downloadFileInfo == null) {
                    String savePath = OtaManager.getDownloadPkgFile(remoteData).getAbsolutePath();
                    downloadFileInfo = FileDownloader.getDownloadFileBySavePath(savePath);
                    L.d(TAG, "syncDownloadStatus() getDownloadFileBySavePath() fileInfo: " + downloadFileInfo +
                            " remoteData: " + remoteData + " savePath: " + savePath);
                }
                if (downloadFileInfo != null) {
                    // map the downloader's status onto the OTA data status
                    switch (downloadFileInfo.getStatus()) {
                        case 1:
                            remoteData.setStatus(2);
                            break;
                        case 4:
                            remoteData.setStatus(3);
                            remoteData.setProgress(getDownloadProgress(downloadFileInfo));
                            break;
                        case 5:
                        case 8:
                            remoteData.setStatus(5);
                            break;
                        case 6:
                        case 7:
                            remoteData.setStatus(4);
                            remoteData.setProgress(getDownloadProgress(downloadFileInfo));
                            break;
                        default:
                            break;
                    }

                    // For statuses 3 and 4 the temp file must still be on disk; an empty temp path
                    // skips the check. A missing file resets the item to 1 and deletes the record.
                    if(remoteData.getStatus() == 4 ||
                            remoteData.getStatus() == 3) {
                        String tempFilePath = downloadFileInfo.getTempFilePath();
                        if (!TextUtils.isEmpty(tempFilePath) && ! new File(tempFilePath).exists()) {
                            remoteData.setStatus(1);
                            L.w(TAG, "syncDownloadStatus() delete fileInfo because tempFile not exist " + downloadFileInfo);
                            FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                        }
                    }

                    // Status 5 needs the package, an md5 file whose text equals pkgMd5 exactly
                    // (case counts here), and the icon, checked in that order; the first one that
                    // fails resets the item to 1 and deletes the record along with its files.
                    if(remoteData.getStatus() == 5) {
                        File downloadFile = OtaManager.getDownloadPkgFile(remoteData);
                        if(!downloadFile.exists()) {
                            remoteData.setStatus(1);
                            L.w(TAG, "syncDownloadStatus() delete fileInfo because downloadPkgFile not exist " +  downloadFileInfo);
                            FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                        } else {
                            File downloadMd5 = OtaManager.getDownloadMd5File(remoteData);
                            if(!downloadMd5.exists()) {
                                remoteData.setStatus(1);
                                L.w(TAG, "syncDownloadStatus() delete fileInfo because downloadMd5File not exist " +  downloadFileInfo);
                                FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                            } else {
                                String md5 = OtaUtil.readMd5(downloadMd5);
                                if(!TextUtils.equals(md5, remoteData.getPkgMd5())) {
                                    remoteData.setStatus(1);
                                    L.w(TAG, "syncDownloadStatus() delete fileInfo because downloadMd5 not equals !");
                                    FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                                } else {
                                    File icon = OtaManager.getDownloadIconFile(remoteData);
                                    if (!icon.exists()) {
                                        remoteData.setStatus(1);
                                        L.w(TAG, "syncDownloadStatus() delete fileInfo because downloadIconFile not exist " + downloadFileInfo);
                                        FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                                    }
                                }
                            }
                        }
                    }
                }
                // Items with no downloader record keep their incoming status and progress.
                result.add(remoteData);
            }
        }
        return result;
    }

    /**
     * Looks up the task by save path only; with no record nothing happens and the listener is
     * never called.
     */
    public void pause(CheckUpdateOtaUpdateData updateData, OnStopFileDownloadTaskListener listener) {
        L.d(TAG, "pause() data: " + updateData);
        String savePath = OtaManager.getDownloadPkgFile(updateData).getAbsolutePath();
        BaseUrlFileInfo fileInfo = FileDownloader.getDownloadFileBySavePath(savePath);
        if(fileInfo != null) {
            FileDownloader.pause(fileInfo.getUrl(), listener);
        }
    }

    /**
     * Public entry point; always goes through the network check and mobile-data dialog.
     */
    public void continueDownload(@NonNull CheckUpdateOtaUpdateData updateData) {
        continueDownload(updateData, true);
    }

    public final synchronized void continueDownload(@NonNull CheckUpdateOtaUpdateData updateData, boolean needVerifyMobile) {
        // Built first so the same start call can run either at once or after the user confirms the
        // dialog.
        Runnable activeAction = () -> FileDownloader.start(updateData.getPkgPath(),
                OtaManager.getDownloadPkgFile(updateData).getAbsolutePath());

        if (needVerifyMobile) {
            verifyShowMobileDialog(activeAction);
        } else {
            activeAction.run();
        }
    }

    /**
     * Leaves a non-empty stored md5 that matches pkgMd5 ignoring case; in every other case,
     * including an empty file, it rewrites the file with pkgMd5. Unlike syncDownloadStatus, case
     * is ignored here.
     */
    public final synchronized void verifyWriteMd5(@NonNull CheckUpdateOtaUpdateData updateData) {
        String pkgMd5 = updateData.getPkgMd5();
        File downloadMd5File = OtaManager.getDownloadMd5File(updateData);
        String md5 = OtaUtil.readMd5(downloadMd5File);
        if(md5.length() > 0 && md5.equalsIgnoreCase(pkgMd5)) {
            L.d(TAG, "verifyWriteMd5() md5 file exist");
            return;
        }
        OtaUtil.writeMd5(downloadMd5File, pkgMd5);
    }

    /**
     * Blocking network and file work, so download() calls it on a worker thread. It never throws:
     * every exception is logged, and a non-200 response leaves no icon file behind.
     */
    public final synchronized void verifyDownloadIcon(@NonNull CheckUpdateOtaUpdateData updateData) {
        try {
            File downloadIconFile = OtaManager.getDownloadIconFile(updateData);
            if (downloadIconFile.exists()) {
                L.d(TAG, "verifyDownloadIcon() icon file exist");
                return;
            }

            long start = System.currentTimeMillis();
            URL url = new URL(updateData.getIcon());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Reading the response code sends the request; on any status other than 200 the
            // connection is closed and no file is created.
            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                return;
            }
            InputStream inputStream = urlConnection.getInputStream();
            try (OutputStream outputStream = new FileOutputStream(downloadIconFile)) {
                // Copies the body in 2048-byte chunks until read() returns -1.
                byte[] buffer = new byte[2048];
                int len;
                while((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                inputStream.close();
            } catch (Exception e) {
                L.e(TAG, e);
                // A partial icon is removed so later exists() checks cannot accept it.
                if (downloadIconFile.exists() && !downloadIconFile.delete()) {
                    L.w(TAG, "verifyDownloadIcon() delete incomplete icon file failed");
                }
            } finally {
                urlConnection.disconnect();
            }
            // Logged even when the copy failed, since the inner catch does not return.
            long cost = System.currentTimeMillis() - start;
            L.d(TAG, "verifyDownloadIcon() url: " + url + " downloadIconFile: " +
                    downloadIconFile.getAbsolutePath() +  " cost: " + cost);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    public void downloadAll(List<CheckUpdateOtaUpdateData> list) {
        // One network check and dialog covers the whole list; each item then runs without asking
        // again.
        verifyShowMobileDialog(() -> {
            for (CheckUpdateOtaUpdateData updateData : list) {
                DownloadFileInfo info = FileDownloader.getDownloadFile(updateData.getPkgPath());
                if (info == null) {
                    String savePath = OtaManager.getDownloadPkgFile(updateData).getAbsolutePath();
                    info = FileDownloader.getDownloadFileBySavePath(savePath);
                }
                // No record starts a new download; a record in status 1, 4 or 5 is only logged;
                // any other status, for example 6, resumes via continueDownload.
                if(info == null) {
                    download(updateData, false);
                } else if (info.getStatus() != 1 &&
                        info.getStatus() != 4 &&
                        info.getStatus() != 5) {
                    continueDownload(updateData, false);
                } else {
                    L.d(TAG, "downloadAllFile() info: " + info);
                }
            }
        });
    }

    /**
     * Public entry point; always goes through the network check and mobile-data dialog.
     */
    public void download(@NonNull CheckUpdateOtaUpdateData updateData) {
        download(updateData, true);
    }

    /**
     * If the package already on disk matches pkgMd5, completion is reported straight away, with no
     * network check, dialog or transfer.
     */
    public final void download(@NonNull CheckUpdateOtaUpdateData updateData, boolean needVerifyMobile) {
        L.d(TAG, "download() downloadListener: " + mDownloadListener + " data: " + updateData +
                " verifyMobileDialog: " + needVerifyMobile);
        String downloadPkgPath = updateData.getPkgPath();
        String pkgMd5 = updateData.getPkgMd5();
        File ota = OtaManager.getOtaDir();
        File downloadFile = OtaManager.getDownloadPkgFile(updateData);
        OtaUtil.verifyFileMd5(downloadFile, pkgMd5, isEqual -> {
            if (isEqual) {
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadComplete(downloadFile.getName());
                }
            } else {
                // A mismatched or partial package is removed so the new transfer does not build on
                // it.
                if (downloadFile.exists()) {
                    if (downloadFile.delete()) {
                        L.d(TAG, "downloadFile delete existFile " + downloadFile.getAbsolutePath());
                    }
                }

                Runnable activeAction = () -> {
                    // Moves to a worker thread because writing the md5 file and fetching the icon
                    // block; both finish before detect so the side files exist by the time
                    // completion checks them.
                    CBThreadPoolExecutor.runOnSubThread(() -> {
                        verifyWriteMd5(updateData);
                        verifyDownloadIcon(updateData);
                        FileDownloader.detect(downloadPkgPath, new OnDetectBigUrlFileListener() {
                            @Override
                            public void onDetectUrlFileExist(String url) {
                                L.d(TAG, "onDetectUrlFileExist() url: " + url);
                                // A URL the library already knows is resumed without a second
                                // dialog, since the user was asked before this point.
                                continueDownload(updateData, false);
                            }

                            @Override
                            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                                L.d(TAG, "onDetectNewDownloadFile() url: " + url);
                                // Saves into the OTA directory under the package file's name, so
                                // the save path matches what other methods look up.
                                FileDownloader.createAndStart(url, ota.getAbsolutePath(), downloadFile.getName(),
                                        new DownloadConfiguration.Builder()
                                                .configRetryDownloadTimes(0)
                                                .build());
                            }

                            @Override
                            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                                L.d(TAG, "onDetectUrlFileFailed() url: " + url + " failReason: " + failReason);
                                if (mDownloadListener != null) {
                                    // Detection failures are reported under the package file name.
                                    mDownloadListener.onDownloadFailed(downloadFile.getName(), failReason.getType(), failReason.getMessage());
                                }
                            }
                        });
                    });
                };

                if (needVerifyMobile) {
                    verifyShowMobileDialog(activeAction);
                } else {
                    activeAction.run();
                }
            }
        });
    }

    /**
     * Checks run in order: no network shows a toast and drops the action; a non-mobile network, an
     * opted-out user, or no listener runs the action at once; otherwise a dialog decides. Without
     * a listener and without a network nothing visible happens.
     */
    public final void verifyShowMobileDialog(@NonNull Runnable continueAction) {
        if (!NetUtils.isOpenNetWork(MainApplication.getInstance())) {
            L.d(TAG, " checkNetwork return");
            if (mDownloadListener != null) {
                // The listener's instanceofLayer() picks the mirror toast over the standard one.
                if(mDownloadListener.instanceofLayer()) {
                    MToast.show(R.string.stander_network_avoid);
                } else {
                    CToast.show(R.string.stander_network_avoid);
                }
            }
            return;
        }

        if (!NetUtils.isMobileNetwork(MainApplication.getInstance())) {
            L.w(TAG, "verifyShowMobileDialog() not mobileNetwork");
            continueAction.run();
            return;
        }

        // Defaults to true, so the dialog shows until the user opts out.
        boolean needShow = SpUtil.getBoolean(MainApplication.getInstance(), KEY_SHOW_MOBILE_DIALOG, true);
        if (!needShow) {
            L.w(TAG, "verifyShowMobileDialog() not needShow");
            continueAction.run();
            return;
        }

        if(mDownloadListener == null) {
            L.e(TAG, "verifyShowMobileDialog() mDownloadListener is null");
            continueAction.run();
            return;
        }

        // Three dialog variants share the same texts and behaviour; if the factory returns null,
        // neither the action nor the cancel callback runs.
        if(Config.isMotoOrEasyRide()) {
            if(mDownloadListener.instanceofLayer()) {
                MirrorCheckedDialog dialog = DialogFactory.createDialog(MirrorCheckedDialog.class);
                if (dialog != null) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.ota_mobile_dialog_title);
                    dialog.setContent(R.string.ota_mobile_dialog_content);
                    dialog.setEnterText(R.string.ota_status_continue);
                    dialog.setCancelText(R.string.easy_conn_dialog_cancel);
                    dialog.setActionListener(new MirrorCheckedDialog.OnActionListener() {
                        @Override
                        public void onEnterClick(boolean isChecked) {
                            // Ticking the checkbox before continuing suppresses all later
                            // mobile-data dialogs.
                            if(isChecked) {
                                SpUtil.put(MainApplication.getInstance(), KEY_SHOW_MOBILE_DIALOG, false);
                            }
                            continueAction.run();
                        }

                        @Override
                        public void onCancelClick(boolean isChecked) {
                            // Cancel only tells the listener; the pending action is dropped.
                            if (mDownloadListener != null) {
                                mDownloadListener.onDownloadCancel();
                            }
                        }
                    });
                    dialog.show();
                }
            } else {
                // Standard dialog for the non-layer case under this configuration.
                StandardCheckedDialog dialog = VirtualDialogFactory.create(StandardCheckedDialog.class);
                if (dialog != null) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(R.string.ota_mobile_dialog_title);
                    dialog.setContent(R.string.ota_mobile_dialog_content);
                    dialog.setEnterText(R.string.ota_status_continue);
                    dialog.setCancelText(R.string.easy_conn_dialog_cancel);
                    dialog.setActionListener(new StandardCheckedDialog.OnActionListener() {
                        @Override
                        public void onEnterClick(boolean isChecked) {
                            if(isChecked) {
                                SpUtil.put(MainApplication.getInstance(), KEY_SHOW_MOBILE_DIALOG, false);
                            }
                            continueAction.run();
                        }

                        @Override
                        public void onCancelClick(boolean isChecked) {
                            if (mDownloadListener != null) {
                                mDownloadListener.onDownloadCancel();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } else {
            // Outside that configuration the mirror dialog is used either way, built by the layer
            // or the phone factory.
            MirrorCheckedDialog dialog;
            if(mDownloadListener.instanceofLayer()) {
                dialog = DialogFactory.createDialog(MirrorCheckedDialog.class);
            } else {
                dialog = DialogFactory.createPhoneDialog(MirrorCheckedDialog.class);
            }
            if (dialog != null) {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.ota_mobile_dialog_title);
                dialog.setContent(R.string.ota_mobile_dialog_content);
                dialog.setEnterText(R.string.ota_status_continue);
                dialog.setCancelText(R.string.easy_conn_dialog_cancel);
                dialog.setActionListener(new MirrorCheckedDialog.OnActionListener() {
                    @Override
                    public void onEnterClick(boolean isChecked) {
                        if(isChecked) {
                            SpUtil.put(MainApplication.getInstance(), KEY_SHOW_MOBILE_DIALOG, false);
                        }
                        continueAction.run();
                    }

                    @Override
                    public void onCancelClick(boolean isChecked) {
                        if (mDownloadListener != null) {
                            mDownloadListener.onDownloadCancel();
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Percent done as a double; the 100d makes the product double, so large byte counts do not
     * overflow long. Example: 150 of 600 bytes gives 25.0; a total of 0 yields NaN or Infinity
     * under double rules.
     */
    public static double getDownloadProgress(@NonNull DownloadFileInfo fileInfo) {
        long total = fileInfo.getFileSizeLong();
        long downloadedSize = fileInfo.getDownloadedSizeLong();
        return (downloadedSize * 100d) / total;
    }

    /**
     * Despite the parameter names, this class passes file names, and passes a URL only when a
     * failure arrives without file info.
     */
    public interface DownLoadListener {

        void onDownloadStart(String url);

        void onDownloadFileDelete(String url);

        void onDownloadProgress(String url, double progress);

        void onDownloadPause(String url);

        void onDownloadComplete(String url);

        void onDownloadFailed(String url, String failReasonType, String reasonMessage);

        void onDownloadCancel();

        void onDownloadWait(String url);

        /**
         * Chooses the mirror toast and dialog factory when true, and the standard or phone
         * variants when false.
         */
        boolean instanceofLayer();
    }

}
