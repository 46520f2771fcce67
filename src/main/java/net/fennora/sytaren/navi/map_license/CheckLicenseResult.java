/*
 * Handles the reply to a license status check and starts the next request. State 1 leads to
 * downLicense, and every other state, including the negative local error codes from sendRequest,
 * leads to regUuid. The stored hardware ID parts, password and client set are passed on unchanged.
 * The follow-up result reaches a DownLicenseResult or RegUuidResult wrapping the same listener.
 * Both follow-up calls run sendRequest synchronously on the thread that delivered this reply.
 */
package net.fennora.sytaren.navi.map_license;

import net.fennora.sytaren.bridge.ActivityBridge;

public class CheckLicenseResult implements MapLicenseRequester.OnResultListener {
    public final String hardwareIdHead;
    public final String hardwareIdTail;
    public final String password;
    public final String clientSet;
    public final MapLicenseManager.OnActiveListener activeListener;

    public CheckLicenseResult(String hardwareIdHead, String hardwareIdTail, String password
            , String clientSet, MapLicenseManager.OnActiveListener activeListener) {
        this.hardwareIdHead = hardwareIdHead;
        this.hardwareIdTail = hardwareIdTail;
        this.password = password;
        this.clientSet = clientSet;
        this.activeListener = activeListener;
    }

    @Override
    public void onResult(int state, String data, String setInfo) {
        if (state == 1) {
            DownLicenseResult result = new DownLicenseResult(activeListener);
            MapLicenseRequester.downLicense(hardwareIdHead, hardwareIdTail, password, clientSet,
                    ActivityBridge.getImpl().getSdkVersion(), result);
        } else {
            RegUuidResult result = new RegUuidResult(activeListener);
            MapLicenseRequester.regUuid(hardwareIdHead, hardwareIdTail, password, clientSet,
                    ActivityBridge.getImpl().getSdkVersion(), result);
        }
    }
}
