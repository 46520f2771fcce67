/*
 * Implements the car activation callback by validating a per-car license and contacting the
 * license server on background threads when needed. onReceiveCheckCarUuid looks up the license for
 * the car's channel and UUID. If none is stored, it starts a status check that, on success,
 * downloads and saves a new license. If one is stored and matches the car, it starts an online
 * serial-number check instead. Results reach the owner only through the listener's success, fail,
 * save and delete calls, so the listener must be set before the check message arrives. Each
 * runnable re-queues itself while the server address is empty, up to five times.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.CrashReport;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;

public class MCUActivateCallBack implements ICarActivateCallBack {

    public final Context context = MainApplication.getInstance();

    @Nullable
    public OnLicenseListener mOnLicenseListener;

    /**
     * Storage and parsing of the license are left to the owner. getLicenseData must return at
     * least four entries, with entry 3 holding the channel and UUID joined by a dot and entry 0
     * holding the serial number sent to the server. Otherwise the stored license is rejected and
     * deleted.
     */
    public interface OnLicenseListener {
        /**
         * 获取许可证
         * @param fileName 文件名
         */
        @Nullable
        String getLicense(final String fileName);

        /**
         * 解析出许可证所需要的信息
         * @param license 许可证字符串
         * @return 数据
         */
        @NonNull
        String[] getLicenseData(@NonNull String license);

        /**
         * license 有效
         */
        void onLicenseSuccess();

        /**
         * license无效
         */
        void onLicenseFail();

        /**
         * 保存证书
         * @param fileName 文件名
         * @param data 证书数据
         */
        void onSaveLicense(final String fileName, String data);

        /**
         * 删除证书
         * @param fileName 文件名
         */
        void onDeleteLicense(String fileName);
    }

    public void setOnLicenseListener(@Nullable OnLicenseListener onLicenseListener) {
        L.d("MCUActivateCallBack", "setOnLicenseListener: " + onLicenseListener);
        mOnLicenseListener = onLicenseListener;
    }

    @Override
    public void onReceiveCheckSn(String clientSet, String sn) {
    }

    private static boolean isOpenNetwork(Context context) {
        if (NetUtils.isOpenNetWork(context)) {
            return true;
        } else {
            L.e("MCUActivateCallBack","network error");
            return false;
        }
    }

    @Override
    public void onReceiveCheckCarUuid(String channel, String uuid, String macaddr, String client_set) {
        // Without a listener there is nowhere to read the license from or to report a result to,
        // so the check is skipped silently.
        if (mOnLicenseListener == null) {
            return;
        }
        // With no network, the car is reported as licensed immediately, without reading the stored
        // file or asking the server.
        if (!isOpenNetwork(context)) {
            mOnLicenseListener.onLicenseSuccess();
            return;
        }
        // The name is the hardware id plus .txt: for example, channel A and UUID 123 give
        // A.123.txt, the same name DownloadCarUuidLicenseRunnable saves under.
        String fileName = channel + "." + uuid + ".txt";
        String license = mOnLicenseListener.getLicense(fileName);
        // When no license is stored (null or empty), the server is asked whether this car is
        // activated, on a new thread so the request does not run on the caller's thread.
        if (TextUtils.isEmpty(license)) {
            CBThreadPoolExecutor.runOnNewSubThread(new CheckCarUuidRunnable(channel, uuid, macaddr, client_set));
        } else {
            String[] licenseData = mOnLicenseListener.getLicenseData(license);
            // A license with fewer than four fields, a hardware id that does not split into two
            // parts, or one that names another car is reported as failed, and its file name is
            // handed to onDeleteLicense.
            if (licenseData.length < 4) {
                L.e("MCUActivateCallBack","license data error");
                mOnLicenseListener.onLicenseFail();
                mOnLicenseListener.onDeleteLicense(fileName);
                return;
            }
            String hardwareId = licenseData[3];
            // split takes a regular expression, so the dot is escaped; A.123 gives A and 123, and
            // any further dot-separated parts are ignored.
            String[] s = hardwareId.split("\\.");
            if (s.length < 2) {
                L.e("MCUActivateCallBack","license data error");
                mOnLicenseListener.onLicenseFail();
                mOnLicenseListener.onDeleteLicense(fileName);
                return;
            }
            String c = s[0];
            String id = s[1];
            if (TextUtils.equals(c, channel) && TextUtils.equals(id, uuid)) {
                CBThreadPoolExecutor.runOnNewSubThread(new CheckSNRunnable(client_set, licenseData[0], fileName));
            } else {
                L.e("MCUActivateCallBack","license data error");
                mOnLicenseListener.onLicenseFail();
                mOnLicenseListener.onDeleteLicense(fileName);
            }
        }
    }

    @Override
    public void onReceiveRegisterCarUuid(String channel, String uuid, String macaddr, String clientSet, String sn) {
    }

    @Override
    public void onReceiveDownloadCarUuidLicense(String channel, String uuid, String macaddr, String client_set, String version, String sn) {
    }

    /**
     * URL-encodes a query value as UTF-8. UTF-8 is always supported, so the declared exception
     * does not arise in practice, but a null value throws a NullPointerException.
     */
    private static String encode(String uuid) throws UnsupportedEncodingException {
        return URLEncoder.encode(uuid, StandardCharsets.UTF_8.name());
    }

    /**
     * check uuid
     */
    public class CheckCarUuidRunnable implements Runnable {

        /**
         * This attempt budget is shared across re-runs of the same instance. The check compares
         * and then decrements, so runs seeing 5, 4, 3, 2 and 1 pass and the sixth run stops. As a
         * non-static inner class, the runnable reads the enclosing object's context and current
         * listener.
         */
        public int maxWait = 5;
        public final String password;
        public final String uuid;
        public final String channel;
        public final String hardwareId;
        public final String clientSet;

        public CheckCarUuidRunnable(String channel, String uuid, String macaddr, String client_set) {
            this.channel = channel;
            this.uuid = uuid;
            this.hardwareId = channel + "." + uuid;
            // The MAC address is sent to the server as the password parameter.
            this.password = macaddr;
            this.clientSet = client_set;
        }

        @Override
        public void run() {
            try {
                // The network is checked again on each run, so losing it between retries ends the
                // runnable without any listener call.
                if (!isOpenNetwork(context)) {
                    return;
                }
                if (maxWait-- <= 0) {
                    return;
                }
                // While the server address is empty, the same instance is scheduled again with a
                // delay of 1000, keeping its decremented counter.
                if (TextUtils.isEmpty(SAELicenseHelper.SAE_WEBSITE())) {
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this, 1000);
                    return;
                }
                // Every value is URL-encoded, so characters such as & or = inside an id cannot
                // split the query.
                String getCertStr = SAELicenseHelper.getHttpResponseDirectly("cmd=checkstatus" + "&hardware_id=" + encode(hardwareId) + "&password=" + encode(password) + "&client_set=" + encode(clientSet));
                if (!TextUtils.isEmpty(getCertStr)) {
                    L.e("MCUActivateCallBack", "checkstatus resp:" + getCertStr);
                    SAELicenseHelper.CertInfo certInfo = SAELicenseHelper.getCertInfo(getCertStr);
                    // Only status 1 counts as activated and moves on to the download, with an
                    // empty version and serial number. Any other status fails. An empty response,
                    // or a missing result or status, ends without a listener call.
                    if (certInfo != null && certInfo.status != null) {
                        if (certInfo.status.equals("1")) {
                            CBThreadPoolExecutor.runOnNewSubThread(new DownloadCarUuidLicenseRunnable(channel, uuid, password, clientSet, "", ""));
                        } else {
                            if(mOnLicenseListener != null) mOnLicenseListener.onLicenseFail();
                        }
                    }
                }
            } catch (Throwable e) {
                L.e("MCUActivateCallBack", e);
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * check sn
     */
    public class CheckSNRunnable implements Runnable {

        public int maxWait = 5;
        public final String sn;
        public final String fileName;
        public final String clientSet;

        public CheckSNRunnable(String client_set, String sn, String fileName) {
            this.clientSet = client_set;
            this.sn = sn;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            try {
                if (!isOpenNetwork(context)) {
                    // When offline at run time, only an analytics event is recorded and the
                    // listener is not told.
                    MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "CHECK_SN--100");
                    return;
                }
                if (maxWait-- <= 0) {
                    return;
                }
                if (TextUtils.isEmpty(SAELicenseHelper.SAE_WEBSITE())) {
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this, 1000);
                    return;
                }
                // The online check sends the client set, the serial number, the phone's IMEI and
                // the device model, each URL-encoded.
                String getCertStr = SAELicenseHelper.getHttpResponseDirectly("cmd=onlinecheck&client_set=" + encode(clientSet) + "&sn=" + encode(sn) + "&conn_phone_imei=" + encode(AppUtil.getImei(context)) + "&conn_phone_model=" + encode(Build.MODEL));
                if (!TextUtils.isEmpty(getCertStr)) {
                    L.e("MCUActivateCallBack", "onlinecheck resp:" + getCertStr);
                    SAELicenseHelper.CertInfo certInfo = SAELicenseHelper.getCertInfo(getCertStr);
                    if (certInfo != null) {
                        if (certInfo.status != null) {
                            // The raw status is recorded in analytics before it is acted on; for
                            // example, status 1 is logged as CHECK_SN-1.
                            MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "CHECK_SN-" + certInfo.status);
                            if (certInfo.status.equals("1")) {
                                L.d("MCUActivateCallBack", "check sn success");
                                if(mOnLicenseListener != null) mOnLicenseListener.onLicenseSuccess();
                            } else {
                                if (mOnLicenseListener != null) {
                                    mOnLicenseListener.onLicenseFail();
                                    mOnLicenseListener.onDeleteLicense(fileName);
                                }
                            }
                        }
                    } else {
                        L.e("MCUActivateCallBack", "certInfo.status is null");
                    }
                } else {
                    L.e("MCUActivateCallBack", "certInfo is null");
                }
            } catch (Throwable e) {
                L.e("MCUActivateCallBack", e);
                CrashReport.postCatchedException(e);
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "CHECK_SN-" + e.getMessage());
            }
        }
    }

    /**
     * download uuid license
     */
    public class DownloadCarUuidLicenseRunnable implements Runnable {

        public int maxWait = 5;
        public final String clientSet;
        public final String password;
        public final String hardwareId;
        public final String versionName;
        public final String sn;

        public DownloadCarUuidLicenseRunnable(final String channel, final String uuid, final String macaddr, final String client_set, final String version, final String sn) {
            this.hardwareId = channel + "." + uuid;
            this.password = macaddr;
            this.clientSet = client_set;
            this.versionName = version;
            this.sn = sn;
        }

        @Override
        public void run() {
            try {
                if (!isOpenNetwork(context)) {
                    MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "DOWNLOAD--100");
                    return;
                }
                if (maxWait-- <= 0) {
                    return;
                }
                if (TextUtils.isEmpty(SAELicenseHelper.SAE_WEBSITE())) {
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this, 1000);
                    return;
                }
                String pwd = encode(password);
                String client = encode(clientSet);
                // Hyphens are stripped from the serial number and it is uppercased before
                // encoding, so ab-12-cd is sent as AB12CD; sn must therefore not be null. The flow
                // from CheckCarUuidRunnable passes an empty serial number and version.
                String getCertStr = SAELicenseHelper.getHttpResponseDirectly("cmd=downloadcert" + "&hardware_id=" + encode(hardwareId) + "&password=" + pwd + "&client_set=" + client + "&version=" + encode(versionName) + "&sn=" + encode(sn.replace("-", "").toUpperCase()));
                if (!TextUtils.isEmpty(getCertStr)) {
                    L.e("MCUActivateCallBack", "downloadcert resp:" + getCertStr);
                    SAELicenseHelper.CertInfo certInfo = SAELicenseHelper.getCertInfo(getCertStr);
                    if (certInfo != null) {
                        if (certInfo.status != null) {
                            MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "DOWNLOAD-" + certInfo.status);
                            if (certInfo.status.equals("1")) {
                                if(mOnLicenseListener != null){
                                    // Saved as hardwareId.txt, which is the same channel.uuid.txt
                                    // name that onReceiveCheckCarUuid asks getLicense for.
                                    mOnLicenseListener.onSaveLicense(hardwareId + ".txt", certInfo.Data);
                                    mOnLicenseListener.onLicenseSuccess();
                                }
                            } else {
                                // A refused download reports failure but, unlike a failed serial
                                // check, does not call onDeleteLicense.
                                L.e("MCUActivateCallBack", "downloadcert error");
                                if(mOnLicenseListener != null){
                                    mOnLicenseListener.onLicenseFail();
                                }
                            }
                        }
                    } else {
                        L.e("MCUActivateCallBack", "certInfo.status is null");
                    }
                } else {
                    L.e("MCUActivateCallBack", "certInfo is null");
                }
            } catch (Throwable e) {
                L.e("MCUActivateCallBack", e);
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "DOWNLOAD-" + e.getMessage());
                CrashReport.postCatchedException(e);
            }
        }
    }
}
