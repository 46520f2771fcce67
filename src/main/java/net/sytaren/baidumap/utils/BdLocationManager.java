package net.sytaren.baidumap.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.utils.L;
import net.sytaren.baidumap.inter.BdGetLocationCallBack;

/**
 * The Baidu map module's position source. The Baidu location SDK is not in this build, so the
 * fixes come from Android's own location service (GPS, else network), and the city and district
 * from its geocoder. Baidu's city code is not known that way and stays null.
 */
public class BdLocationManager {
    private static final String TAG = "BdLocationManager";
    private static final BdLocationManager instance = new BdLocationManager();
    private final CopyOnWriteArrayList<BdGetLocationCallBack> listeners = new CopyOnWriteArrayList<>();
    private volatile Location lastLocation;
    private volatile Address lastAddress;
    private volatile String cityCode;
    private Context context;
    private boolean continuous;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            onFix(location);
        }
    };

    public static BdLocationManager get() {
        return instance;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public Address getLastAddress() {
        return lastAddress;
    }

    public String getCityCode() {
        return cityCode;
    }

    public boolean isListenersEmpty() {
        return listeners.isEmpty();
    }

    public void addCallbackListener(BdGetLocationCallBack callBack) {
        if (callBack != null && !listeners.contains(callBack)) {
            listeners.add(callBack);
        }
    }

    public void removeCallbackListener(BdGetLocationCallBack callBack) {
        listeners.remove(callBack);
    }

    /** Keeps reporting fixes until stopLocation. */
    public void startLocation(Context context) {
        continuous = true;
        request(context);
    }

    /** Reports the next fix to callBack (which stays registered until it removes itself). */
    public void startLocationOnce(Context context, BdGetLocationCallBack callBack) {
        addCallbackListener(callBack);
        request(context);
    }

    public void stopLocation() {
        continuous = false;
        if (context != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(androidListener);
        }
    }

    @SuppressLint("MissingPermission")
    private void request(Context ctx) {
        context = ctx.getApplicationContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            lm.requestLocationUpdates(provider, 1000L, 1f, androidListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            L.e(TAG, "request location: " + e);
        }
    }

    private void onFix(Location location) {
        lastLocation = location;
        // the geocoder may go to the network: off the main looper that delivers the fixes
        CBThreadPoolExecutor.runOnSubThread(() -> {
            try {
                List<Address> list = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    lastAddress = list.get(0);
                }
            } catch (Exception e) {
                L.e(TAG, "geocode: " + e);
            }
        });
        for (BdGetLocationCallBack l : listeners) {
            l.onLocationChange(location.getLatitude(), location.getLongitude(), cityCode);
        }
        if (!continuous && listeners.isEmpty()) {
            stopLocation();
        }
    }
}
