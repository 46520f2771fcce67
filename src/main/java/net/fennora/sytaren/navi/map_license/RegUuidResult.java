/*
 * Turns the registration reply into the activate listener's callback. It reports success with the
 * data only for state 1 and failure with null otherwise. With a null listener the state is only
 * logged.
 */
package net.fennora.sytaren.navi.map_license;

import net.fennora.sytaren.utils.L;

public class RegUuidResult implements MapLicenseRequester.OnResultListener {
    public final MapLicenseManager.OnActiveListener activeListener;

    public RegUuidResult(MapLicenseManager.OnActiveListener activeListener) {
        this.activeListener = activeListener;
    }

    @Override
    public void onResult(int state, String data, String setInfo) {
        L.d("MapLicense-RegUuidResult", "onResult state = " + state + " listener = " + activeListener);
        if (activeListener != null) {
            if (state == 1) {
                activeListener.callBackResult(true, data);
            } else {
                activeListener.callBackResult(false, null);
            }
        }
    }
}
