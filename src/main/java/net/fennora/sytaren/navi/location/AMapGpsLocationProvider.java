/*
 * Gets continuous device-GPS fixes from the AMap location client and passes only successful
 * GPS-type fixes, plus satellite counts, to the base provider's listener. The base class calls
 * start() and stop() on its handler thread in response to START and STOP messages. start()
 * optionally turns on background location with a foreground notification, attaches the inner
 * listener, configures a one-second sensor-only request and starts the client. Each callback on
 * the inner listener goes through handleLocation for the fix and notifySatellites for the
 * satellite count.
 */
package net.fennora.sytaren.navi.location;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.GeneralUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.SystemNotifyManager;

public class AMapGpsLocationProvider extends GpsLocationProvider {
    private static final String TAG = "AMapGpsLocationProvider";

    @NonNull
    public final AMapLocationListener locationListener;
    @Nullable
    public AMapLocationClient locationClient;
    /**
     * Counts consecutive GPS fixes reporting fewer than 4 satellites; reset to 0 by any fix with 4
     * or more, and left unchanged by the not-enough-satellites error path.
     */
    public int lowSatelliteCount = 0;

    public AMapGpsLocationProvider(@NonNull Context context, @NonNull IGpsLocationListener listener) {
        super(context, listener);
        // Client construction can throw; the exception is only logged, so locationClient may stay
        // null, which is why every later use of it is null-checked.
        try {
            locationClient = new AMapLocationClient(mContext);
        } catch (Exception e) {
            L.e(TAG, e);
        }
        locationListener = new GpsLocationListener();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Nullable
    @Override
    public Location getLastLocation2() {
        // Gated on locationReceived, so before the first GPS fix has gone through handleLocation
        // this returns null even if the client holds a cached location.
        if (locationReceived.get() && locationClient != null) {
            AMapLocation lastKnownLocation = locationClient.getLastKnownLocation();
            L.v(TAG, "getLastLocation() lastKnownLocation: " + lastKnownLocation);
            // 只返回经纬度存在的位置
            if (lastKnownLocation != null
                    && GeneralUtil.isCoordinateValid(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())) {
                return lastKnownLocation;
            }
        }
        return null;
    }

    /**
     * Returns null when the notify manager gives no builder; start() then skips enabling
     * background location rather than passing a null notification.
     */
    @Nullable
    public final Notification createNotification() {
        String string = MainApplication.getInstance()
                .getString(R.string.foreground_notification_location_running);
        NotificationCompat.Builder notification = SystemNotifyManager.getInstance()
                .createLocationNotification(string);
        return notification != null ? notification.build() : null;
    }

    @Override
    public synchronized void start() {
        L.d(TAG, "start()");

        // Background location is enabled only on Android P or later, and from Tiramisu on only if
        // POST_NOTIFICATIONS is granted, since the feature needs a visible notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && locationClient != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // 通知权限未授权，不开启后台定位
                if (PermissionCheck.checkPermissionGrant(Manifest.permission.POST_NOTIFICATIONS)) {
                    Notification notification = createNotification();
                    if (notification != null) {
                        locationClient.enableBackgroundLocation(666, notification);
                    }
                } else {
                    L.d(TAG, "skip background location when no permission");
                }
            } else {
                Notification notification = createNotification();
                if (notification != null) {
                    locationClient.enableBackgroundLocation(666, notification);
                }
            }
        }
        if (locationClient != null) {
            // The listener must be attached before startLocation so that the first fix is not
            // missed.
            locationClient.setLocationListener(locationListener);
        }

        // Device_Sensors restricts the client to device GPS, so no network fixes arrive. Requests
        // are continuous (not once) at 1000 ms, with an 8 s HTTP timeout, mocked locations
        // accepted, and the location cache disabled so that no stale cached fix is delivered.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        option.setOnceLocation(false);
        option.setInterval(1000);
        option.setNeedAddress(BuildConfigBridge.getImpl().locationNeedAddress());
        option.setMockEnable(true);
        option.setHttpTimeOut(1000 * 8);
        option.setLocationCacheEnable(false);
        if (locationClient != null) {
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        }
    }

    @Override
    public void stop() {
        L.d(TAG, "stop()");
        if (locationClient != null) {
            locationClient.stopLocation();
            // Mirrors start(): background location is only turned off on the same API levels where
            // it may have been turned on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                locationClient.disableBackgroundLocation(true);
            }
        }
    }

    @Override
    public boolean isGpsSupported() {
        // Always true, so requestStart and requestStop never report error -1002 for this provider.
        return true;
    }

    @Override
    public void destroy() {
        // The base destroy quits the handler looper first, so stop() is called here directly on
        // the caller's thread instead of through a STOP message.
        super.destroy();
        stop();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    public class GpsLocationListener implements AMapLocationListener {
        private GpsLocationListener() {}

        @Override
        public void onLocationChanged(@Nullable AMapLocation location) {
            if (location == null) {
                L.d(TAG, "onLocationChanged() location null");
                return;
            }

            int errorCode = location.getErrorCode();
            // A not-enough-satellites failure reports 0 satellites and delivers no fix; any other
            // error is logged and dropped.
            if (errorCode == AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES) {// GPS定位失败
                notifySatellites(0);
                return;
            } else if (errorCode != AMapLocation.LOCATION_SUCCESS) {
                L.d(TAG, "onLocationChanged() errorCode: " + errorCode);
                return;
            }

            int locationType = location.getLocationType();
            // Fixes of any other location type are dropped, so only true GPS fixes reach
            // handleLocation.
            if (locationType != AMapLocation.LOCATION_TYPE_GPS) { // GPS定位才要使用
                L.d(TAG, "onLocationChanged() locationType: " + locationType);
                return;
            }

            // The fix is delivered before the satellite check, so a low-satellite fix still
            // reaches the listener.
            handleLocation(location);

            int satelliteCount = location.getSatellites();
            // Low counts are reported only from the third consecutive one on: counts 3, 2, 3 move
            // the counter to 1, 2, 3, and only the last reports 3. A later fix with 5 satellites
            // resets the counter and reports 5 at once.
            if (satelliteCount < 4) { // Gps卫星低于4颗无法定位

                lowSatelliteCount++;
                // 连续3次上报卫星数量才更新
                if (lowSatelliteCount >= 3) {
                    notifySatellites(satelliteCount);
                }
            } else {
                lowSatelliteCount = 0;
                notifySatellites(satelliteCount);
            }
        }
    }
}
