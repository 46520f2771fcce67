/*
 * Turns the certificate download reply into the activate listener's callback. State 1 reports
 * success with the returned data, and any other state reports failure with null. With a null
 * listener the reply is only logged.
 */
package net.fennora.sytaren.navi.map_license;

import net.fennora.sytaren.utils.L;

public class DownLicenseResult implements MapLicenseRequester.OnResultListener {
    public final MapLicenseManager.OnActiveListener activeListener;

    public DownLicenseResult(MapLicenseManager.OnActiveListener activeListener) {
        this.activeListener = activeListener;
    }

    @Override
    public void onResult(int state, String data, String setInfo) {
        L.d("MapLicense-DownLicenseResult", "state = " + state + ", data = " +
                        data + ", setInfo = " + setInfo + ", listener = " + activeListener);
        if (activeListener != null) {
            if (state == 1) {
                activeListener.callBackResult(true, data);
            } else {
                activeListener.callBackResult(false, null);
            }
        }
    }
}
