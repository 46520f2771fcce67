/*
 * Handles license requests from the connected car. Each onReceive handler either forwards the
 * request to an outer callback on the main thread or, when none is set, starts one of four
 * Runnables on a new worker thread. Each Runnable waits for a network and, when no SAE website is
 * configured, for an auto-test connection with license testing enabled. It then sends a
 * URL-encoded query through SAELicenseHelper, parses the reply into CertInfo, and queues a result
 * command for the car through its PXCForCar. mPXCForCar must be set before a request arrives
 * without an outer callback, because each Runnable is given it at construction.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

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
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CHECK_CAR_UUID_RESULT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CHECK_SN_RESULT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_DOWNLOAD_CAR_UUID_LICENSE_RESULT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_REGISTER_CAR_UUID_RESULT;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;

public class CarActivateCallBack implements ICarActivateCallBack {

    /**
     * When non-null, every incoming request is delegated here instead of being processed by the
     * built-in Runnables.
     */
    @Nullable
    public ICarActivateCallBack mOuterCallback;
    /**
     * Channel to the car; each Runnable captures the value present when its handler runs and sends
     * its result through it.
     */
    public PXCForCar mPXCForCar;

    public void setPxcForCar(PXCForCar pxcForCar) {
        this.mPXCForCar = pxcForCar;
    }

    public void setOuterActivateCallback(@Nullable ICarActivateCallBack callBack) {
        L.ps(CarActivateCallBack.class.getSimpleName(), "setOuterActivateCallback");
        this.mOuterCallback = callBack;
    }

    /**
     * Asks the license service for the status of a hardware id and sends a check result to the
     * car. It records no analytics event, and it sends nothing when the reply is empty, cannot be
     * parsed or has no status.
     */
    public static class CheckCarUuidRunnable implements Runnable {
        public final String hardwareId;
        public final String password;
        public final String clientSet;

        public final Context context;

        /**
         * Attempt budget kept in the instance and shared across reschedules, because the same
         * instance is re-posted. Starting at 5, the gate passes five times, leaving 4, 3, 2, 1 and
         * then 0; a sixth run finds 0 and skips the request. Because the network test comes first
         * in the condition, a closed network ends the run without spending an attempt and without
         * a retry.
         */
        public int maxWait = 5;
        public final PXCForCar mPxcForCar;

        public CheckCarUuidRunnable(PXCForCar pxcForCar, String channel, String id, String password, String clientSet) {
            context = MainApplication.getInstance();
            this.mPxcForCar = pxcForCar;
            // Joins channel and id with a dot; for example, channel X and id 42 give X.42.
            hardwareId = channel + "." + id;
            this.password = password;
            this.clientSet = clientSet;
        }

        @Override
        public void run() {
            try {
                if (CarActivateCallBack.isOpenNetwork(context) && maxWait-- > 0) {
                    // With no SAE website configured, requests proceed only while the auto-test
                    // link is connecting and license testing is enabled; otherwise the same
                    // instance is re-posted after 1000 ms.
                    if (TextUtils.isEmpty(SAELicenseHelper.SAE_WEBSITE())) {
                        PXCService service = PXCService.getInstance(context);
                        PXCForAutoTest test = service.getPXCForAutoTest();
                        if (!test.isConnecting()
                                || !test.isEnableSaeLicenseTest()) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this, 1000);
                            return;
                        }
                    }
                    // Each value is URL-encoded so characters such as & or = inside a value cannot
                    // break the query.
                    String cmd = String.format("cmd=checkstatus&hardware_id=%s&password=%s&client_set=%s", encode(hardwareId), encode(password), encode(clientSet));
                    String respData = SAELicenseHelper.getHttpResponseDirectly(cmd);
                    if (!TextUtils.isEmpty(respData)) {
                        L.e(CarActivateCallBack.class.getSimpleName(), "checkstatus resp:" + respData);
                        SAELicenseHelper.CertInfo certInfo = SAELicenseHelper.getCertInfo(respData);
                        if (certInfo != null) {
                            ECP_P2C_CHECK_CAR_UUID_RESULT result = new ECP_P2C_CHECK_CAR_UUID_RESULT(context);
                            result.setHardwareId(hardwareId);
                            result.setInfo(certInfo.setInfo);
                            // A null status sends nothing, even though info was already copied
                            // into the result.
                            if (certInfo.status != null) {
                                switch (certInfo.status) {
                                    case "1": {
                                        result.setOK(true);
                                        result.setErrCode(0);
                                        result.setErrMessage("");
                                        mPxcForCar.addSendCmdIfConnected(result);
                                        return;
                                    }
                                    default:
                                        //// other status error code follow SAE
                                        result.setOK(false);
                                        // Any status other than "1" is parsed as the error code. A
                                        // non-numeric status throws NumberFormatException, which
                                        // the catch below logs and reports, so no result reaches
                                        // the car.
                                        result.setErrCode(Integer.parseInt(certInfo.status));
                                        result.setErrMessage(certInfo.Data);
                                        mPxcForCar.addSendCmdIfConnected(result);
                                        return;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                L.e(CarActivateCallBack.class.getSimpleName(), t);
                CrashReport.postCatchedException(t);
            }
        }
    }

    /**
     * Registers a hardware id with the license service. Once that reply parses, it also requests
     * the total license count for this phone and channel, which shapes the result message.
     * Failures are reported both to the car and to mPxcCallback. A run that falls through without
     * a usable reply records the REGISTER--100 event, and an exception records REGISTER- followed
     * by its message.
     */
    public static class RegisterCarUuidRunnable implements Runnable {
        public final String hardwareId;
        public final String password;
        public final String clientSet;
        public final String versionName;
        public final String channel;

        public final Context context;

        public int maxWait = 5;
        public final PXCForCar mPxcForCar;

        public RegisterCarUuidRunnable(PXCForCar pxcForCar, String channel, String id, String password, String clientSet, String versionName) {
            context = MainApplication.getInstance();
            this.mPxcForCar = pxcForCar;
            hardwareId = channel + "." + id;
            this.password = password;
            this.clientSet = clientSet;
            this.versionName = versionName;
            this.channel = channel;
        }

        @Override
        public void run() {
            try {
                if (CarActivateCallBack.isOpenNetwork(context) && maxWait-- > 0) {
                    if (TextUtils.isEmpty(SAELicenseHelper.SAE_WEBSITE())) {
                        PXCService service = PXCService.getInstance(context);
                        PXCForAutoTest test = service.getPXCForAutoTest();
                        if (!test.isConnecting()
                                || !test.isEnableSaeLicenseTest()) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this, 1000);
                            return;
                        }
                    }
                    // These locals shadow the fields: the encoded hardwareId goes into the query,
                    // while the result below uses the raw this.hardwareId.
                    String hardwareId = encode(this.hardwareId);
                    String enPassword = encode(this.password);
                    String enClientSet = encode(this.clientSet);
                    String versionStr = encode(this.versionName);
                    // The phone IMEI is sent as reg_phone_imei and reused in the count query.
                    String imei = encode(AppUtil.getImei(context));
                    String cmd = String.format("cmd=reg&hardware_id=%s&password=%s&client_set=%s&version=%s&reg_phone_imei=%s", hardwareId, enPassword, enClientSet, versionStr, imei);
                    String respData = SAELicenseHelper.getHttpResponseDirectly(cmd);
                    if (!TextUtils.isEmpty(respData)) {
                        L.e(CarActivateCallBack.class.getSimpleName(), "reg resp:" + respData);
                        SAELicenseHelper.CertInfo certInfo = SAELicenseHelper.getCertInfo(respData);
                        if (certInfo != null) {
                            // The count query is made whenever the registration reply parses,
                            // whatever its status; countInfo is null-checked before each use.
                            cmd = String.format("cmd=getalllicensecount&reg_phone_imei=%s&model_id=%s", imei, encode(channel));
                            String countResponse = SAELicenseHelper.getHttpResponseDirectly(cmd);
                            L.e(CarActivateCallBack.class.getSimpleName(), "getalllicensecount resp:" + countResponse);
                            SAELicenseHelper.CertInfo countInfo = SAELicenseHelper.getCertInfo(countResponse);
                            ECP_P2C_REGISTER_CAR_UUID_RESULT result = new ECP_P2C_REGISTER_CAR_UUID_RESULT(context);
                            result.setHardwareId(this.hardwareId);
                            if (certInfo.status != null) {
                                // The event carries the raw status, for example REGISTER-1 on
                                // success.
                                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "REGISTER-" + certInfo.status);
                                switch (certInfo.status) {
                                    case "1": {
                                        result.setOK(true);
                                        result.setErrCode(0);
                                        result.setInfo(certInfo.setInfo);
                                        // On success the count reply only shapes the message. With
                                        // status 1 and Data a:7, splitting on colons gives two
                                        // parts, so the message is 7. Any other number of parts,
                                        // or a status other than 1, gives the status, a space and
                                        // Data. A null countInfo or null Data leaves the message
                                        // unset.
                                        if (countInfo != null) {
                                            if ("1".equalsIgnoreCase(countInfo.status)) {
                                                if (countInfo.Data != null) {
                                                    String[] valArr = countInfo.Data.split(":");
                                                    if (valArr.length == 2) {
                                                        result.setErrMessage(valArr[1]);
                                                    } else {
                                                        result.setErrMessage(countInfo.status + " " + countInfo.Data);
                                                    }
                                                }
                                            } else {
                                                result.setErrMessage(countInfo.status + " " + countInfo.Data);
                                            }
                                        }
                                        // The license text is the Data of the registration reply,
                                        // not of the count reply.
                                        result.setLicense(certInfo.Data);
                                        mPxcForCar.addSendCmdIfConnected(result);
                                        return;
                                    }
                                    default:
                                        //// other status error code follow SAE
                                        result.setOK(false);
                                        result.setErrCode(Integer.parseInt(certInfo.status));
                                        // When the count reply parsed, its status and Data are
                                        // appended to the failure message on new lines.
                                        String errMessage = certInfo.Data;
                                        if (countInfo != null) {
                                            errMessage += ("\n" +
                                                    "status:" + countInfo.status + "\n" + countInfo.Data);
                                        }
                                        result.setErrMessage(errMessage);
                                        mPxcForCar.addSendCmdIfConnected(result);
                                        // Failures are also passed to mPxcCallback as the raw
                                        // status string.
                                        mPxcForCar.mPxcCallback.onActivateResultCode(certInfo.status);
                                        return;
                                }
                            } else {
                                L.e(CarActivateCallBack.class.getSimpleName(), "certInfo.status is null");
                            }
                        } else {
                            L.e(CarActivateCallBack.class.getSimpleName(), "certInfo is null");
                        }
                    }
                }
                // Reached only when the gate refused the run or the reply was empty, could not be
                // parsed or had no status; rescheduled runs return earlier and record nothing.
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "REGISTER--100");
            } catch (Throwable t) {
                L.e(CarActivateCallBack.class.getSimpleName(), t);
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "REGISTER-" + t.getMessage());
                CrashReport.postCatchedException(t);
            }
        }
    }

    /**
     * Downloads the license certificate for a hardware id and serial number. It follows the
     * registration flow: a DOWNLOAD- event with the status, the license taken from the reply Data
     * on success, and an mPxcCallback notification on failure.
     */
    public static class DownloadCarUuidLicenseRunnable implements Runnable {
        public final String hardwareId;
        public final String password;
        public final String clientSet;
        public final String versionName;
        public final String sn;

        public final Context context;

        public int maxWait = 5;
        public final PXCForCar mPxcForCar;

        public DownloadCarUuidLicenseRunnable(PXCForCar pxcForCar, String channel, String id, String password, String clientSet,
                                              String versionName, String sn) {
            context = MainApplication.getInstance();
            this.mPxcForCar = pxcForCar;
            this.hardwareId = channel + "." + id;
            this.password = password;
            this.clientSet = clientSet;
            this.versionName = versionName;
            this.sn = sn;
        }

        @Override
        public void run() {
            try {
                if (CarActivateCallBack.isOpenNetwork(context) && maxWait-- > 0) {
                    if (TextUtils.isEmpty(SAELicenseHelper.SAE_WEBSITE())) {
                        PXCService service = PXCService.getInstance(context);
                        PXCForAutoTest test = service.getPXCForAutoTest();
                        if (!test.isConnecting()
                                || !test.isEnableSaeLicenseTest()) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this, 1000);
                            return;
                        }
                    }
                    String hardwareId = encode(this.hardwareId);
                    String enPassword = encode(this.password);
                    String enClientSet = encode(this.clientSet);
                    String versionStr = encode(this.versionName);
                    // The serial is normalized before encoding by removing dashes and uppercasing,
                    // so ab-12-cd is sent as AB12CD.
                    String useSn = this.sn.replace("-", "");
                    useSn = useSn.toUpperCase();
                    String sn = encode(useSn);

                    String cmd = String.format("cmd=downloadcert&hardware_id=%s&password=%s&client_set=%s&version=%s&sn=%s", hardwareId, enPassword, enClientSet, versionStr, sn);
                    String respData = SAELicenseHelper.getHttpResponseDirectly(cmd);
                    if (!TextUtils.isEmpty(respData)) {
                        L.e(CarActivateCallBack.class.getSimpleName(), "downloadcert resp:" + respData);
                        SAELicenseHelper.CertInfo certInfo = SAELicenseHelper.getCertInfo(respData);
                        if (certInfo != null) {
                            ECP_P2C_DOWNLOAD_CAR_UUID_LICENSE_RESULT result = new ECP_P2C_DOWNLOAD_CAR_UUID_LICENSE_RESULT(context);
                            result.setHardwareId(this.hardwareId);
                            if (certInfo.status != null) {
                                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "DOWNLOAD-" + certInfo.status);
                                // Info is copied for both success and failure.
                                result.setInfo(certInfo.setInfo);
                                switch (certInfo.status) {
                                    case "1": {
                                        result.setOK(true);
                                        result.setErrCode(0);
                                        result.setErrMessage("");
                                        result.setLicense(certInfo.Data);
                                        mPxcForCar.addSendCmdIfConnected(result);
                                        return;
                                    }
                                    default:
                                        //// other status error code follow SAE
                                        result.setOK(false);
                                        result.setErrCode(Integer.parseInt(certInfo.status));
                                        result.setErrMessage(certInfo.Data);
                                        mPxcForCar.addSendCmdIfConnected(result);
                                        mPxcForCar.mPxcCallback.onActivateResultCode(certInfo.status);
                                        return;
                                }
                            }
                        } else {
                            L.e(CarActivateCallBack.class.getSimpleName(), "certInfo.status is null");
                        }
                    } else {
                        L.e(CarActivateCallBack.class.getSimpleName(), "certInfo is null");
                    }
                }
                // Recorded when the run falls through without sending a result, which includes a
                // reply with a null status.
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "DOWNLOAD--100");
            } catch (Throwable t) {
                L.e(CarActivateCallBack.class.getSimpleName(), t);
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "DOWNLOAD-" + t.getMessage());
                CrashReport.postCatchedException(t);
            }
        }
    }

    /**
     * Runs an online check of a serial number. Every run that is not rescheduled sends a result to
     * the car. A parsed status gives OK for "1" and otherwise the status as the error code. Every
     * other path sends OK with error code -100, or with -101 and the exception message when
     * something throws, so a non-numeric status ends as -101.
     */
    public static class CheckSNRunnable implements Runnable {
        public final String clientSet;
        public final String sn;

        public final Context context;

        public int maxWait = 5;
        public final PXCForCar mPxcForCar;

        public CheckSNRunnable(PXCForCar pxcForCar, String clientSet, String sn) {
            context = MainApplication.getInstance();
            this.mPxcForCar = pxcForCar;
            this.clientSet = clientSet;
            this.sn = sn;
        }

        @Override
        public void run() {
            try {
                if (CarActivateCallBack.isOpenNetwork(context) && maxWait-- > 0) {
                    if (TextUtils.isEmpty(SAELicenseHelper.SAE_WEBSITE())) {
                        PXCService service = PXCService.getInstance(context);
                        PXCForAutoTest test = service.getPXCForAutoTest();
                        if (!test.isConnecting()
                                || !test.isEnableSaeLicenseTest()) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this, 1000);
                            return;
                        }
                    }
                    // The hardware id comes from the client info the car reported, not from the
                    // request; when that info is null, an empty id is sent.
                    ECP_C2P_CLIENT_INFO info = mPxcForCar.getClientInfo();
                    String hardwareId = info != null ? encode(info.getChannel() + "." + info.getHUID()) : "";
                    String enClientSet = encode(this.clientSet);
                    String enSN = encode(this.sn);
                    String enPhoneImei = encode(AppUtil.getImei(context));
                    // The phone model from Build.MODEL is URL-encoded like the other fields.
                    String enPhoneModel = encode(Build.MODEL);

                    String cmd = String.format(
                            "cmd=onlinecheck&hardware_id=%s&client_set=%s&sn=%s&conn_phone_imei=%s&conn_phone_model=%s",
                            hardwareId, enClientSet, enSN, enPhoneImei, enPhoneModel);
                    String respData = SAELicenseHelper.getHttpResponseDirectly(cmd);
                    if (!TextUtils.isEmpty(respData)) {
                        L.e(CarActivateCallBack.class.getSimpleName(), "onlinecheck resp:" + respData);
                        SAELicenseHelper.CertInfo certInfo = SAELicenseHelper.getCertInfo(respData);
                        if (certInfo != null) {
                            ECP_P2C_CHECK_SN_RESULT result = new ECP_P2C_CHECK_SN_RESULT(context);
                            result.setSN(this.sn);
                            if(certInfo.status != null) {
                                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "CHECK_SN-" + certInfo.status);
                                result.setInfo(certInfo.setInfo);
                                switch (certInfo.status) {
                                    case "1": {
                                        result.setOK(true);
                                        result.setErrCode(0);
                                        result.setErrMessage("");
                                        mPxcForCar.addSendCmdIfConnected(result);
                                        return;
                                    }
                                    default:
                                        //// other status error code follow SAE
                                        result.setOK(false);
                                        result.setErrCode(Integer.parseInt(certInfo.status));
                                        result.setErrMessage(certInfo.Data);
                                        mPxcForCar.addSendCmdIfConnected(result);
                                        return;
                                }
                            }
                        } else {
                            L.e(CarActivateCallBack.class.getSimpleName(), "certInfo.status is null");
                        }
                    } else {
                        L.e(CarActivateCallBack.class.getSimpleName(), "certInfo is null");
                    }

                }
                // No usable answer: still report OK, with error code -100
                ECP_P2C_CHECK_SN_RESULT result = new ECP_P2C_CHECK_SN_RESULT(context);
                result.setOK(true);
                result.setSN(this.sn);
                result.setErrCode(Integer.parseInt("-100"));
                result.setErrMessage("Network Not Available");
                mPxcForCar.addSendCmdIfConnected(result);
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "CHECK_SN--100");
            } catch (Throwable t) {
                L.e(CarActivateCallBack.class.getSimpleName(), t);
                // Exceptions, including a failed encode or a non-numeric status, still produce a
                // result for the car, with code -101 and the exception message.
                ECP_P2C_CHECK_SN_RESULT result = new ECP_P2C_CHECK_SN_RESULT(context);
                result.setOK(true);
                result.setSN(this.sn);
                result.setErrCode(Integer.parseInt("-101"));
                result.setErrMessage(t.getMessage());
                mPxcForCar.addSendCmdIfConnected(result);
                CrashReport.postCatchedException(t);
                MobclickAgent.onAction(NewMotion.ECP_C2P_SAE_LICENSE, "CHECK_SN-" + t.getMessage());
            }
        }
    }

    /**
     * If an outer callback is set, the request goes to it on the main thread with the same
     * arguments. Otherwise the built-in Runnable runs on a new worker thread, so its HTTP calls
     * are made off the caller's thread.
     */
    @Override
    public void onReceiveCheckCarUuid(String channel, String id, String password, String clientSet) {
        if (null != mOuterCallback) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                mOuterCallback.onReceiveCheckCarUuid(channel, id, password, clientSet);
            });
        } else {
            CBThreadPoolExecutor.runOnNewSubThread(new CheckCarUuidRunnable(mPXCForCar, channel, id, password, clientSet));
        }
    }

    /**
     * Applies the same dispatch rule as onReceiveCheckCarUuid, for registration requests.
     */
    @Override
    public void onReceiveRegisterCarUuid(String channel, String id, String password, String clientSet, String versionName) {
        if (null != mOuterCallback) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                mOuterCallback.onReceiveRegisterCarUuid(channel, id, password, clientSet, versionName);
            });
        } else {
            CBThreadPoolExecutor.runOnNewSubThread(new RegisterCarUuidRunnable(mPXCForCar, channel, id, password, clientSet, versionName));
        }
    }

    /**
     * Applies the same dispatch rule, for certificate downloads.
     */
    @Override
    public void onReceiveDownloadCarUuidLicense(String channel, String id, String password, String clientSet,
                                                String versionName, String sn) {
        if (null != mOuterCallback) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                mOuterCallback.onReceiveDownloadCarUuidLicense(channel, id, password, clientSet, versionName, sn);
            });
        } else {
            CBThreadPoolExecutor.runOnNewSubThread(new DownloadCarUuidLicenseRunnable(mPXCForCar, channel, id, password,
                    clientSet, versionName, sn));
        }
    }

    /**
     * Applies the same dispatch rule, for serial-number checks.
     */
    @Override
    public void onReceiveCheckSn(String clientSet, String sn) {
        if (null != mOuterCallback) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                mOuterCallback.onReceiveCheckSn(clientSet, sn);
            });
        } else {
            CBThreadPoolExecutor.runOnNewSubThread(new CheckSNRunnable(mPXCForCar, clientSet, sn));
        }
    }

    /**
     * Applies form-style URL encoding in UTF-8: spaces become + and reserved characters become
     * percent escapes, so a b&c becomes a+b%26c. The checked exception cannot occur for the UTF-8
     * charset name, but callers must still declare or catch it.
     */
    public static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    }

    /**
     * Delegates the network check to NetUtils.isOpenNetWork.
     */
    public static boolean isOpenNetwork(Context context) {
        return NetUtils.isOpenNetWork(context);
    }
}
