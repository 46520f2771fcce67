/*
 * Collects location fixes from a network-based provider and a satellite provider, stores the
 * latest network fix's address fields in the "share_data" preferences and hands fixes to
 * registered listeners on the main thread. init must run before anything else does useful work,
 * because it creates both providers and the main-thread handler, and only when navigation is
 * enabled. Callers register an ILocationListener through startLbsOnce or startGps. Network
 * listeners are dropped after one successful fix, while satellite listeners stay until stopGps.
 * The stored values are read back through the getters, and current positions can be reported
 * through ImDispatcher as a geohash.
 */
package net.fennora.sytaren.navi.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.geohash.GeoHash;
import net.fennora.sytaren.im.IStore;
import net.fennora.sytaren.navi.driver.model.BaseSearchModel;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.utils.L;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class LocationProviderProxy {
    private static final String TAG = "LocationProviderProxy";

    /**
     * Stays null when init was skipped or destroy ran, so every use is guarded by a null check.
     */
    @Nullable
    public LbsLocationProvider lbsProvider;   // Lbs定位
    @Nullable
    public GpsLocationProvider gpsProvider;   // Gps定位
    public String endPointName;
    public Handler handler;
    /**
     * Latest altitude seen from either provider, kept in memory with full precision; the stored
     * copy read by getAltitude is truncated to an int.
     */
    public Double nearestAltitude = 0d;
    /**
     * Only written through setmCacheSatellites; nothing in this class reads it except its getter.
     */
    public int cacheSatellites = 0;
    public int satellites;
    public float speed;

    /**
     * Copy-on-write lists, so notifications can iterate on the main thread while other threads add
     * or remove listeners without a ConcurrentModificationException.
     */
    @NonNull
    public CopyOnWriteArrayList<ILocationListener> lbsLocationListeners = new CopyOnWriteArrayList<>();
    @NonNull
    public CopyOnWriteArrayList<ILocationListener> gpsLocationListeners = new CopyOnWriteArrayList<>();

    /**
     * Receives network fixes, saves them, broadcasts ACTION_LOCATION_SUCCESS and then notifies
     * lbsLocationListeners on the handler's thread.
     */
    public LbsLocationProvider.ILbsLocationListener lbsListener = new LbsLocationProvider.ILbsLocationListener() {


        @Override
        public void onLocationProvider(@NonNull Location location) {
            // A raw Android Location is first moved into AMap coordinates and then handled as a
            // successful AMap fix.
            onLocationProvider(toAMapLocation(location), "SUCCESS");
        }

        @Override
        @SuppressLint("CheckResult")
        public void onLocationProvider(@NonNull final AMapLocation location, String locationType) {
            L.v(TAG, String.format("onLbsLocationProvider() l:%s msg:%s", location.toJson(1), locationType));
            // Fixes whose type starts with LOCATION_TYPE_GPS are reverse-geocoded before saving,
            // so their address fields get filled in; every other type is saved as it arrives.
            if (locationType.startsWith("LOCATION_TYPE_GPS")) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                BaseSearchModel.getAddressByPoint(MainApplication.getInstance(), latLng)
                        .subscribe(locationInfo -> enrichLocation(location, locationInfo));
            } else {
                saveAndDispatchLocation(location);
            }
        }

        // Copies the looked-up address into the fix but keeps its latitude and longitude. City
        // code and ad code are only filled when the fix lacks them, so codes from the provider win
        // over the lookup.
        private void enrichLocation(AMapLocation location, LocationInfo info) throws Throwable {
            if (info.code == LocationInfo.CODE_SUCCESS) { // 将详细地址填充, 但是不改变经纬度
                location.setProvince(info.province);
                location.setCity(info.city);
                location.setDistrict(info.district);
                location.setStreet(info.street);
                location.setNumber(info.streetNum);
                location.setPoiName(info.poiName);
                if (TextUtils.isEmpty(location.getCityCode())) {
                    location.setCityCode(info.cityCode);
                }
                if (TextUtils.isEmpty(location.getAdCode())) {
                    location.setAdCode(info.adCode);
                }
                if (TextUtils.isEmpty(location.getDistrict())) {
                    location.setDistrict(info.district);
                }
                L.d(TAG, "反查 location = " + location.toJson(1));
            }
            // A pre-query result is neither saved nor dispatched, so waiting network listeners
            // stay registered until a later fix arrives.
            if (info.code != LocationInfo.CODE_PRE_QUERY) { // 不是预处理直接发送每个回调
                saveAndDispatchLocation(location);
            } else {
                L.d(TAG, " skip sendLocationResult() when pre query!");
            }
        }

        private void saveAndDispatchLocation(@NonNull AMapLocation location) {
            // Each field below is written only when non-empty, so a fix without a city keeps the
            // previously stored city instead of erasing it.
            SharedPreferences.Editor editor = MainApplication.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
            L.d(TAG, "location ==  " + location.toStr());
            String cityCode = location.getCityCode();
            if (cityCode != null && cityCode.length() > 0) {
                editor.putString(SHARE_KEY_CITYCODE, cityCode);
            }
            String cityName = location.getCity();
            if (cityName != null && cityName.length() > 0) {
                editor.putString(SHARE_KEY_CITYNAME, cityName);
            }
            String district = location.getDistrict();
            if (null != district && district.length() > 0) {
                editor.putString(SHARE_KEY_DISTRICT, district);
            }
            String districtCode = location.getAdCode();
            if (null != districtCode && districtCode.length() > 0) {
                editor.putString(SHARE_KEY_DISTRICTCODE, districtCode);
            }
            String province = location.getProvince();
            if (province != null && province.length() > 0) {
                editor.putString(SHARE_KEY_PROVINCE, province);
            }
            String address = location.getAddress();
            if (address != null && address.length() > 0) {
                editor.putString(SHARE_KEY_ADDRESS, address);
            }
            String country = location.getCountry();
            if (country != null && country.length() > 0) {
                editor.putString(SHARE_KEY_COUNTRY, country);
            }
            String street = location.getStreet();
            if (street != null && street.length() > 0) {
                editor.putString(SHARE_KEY_STREET, street);
            }
            String streetNum = location.getStreetNum();
            if (streetNum != null && streetNum.length() > 0) {
                editor.putString(SHARE_KEY_STREETNUM, streetNum);
            }
            String poiName = location.getPoiName();
            if (poiName != null && poiName.length() > 0) {
                editor.putString(SHARE_KEY_POINAME, poiName);
            }
            // Coordinates are always overwritten and stored as strings, because getLatitude and
            // getLongitude parse them back with Double.valueOf.
            editor.putString(SHARE_KEY_LATITUDE, String.valueOf(location.getLatitude()));
            editor.putString(SHARE_KEY_LONGITUDE, String.valueOf(location.getLongitude()));
            editor.putString(SHARE_KEY_LOCATION_STR, location.toStr());
            if (location.hasAltitude()) {
                // Truncated toward zero, so an altitude of 12.8 is stored as 12.
                editor.putInt(SHARE_KEY_LOCATION_ALTITUDE, (int) location.getAltitude());
            }

            // apply writes asynchronously; the getters read the in-memory preferences, which
            // already hold the new values.
            editor.apply();

            MainApplication.getInstance().sendBroadcast(new Intent(ACTION_LOCATION_SUCCESS));
            if (location.hasAltitude()) {
                nearestAltitude = location.getAltitude();
            }
            // Listeners run on the handler's looper, the main thread when init created it, after
            // the stored values are already updated.
            getHandler().post(() -> notifyLbsSuccess(location));
        }

        @Override
        public void onLocationError(int code, String msg) {
            getHandler().post(() -> notifyLbsError(code, msg));
        }

        private void notifyLbsSuccess(AMapLocation location) {
            for (ILocationListener proxy : lbsLocationListeners) {
                proxy.onLbsLocationProvider(new LocationInfo(location));
            }
            // Network listeners are one-shot: after a success they are removed and must register
            // again through startLbsOnce to hear of the next fix.
            lbsLocationListeners.clear();
        }

        // Unlike success, an error leaves the listeners registered, so they also receive the next
        // successful fix.
        private void notifyLbsError(int code, String msg) {
            for (ILocationListener proxy : lbsLocationListeners) {
                proxy.onLocationError(code, msg);
            }
        }
    };

    /**
     * Minimum satellite count a satellite fix needs before it is passed to gpsLocationListeners.
     */
    public final static int GPS_STRONG_SIZE = 4;
    public final static boolean ENABLE_GPRMC = false;
    @NonNull
    public GpsLocationProvider.IGpsLocationListener gpsListener = new GpsLocationProvider.IGpsLocationListener() {

        @Override
        public void onLocationProvider(@NonNull Location location) {
            onLocationProvider(toAMapLocation(location));
        }

        @Override
        public void onLocationProvider(@NonNull final AMapLocation location) {
            // A fix reporting 3 satellites is only logged; one reporting 4 or more is also posted
            // to the listeners.
            int strongSize = location.getSatellites();
            if (strongSize >= GPS_STRONG_SIZE) {
                getHandler().post(() -> notifyGpsLocation(location));
            }
            try {
                // Builds a log record with the satellite count first, followed by every field of
                // the fix's JSON form.
                JSONObject alt = new JSONObject();
                alt.put("satellites", strongSize);
                JSONObject json = location.toJson(1);
                Iterator<String> ite = json.keys();
                String key;
                while (ite.hasNext()) {
                    key = ite.next();
                    alt.put(key, json.opt(key));
                }
                L.v(TAG, String.format("onGpsLocationProvider() l:%s , use inner gps : %s", alt, DebugManager.get().isEnableNaviInnerGps()));
                if (location.hasAltitude()) {
                    nearestAltitude = location.getAltitude();
                }
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }

        private void notifyGpsLocation(AMapLocation location) {
            for (ILocationListener proxy : gpsLocationListeners) {
                proxy.onGpsLocationProvider(location);
            }
        }

        @Override
        public void onLocationError(int code, String msg) {
            L.d(TAG, "onLocationError  code == " + code + "  message == " + msg);
            getHandler().post(() -> notifyGpsError(code, msg));
        }

        private void notifyGpsError(int code, String msg) {
            for (ILocationListener proxy : gpsLocationListeners) {
                proxy.onLocationError(code, msg);
            }
        }

        @Override
        public void onGpsSatellitesUpdate(int satellites) {
            // The count is stored synchronously here, so getmSatellites is current before
            // listeners are notified on the main thread.
            setSatellites(satellites);
            getHandler().post(() -> notifyGpsSatellites(satellites));
        }

        private void notifyGpsSatellites(int satellites) {
            for (ILocationListener proxy : gpsLocationListeners) {
                proxy.onGpsSatellitesUpdate(satellites);
            }
        }
    };
    /**
     * Keys inside the "share_data" preferences file, shared by saveAndDispatchLocation and the
     * getters below.
     */
    static final String SHARE_KEY_CITYCODE = "cityCode";
    static final String SHARE_KEY_CITYNAME = "cityName";
    static final String SHARE_KEY_DISTRICT = "district";
    static final String SHARE_KEY_PROVINCE = "province";
    static final String SHARE_KEY_ADDRESS = "address";
    static final String SHARE_KEY_COUNTRY = "country";
    static final String SHARE_KEY_STREET = "street";
    static final String SHARE_KEY_STREETNUM = "streetNum";
    static final String SHARE_KEY_POINAME = "poiName";
    static final String SHARE_KEY_LATITUDE = "latitude";
    static final String SHARE_KEY_LONGITUDE = "longitude";
    static final String SHARE_KEY_LOCATION_STR = "location";
    private static final String SHARE_KEY_DISTRICTCODE = "districtCode";
    private static final String SHARE_KEY_LOCATION_ALTITUDE = "altitude";
    public static final String ACTION_LOCATION_SUCCESS = "ACTION_LOCATION_SUCCESS";

    public int getAltitude() {
        // Returns 0 when no fix with altitude has been saved yet.
        return MainApplication.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE).getInt(SHARE_KEY_LOCATION_ALTITUDE, 0);
    }

    /**
     * Converts the Location in place, so the caller's object also ends up holding the converted
     * coordinates. When the converter does not return exactly two values, the coordinates are left
     * as they were.
     */
    public static AMapLocation toAMapLocation(Location location) {
        double[] ll = CoordinateConverter.androidGpsConvertAMap(MainApplication.getInstance(), location.getLatitude(), location.getLongitude());
        if (ll != null && ll.length == 2) {
            location.setLatitude(ll[0]);
            location.setLongitude(ll[1]);
        }
        return new AMapLocation(location);
    }

    @Nullable
    public final String getShareString(String key) {
        // Returns null for any key never written, for example when no network fix has been saved
        // yet.
        return MainApplication.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE).getString(key, null);
    }

    public String getCityCode() {
        return getShareString(SHARE_KEY_CITYCODE);
    }

    public String getCityName() {
        return getShareString(SHARE_KEY_CITYNAME);
    }

    public String getProvince() {
        return getShareString(SHARE_KEY_PROVINCE);
    }

    public String getDistrict() {
        return getShareString(SHARE_KEY_DISTRICT);
    }

    public String getDistrictCode() {
        return getShareString(SHARE_KEY_DISTRICTCODE);
    }

    public String getAddress() {
        return getShareString(SHARE_KEY_ADDRESS);
    }

    public String getCountry() {
        return getShareString(SHARE_KEY_COUNTRY);
    }

    public String getStreet() {
        return getShareString(SHARE_KEY_STREET);
    }

    public String getStreetNum() {
        return getShareString(SHARE_KEY_STREETNUM);
    }

    public String getPoiName() {
        return getShareString(SHARE_KEY_POINAME);
    }

    /**
     * Falls back to 0 when no fix has been stored; otherwise parses the stored text, so "31.25"
     * becomes 31.25.
     */
    public double getLatitude() {
        String latitude = getShareString(SHARE_KEY_LATITUDE);
        if (latitude == null) {
            L.e(TAG, "getLatitude: latitude = null");
            return 0;
        } else {
            return Double.valueOf(getShareString(SHARE_KEY_LATITUDE));
        }
    }

    public double getLongitude() {
        String longitude = getShareString(SHARE_KEY_LONGITUDE);
        if (longitude == null) {
            L.e(TAG, "getLongitude: longitude = null");
            return 0;
        } else
            return Double.valueOf(getShareString(SHARE_KEY_LONGITUDE));
    }

    public String getAMapLocationString() {
        return getShareString(SHARE_KEY_LOCATION_STR);
    }

    public String getEndPointName() {
        return endPointName;
    }

    @Nullable
    public synchronized LocationInfo getCurrentLocation() {
        LocationInfo geoPoint = null;
        if (gpsProvider != null) {//〝GPS〞
            Location location = gpsProvider.getLastLocation2();
            if (location != null) {
                geoPoint = new LocationInfo(location);
            }
        }
        if (geoPoint == null) {
            if (lbsProvider != null) {
                Location location = lbsProvider.getLocation();
                if (location != null) {
                    geoPoint = new LocationInfo(location);
                }
                lbsProvider.startOnce();
            }
        }
        return geoPoint;
    }

    /**
     * Every callback has an empty body, so subscribers override only the ones they need; the same
     * instance can sit in both listener lists.
     */
    public static abstract class ILocationListener {

        public void onLbsLocationProvider(@NonNull LocationInfo geoPoint) {
        }

        public void onGpsLocationProvider(@NonNull AMapLocation location) {
        }

        public void onLocationError(int code, String msg) {
        }

        public void onGpsSatellitesUpdate(int satellites) {
        }

        public void onGpsSwitchOpen() {
        }

        public void onGpsSwitchClose() {
        }
    }

    @Nullable
    public static LocationProviderProxy instance;

    public float getSpeed() {
        return speed;
    }

    /**
     * Also changed by sendImGpsLocation, which stores the raw navigation speed before dividing it.
     */
    public synchronized void setSpeed(float speed) {
        L.d(TAG, "timeOut setSpeed:" + speed);
        this.speed = speed;
    }

    @NotNull
    public synchronized static LocationProviderProxy get() {
        if (instance == null) {
            synchronized (LocationProviderProxy.class) {
                if (instance == null) {
                    instance = new LocationProviderProxy();
                }
            }
        }
        return instance;
    }

    public Double getNearestAltitude() {
        return nearestAltitude;
    }

    public void setEndPointName(String cacheEndPointName) {
        this.endPointName = cacheEndPointName;
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * Shuts down both providers, drops all listeners of either kind without notifying them, and
     * clears the singleton; the handler is left as it is.
     */
    public void destroy() {
        if (lbsProvider != null) {
            lbsProvider.shutdown();
            lbsProvider = null;
        }
        if (gpsProvider != null) {
            gpsProvider.destroy();
            gpsProvider = null;
        }
        lbsLocationListeners.clear();
        gpsLocationListeners.clear();
        instance = null;
    }

    public void setmCacheSatellites(int satellitesNa) {
        this.cacheSatellites = satellitesNa;
    }

    public int getmSatellites() {
        return satellites;
    }

    public synchronized void startGps(@Nullable ILocationListener proxy) { // 开启Gps
        L.d(TAG, "startGps()");
        // Duplicates are ignored, so calling startGps twice with the same listener still notifies
        // it once per fix.
        if (proxy != null && !gpsLocationListeners.contains(proxy)) {
            gpsLocationListeners.add(proxy);
        }
        if (gpsProvider != null) {
            gpsProvider.requestStart();
        }
    }

    public synchronized void stopGps(@Nullable ILocationListener proxy) {
        L.d(TAG, "stopGps()");
        if (proxy != null) {
            gpsLocationListeners.remove(proxy);
        }
        // Stops the satellite provider even if other listeners remain in gpsLocationListeners.
        if (gpsProvider != null) {
            gpsProvider.requestStop();
        }
    }

    /**
     * 不需要回调 只调用骡子上lbs
     */
    public void startLbsOnce() {
        startLbsOnce(null);
    }

    /**
     * Registers a listener for the next network fix and requests one. When the configuration does
     * not support navigation, the listener is not registered and instead gets error code -1 at
     * once on the calling thread.
     */
    public void startLbsOnce(@Nullable ILocationListener proxy) {
        L.d(TAG, "startLbsOnce()");
        if (CustomMadeManager.config().supportNavi()) {
            if (proxy != null && !lbsLocationListeners.contains(proxy)) {
                lbsLocationListeners.add(proxy);
            }
            if (lbsProvider != null) {
                L.d(TAG, "mLbsLocationProvider.startLbsOnce()");
                lbsProvider.startOnce();
            }
        } else if (proxy != null) {
            proxy.onLocationError(-1, "not support navi ");
        }
    }


    public void removeLbsLocationProviderListener(@Nullable ILocationListener proxy) {
        if (proxy != null) {
            lbsLocationListeners.remove(proxy);
        }
    }

    public void init(@NonNull Context context) {
        // When navigation is disabled the providers and the handler are not created, so start,
        // stop and resume calls only change the listener lists.
        if (NaviBridge.getImpl().enableNavi()) {
            lbsProvider = new AMapLbsLocationProvider(context, lbsListener);
            gpsProvider = new AMapGpsLocationProvider(context, gpsListener);
            handler = new Handler(Looper.getMainLooper());
        }

    }

    /**
     * Restarts satellite updates by stopping and starting the provider in that order; listeners
     * stay registered.
     */
    public synchronized void resumeGps() { // 重新开启GPS
        L.d(TAG, "resumeGps()");
        if (gpsProvider != null) {// 重新启动
            gpsProvider.requestStop();
            gpsProvider.requestStart();
        }
    }

    public int getmCacheSatellites() {
        return cacheSatellites;
    }

    public synchronized void sendImCurrentLocation() {
        LocationInfo site = getCurrentLocation();
        if (site != null) {
            // Angle and speed are truncated to ints, so a bearing of 87.9 is sent as 87.
            sendImLocation(site.latitude, site.longitude, (int) site.angle, (int) site.speed);
        }
    }

    public synchronized void sendImGpsLocation(@NonNull AMapNaviLocation location) {
        NaviLatLng site = location.getCoord();
        if (site != null) {
            this.speed = location.getSpeed();
            // The speed is divided by 3.6 and truncated, so a value of 36 is sent as 10 and one of
            // 30 as 8.
            sendImLocation(site.getLatitude(), site.getLongitude(), (int) location.getBearing(), (int) (speed / 3.6f));
        }
    }

    public final void sendImLocation(double lat, double lon, int angle, int speed) {
        IStore store = ImDispatcher.get().getStore();
        // Nothing is sent when there is no store or when location reporting is switched off in it.
        if (store != null && store.isReportLocation()) {
            // Encodes the position as a 12-character base32 geohash, sent to ImDispatcher together
            // with the raw coordinates.
            String code = GeoHash.withCharacterPrecision(lat, lon, 12).toBase32();
            if (!TextUtils.isEmpty(code)) {
                ImDispatcher.get().location(lat, lon, code, angle, speed);
            }
        }

    }

    private void setSatellites(int satellites) {
        this.satellites = satellites;
    }
}
