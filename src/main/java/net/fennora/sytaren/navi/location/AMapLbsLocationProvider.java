/*
 * Provides network-based, one-shot AMap location for the LBS layer and re-runs it whenever a
 * validated network becomes available. The constructor creates the client and the inner listener,
 * then registers a connectivity callback in the main process only. That callback calls startOnce
 * on the main thread, and startLocating sets up a single-result request. Each result goes through
 * handleAMapLocation, and when that returns true requestStop is called. shutdown detaches the
 * listener, destroys the client and unregisters the network callback.
 */
package net.fennora.sytaren.navi.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.httpapi.SystemProp;
import net.fennora.sytaren.utils.GeneralUtil;
import net.fennora.sytaren.utils.L;

/**
 * 高德LBS定位
 */
class AMapLbsLocationProvider extends LbsLocationProvider {
    private static final String TAG = "AMapLbsLocationProvider";

    @NonNull
    public AMapLocationListener locationListener;
    @Nullable
    public AMapLocationClient locationClient;
    /**
     * Null until registerNetworkCallback creates it and set back to null in shutdown; the null
     * check in registerNetworkCallback prevents registering twice.
     */
    public ConnectivityManager.NetworkCallback networkCallback;

    public AMapLbsLocationProvider(@NonNull Context context, @NonNull ILbsLocationListener listener) {
        super(context, listener);

        // Client construction can throw; the exception is only logged and locationClient stays
        // null, which every method guards against.
        try {
            locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            L.e(TAG, e);
        }

        locationListener = new LocationListener();

        // Registered from the constructor, so every instance listens for network availability as
        // soon as it is built (main process only).
        registerNetworkCallback();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        if (locationClient != null) {
            // The listener is removed before stopping, so no result arrives while the client is
            // torn down.
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stopLocation();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && networkCallback != null) {
            // unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
            // registered; it is caught and logged, and the field is cleared either way.
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                L.e(TAG, e);
            }
            networkCallback = null;
        }

    }

    @Override
    @Nullable
    public Location getLocation() {
        // Unlike the GPS provider, there is no received-location gate: the client's last known
        // location is returned whenever its coordinates are valid.
        if (locationClient != null) {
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

    @Override
    public void startLocating() {
        if (locationClient != null) {
            locationClient.setLocationListener(locationListener);
        }

        // A fresh option object is built on each call, so the debug flag is re-read every time
        // locating starts.
        AMapLocationClientOption option = new AMapLocationClientOption();

        // 开启内置GPS调试时使用设备GPS定位，否则使用低功耗网络定位
        if (DebugManager.get().isEnableNaviInnerGps()) {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        } else {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        }

        // setOnceLocation makes this a single-result request, and the listener then asks to stop
        // once handleAMapLocation accepts a result. Mocked locations are allowed only when inner
        // GPS debugging is on.
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        option.setInterval(1000);
        option.setNeedAddress(true);
        option.setMockEnable(DebugManager.get().isEnableNaviInnerGps());
        option.setHttpTimeOut((long) 8 * 1000);
        option.setLocationCacheEnable(false);
        option.setSensorEnable(true);
        if (locationClient != null) {
            // Stopping first makes a repeated call restart with the new options instead of leaving
            // an earlier request running.
            locationClient.stopLocation();
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        }
    }

    @Override
    public void stopLocating() {
        if (locationClient != null) {
            // The listener is detached here and re-attached by startLocating, so a start after a
            // stop still receives results.
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stopLocation();
        }
    }

    @SuppressLint("MissingPermission")
    public final void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // 仅主进程注册
        if (!SystemProp.isMainProcess(mContext)) {
            return;
        }
        // A request with several transport types matches a network with any of them, so this fires
        // for a validated cellular or Wi-Fi network.
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                public final void handleNetworkAvailable(Network network) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        return;
                    }

                    // Capabilities come back null if the network is already gone by the time this
                    // runs; no locating is started in that case.
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        L.d(TAG, "onAvailable() hasCapability NET_CAPABILITY_VALIDATED: " + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
                        startOnce();
                    }
                }

                @SuppressLint("MissingPermission")
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // onAvailable runs on the connectivity thread; the work is posted to the main
                    // thread before startOnce is called.
                    CBThreadPoolExecutor.runOnMainThread(() -> handleNetworkAvailable(network));
                }
            };
            try {
                connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
    }

    public class LocationListener implements AMapLocationListener {
        private LocationListener() {}

        @Override
        public void onLocationChanged(AMapLocation location) {
            // A true return from handleAMapLocation means the result was taken, and the provider
            // asks to stop.
            if (handleAMapLocation(location)) {
                requestStop();
            }
        }
    }
}
