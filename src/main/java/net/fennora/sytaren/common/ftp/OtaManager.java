package net.fennora.sytaren.common.ftp;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.model.CheckUpdateOtaUpdateData;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.utils.JsonPostHttp;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * OTA packages of the head unit: asks the app server which packages the connected car (its channel
 * and HUID) can take,
 * keeps that answer, splits it into packages already downloaded and still remote, and sends
 * downloaded ones to the car (OTATransferPresenter, ECP_P2C_OTA_DATA).
 * A package is stored in getOtaDir() as its download name, "sid.vc.bin", beside its ".md5" and
 * ".icon" files.
 */
public class OtaManager {
    public static final String TAG = "OtaManager";
    public static final int TRANSFER_CHUNK_SIZE = 32 * 1024;
    public static final long TRANSFER_INTERVAL_MILLIS = 20;

    public interface OtaRequestCallback {
        void onResult(@Nullable List<CheckUpdateOtaUpdateData> fullList, @Nullable List<CheckUpdateOtaUpdateData> patchList);
    }

    public interface OtaUpdateCallback {
        void onOtaUpdate(@Nullable List<CheckUpdateOtaUpdateData> localDataList, @Nullable List<CheckUpdateOtaUpdateData> remoteDataList);
    }

    /** The server's answer: complete packages and patches for the car's current versions. */
    public static class OtaCheckResponse {
        public List<CheckUpdateOtaUpdateData> full_list;
        public List<CheckUpdateOtaUpdateData> patch_list;
    }

    private static volatile OtaManager sInstance;
    private final List<CheckUpdateOtaUpdateData> remoteCache = new CopyOnWriteArrayList<>();
    private final List<OtaUpdateCallback> updateCallbacks = new CopyOnWriteArrayList<>();
    @Nullable
    private OTATransferPresenter transferPresenter;

    public static OtaManager get() {
        if (sInstance == null) {
            synchronized (OtaManager.class) {
                if (sInstance == null) {
                    sInstance = new OtaManager();
                }
            }
        }
        return sInstance;
    }

    public static File getOtaDir() {
        return FileStorageManager.getOtaDir();
    }

    public static File getDownloadPkgFile(@NonNull CheckUpdateOtaUpdateData data) {
        return new File(getOtaDir(), data.getDownloadPkgName());
    }

    public static File getDownloadMd5File(@NonNull CheckUpdateOtaUpdateData data) {
        return new File(getOtaDir(), data.getDownloadPkgName() + ".md5");
    }

    public static File getDownloadIconFile(@NonNull CheckUpdateOtaUpdateData data) {
        return new File(getOtaDir(), data.getDownloadPkgName() + ".icon");
    }

    /** The downloaded package for "sid.vc", or null when none is stored. */
    @Nullable
    public static String getFullName(String key) {
        String[] names = getOtaDir().list();
        if (names == null || TextUtils.isEmpty(key)) {
            return null;
        }
        for (String name : names) {
            if (name.startsWith(key + ".") && !name.endsWith(".md5") && !name.endsWith(".icon")) {
                return name;
            }
        }
        return null;
    }

    public void registerOtaUpdateCallback(OtaUpdateCallback callback) {
        if (callback != null && !updateCallbacks.contains(callback)) {
            updateCallbacks.add(callback);
        }
    }

    public void unRegisterOtaUpdateCallback(OtaUpdateCallback callback) {
        updateCallbacks.remove(callback);
    }

