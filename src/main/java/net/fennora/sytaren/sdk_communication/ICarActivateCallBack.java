package net.fennora.sytaren.sdk_communication;

/**
 * Car licence requests received from the head unit (check, register, download, check SN).
 */
public interface ICarActivateCallBack {

    void onReceiveCheckCarUuid(String channel, String id, String password, String clientSet);

    void onReceiveRegisterCarUuid(String channel, String id, String password, String clientSet, String versionName);

    void onReceiveDownloadCarUuidLicense(String channel, String id, String password, String clientSet,
                                         String versionName, String sn);

    void onReceiveCheckSn(String clientSet, String sn);
}
