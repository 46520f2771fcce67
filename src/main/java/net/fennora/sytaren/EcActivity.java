package net.fennora.sytaren;

import androidx.annotation.NonNull;

/**
 * The SDK's entry page, opened by the host app (instrument_nav's startNavigation): the phone home.
 */
public class EcActivity extends HomeBaseActivity {

    @NonNull
    @Override
    protected IPhoneRoot createPhoneRoot() {
        return new PhoneStandardRoot(this);
    }

    /** The home's Baidu map comes forward over its layers, when it holds one. */
    public void showBaiduMapContainer() {
        if (phoneRoot != null) {
            ((PhoneStandardRoot) phoneRoot).showBaiduMapContainer();
        }
    }

    /** The Baidu map's home button (EngineBaiduBridgeImpl.hideBaiduMapView) hides the home's Baidu map. */
    public void hideBaiduMapView() {
        if (phoneRoot != null) {
            ((PhoneStandardRoot) phoneRoot).hideBaiduMapView();
        }
    }
}