    /**
     * Asks the server for the car's updates; the answer comes on the main thread, null lists on
     * failure. Registered OtaUpdateCallbacks hear of it too.
     */
    public void requestOtaUpdate(@NonNull OtaRequestCallback callback) {
        JsonPostHttp<OtaCheckResponse> http = new JsonPostHttp<>("ota-check", OtaCheckResponse.class);
        JSONObject body = new JSONObject();
        try {
            body.put("huid", SpUtil.getCarHuid(MainApplication.getInstance()));
            body.put("channel", ChannelUtil.getLinkChannel(MainApplication.getInstance()));
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        http.setBody(body);
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<OtaCheckResponse>() {
            @Override
            public void onSuccess(OtaCheckResponse response, String body) {
                List<CheckUpdateOtaUpdateData> full = response == null ? null : response.full_list;
                List<CheckUpdateOtaUpdateData> patch = response == null ? null : response.patch_list;
                remoteCache.clear();
                if (full != null) {
                    remoteCache.addAll(full);
                }
                if (patch != null) {
                    remoteCache.addAll(patch);
                }
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    callback.onResult(full, patch);
                    notifyOtaUpdate();
                });
            }

            @Override
            public void onFailure(Throwable error, String body) {
                L.e(TAG, "requestOtaUpdate failed: " + body);
                CBThreadPoolExecutor.runOnMainThread(() -> callback.onResult(null, null));
            }
        });
        http.post();
    }

    private void notifyOtaUpdate() {
        List<CheckUpdateOtaUpdateData> local = getLocalDownloadedCacheDataList();
        List<CheckUpdateOtaUpdateData> remote = getRemoteUpdateCacheDataList();
        for (OtaUpdateCallback callback : updateCallbacks) {
            callback.onOtaUpdate(local, remote);
        }
    }

    /** Packages of the last answer whose file is stored with the MD5 the server gave. */
    public List<CheckUpdateOtaUpdateData> getLocalDownloadedCacheDataList() {
        List<CheckUpdateOtaUpdateData> list = new ArrayList<>();
        for (CheckUpdateOtaUpdateData data : remoteCache) {
            if (isDownloaded(data)) {
                data.setStatus(5);
                list.add(data);
            }
        }
        return list;
    }

    /** Packages of the last answer that still have to be downloaded. */
    public List<CheckUpdateOtaUpdateData> getRemoteUpdateCacheDataList() {
        List<CheckUpdateOtaUpdateData> list = new ArrayList<>();
        for (CheckUpdateOtaUpdateData data : remoteCache) {
            if (!isDownloaded(data)) {
                if (data.getStatus() == 0) {
                    data.setStatus(1);
                }
                list.add(data);
            }
        }
        return list;
    }

    private static boolean isDownloaded(CheckUpdateOtaUpdateData data) {
        return getDownloadPkgFile(data).exists()
                && TextUtils.equals(OtaUtil.readMd5(getDownloadMd5File(data)), data.getPkgMd5());
    }

    @Nullable
    public CheckUpdateOtaUpdateData getOtaUpdateDataByFileName(String fileName) {
        for (CheckUpdateOtaUpdateData data : remoteCache) {
            if (TextUtils.equals(data.getDownloadPkgName(), fileName)) {
                return data;
            }
        }
        return null;
    }

    /** A finished download is offered to the connected car at once. */
    public void executeDownloadCompleteAction(Context context, @NonNull CheckUpdateOtaUpdateData data) {
        data.setStatus(5);
        if (!PXCService.getInstance(context).getPXCForCar().isConnecting()) {
            return;
        }
        MirrorOtaDownloadCompeteDialog dialog = DialogFactory.createDialog(MirrorOtaDownloadCompeteDialog.class);
        if (dialog != null) {
            dialog.show();
            dialog.addDownloadCompleteData(data);
            dialog.setActionListener(this::transfer);
        }
    }

    public void showMirrorTransferDialog(Context context, List<CheckUpdateOtaUpdateData> list) {
        MirrorOtaTransferDialog dialog = DialogFactory.createDialog(MirrorOtaTransferDialog.class);
        if (dialog != null) {
            dialog.show();
            dialog.setTitle(R.string.ota_transfer_title);
            dialog.setTransferDataList(list);
            dialog.setActionListener(new MirrorOtaTransferDialog.OnActionListener() {
                @Override
                public void onEnterClick(List<CheckUpdateOtaUpdateData> items) {
                    transfer(items);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    public void showMirrorHasRemoteUpdateDialog(Runnable openOta) {
        MirrorStandardDialog dialog = DialogFactory.createDialog(MirrorStandardDialog.class);
        if (dialog != null) {
            dialog.setContent(R.string.ota_has_remote_update);
            dialog.setActionListener(new StandardDialog.OnActionListener() {
                @Override
                public void onEnterClick() {
                    openOta.run();
                }
            });
            dialog.show();
        }
    }

    public void showPhoneOtaTransferFinishDialog(Runnable onClose) {
        MirrorStandardDialog dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
        if (dialog != null) {
            dialog.setContent(R.string.ota_transfer_finish);
            dialog.setActionListener(new StandardDialog.OnActionListener() {
                @Override
                public void onEnterClick() {
                    onClose.run();
                }
            });
            dialog.show();
        }
    }

    /** Streams the packages to the car; a transfer still running is stopped first. */
    public synchronized void transfer(List<CheckUpdateOtaUpdateData> items) {
        List<JSONObject> list = new ArrayList<>();
        for (CheckUpdateOtaUpdateData data : items) {
            // "sid.vc.bin": the car names a package by its sid and version code
            String[] parts = data.getDownloadPkgName().split("\\.");
            if (parts.length < 2) {
                continue;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("sid", parts[0]);
                object.put("vc", Integer.parseInt(parts[1]));
                list.add(object);
            } catch (JSONException | NumberFormatException e) {
                L.e(TAG, e);
            }
        }
        if (transferPresenter != null && transferPresenter.isRunning()) {
            transferPresenter.release();
        }
        transferPresenter = new OTATransferPresenter(list, TRANSFER_CHUNK_SIZE, TRANSFER_INTERVAL_MILLIS);
        transferPresenter.start();
    }
}
