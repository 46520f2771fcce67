package net.fennora.sytaren.baidumap;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import java.util.concurrent.CopyOnWriteArrayList;

import net.sytaren.baidumap.inter.BdGetLocationCallBack;
import net.sytaren.baidumap.utils.BdLocationManager;

/**
 * The phone's position as the Baidu map module last reported it, for the weather and the home
 * cards. Pages waiting for the city code are told once it is known.
 */
public class BMapLocationController {
    private static final BMapLocationController instance = new BMapLocationController();
    private final CopyOnWriteArrayList<Runnable> cityCodeCallbacks = new CopyOnWriteArrayList<>();

    private final BdGetLocationCallBack callBack = new BdGetLocationCallBack() {
        @Override
        public void onLocationChange(double latitude, double longitude, String cityCode) {
            BdLocationManager.get().removeCallbackListener(this);
            if (cityCode != null) {
                for (Runnable r : cityCodeCallbacks) {
                    r.run();
                }
                cityCodeCallbacks.clear();
            }
        }
    };

    public static BMapLocationController get() {
        return instance;
    }

    public void startLocation(Context context) {
        BdLocationManager.get().startLocationOnce(context, callBack);
    }

    /** Runs once the city code is known (at once if it already is). */
    public void addCityCodeCallback(Runnable callback) {
        if (getCityCode() != null) {
            callback.run();
        } else {
            cityCodeCallbacks.add(callback);
        }
    }

    public String getCityCode() {
        return BdLocationManager.get().getCityCode();
    }

    public String getCurrentCity() {
        Address a = BdLocationManager.get().getLastAddress();
        return a == null ? null : a.getLocality();
    }

    public String getDistrict() {
        Address a = BdLocationManager.get().getLastAddress();
        return a == null ? null : a.getSubLocality();
    }

    public double getLatitude() {
        Location l = BdLocationManager.get().getLastLocation();
        return l == null ? 0 : l.getLatitude();
    }

    public double getLongitude() {
        Location l = BdLocationManager.get().getLastLocation();
        return l == null ? 0 : l.getLongitude();
    }

    public double getAltitude() {
        Location l = BdLocationManager.get().getLastLocation();
        return l == null ? 0 : l.getAltitude();
    }
}
