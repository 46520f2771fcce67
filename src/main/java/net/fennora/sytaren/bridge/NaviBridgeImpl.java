package net.fennora.sytaren.bridge;

import androidx.annotation.NonNull;

import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;

/**
 * The navigation module's side of NaviBridge: this build holds the AMap navigation, the Baidu map
 * module and the weather; a one-off network fix goes through LocationProviderProxy.
 */
public class NaviBridgeImpl implements NaviBridgeInterface {

    @Override
    public boolean enableNavi() {
        return true;
    }

    @Override
    public boolean enableBaidu() {
        return true;
    }

    @Override
    public boolean enableWeather() {
        return true;
    }

    /** The home button of the phone's Baidu navigation: the pages over the home close. */
    @Override
    public void onBackHomeClick() {
        ActivityBridge.getImpl().popAllFragment();
    }

    @Override
    public void startLbsOnce(OnLbsResultListener listener) {
        LocationProviderProxy.get().startLbsOnce(new LocationProviderProxy.ILocationListener() {
            @Override
            public void onLbsLocationProvider(@NonNull LocationInfo geoPoint) {
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onLocationError(int code, String msg) {
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }
}
