package net.fennora.sytaren.activate.sdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.SAELicenseHelper;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;

/**
 * Checks a licence with the activation server (form POST, answered with &lt;state&gt; and
 * &lt;data&gt;). Only state 1 is a licence; everything else is reported as a failure.
 */
public class LicenseManager {
    public static final String TAG = "LicenseManager";
    public static LicenseManager sInstance;

    @NonNull
    public static synchronized LicenseManager getInstance() {
        if (sInstance == null) {
            sInstance = new LicenseManager();
        }
        return sInstance;
    }

    /**
     * Blocks on the request; call it from a worker thread.
     */
    public void checkLicense(@NonNull LicenseRequestData data, @NonNull LicenseCallback callback) {
        String resp = "";
        try {
            String body = "cmd=checklicense&type=" + data.getType()
                    + "&channel=" + encode(data.getChannel())
                    + "&uuid=" + encode(data.getUuid())
                    + "&imei=" + encode(data.getImei())
                    + "&phone_model=" + encode(data.getPhoneModel());
            if (!TextUtils.isEmpty(data.getUrl())) {
                resp = SAELicenseHelper.getHttpResponseDirectly(data.getUrl(), body);
            }
        } catch (UnsupportedEncodingException e) {
            L.e(TAG, e);
        }
        SAELicenseHelper.CertInfo info = SAELicenseHelper.getCertInfo(resp);
        if (info == null || info.status == null) {
            L.e(TAG, "no licence answer from " + data.getUrl());
            callback.onLicenseFailed(NetUtils.isOpenNetWork(MainApplication.getInstance()));
        } else if ("1".equals(info.status)) {
            callback.onLicenseSuccess();
        } else {
            callback.onLicenseFailed(info.status, info.Data, data.getChannel(), data.getUuid());
        }
    }

    @NonNull
    public static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    }
}
