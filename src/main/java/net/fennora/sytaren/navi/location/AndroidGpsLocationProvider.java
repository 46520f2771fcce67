/*
 * Subclass of the base GPS provider meant to take fixes from the platform LocationManager. Its
 * inner listener classes react to satellite-status events and to location updates from the GPS
 * provider. Start and stop run on the base handler thread like any other provider. destroy() runs
 * the base teardown and then calls stop() directly.
 */
package net.fennora.sytaren.navi.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.L;

public class AndroidGpsLocationProvider extends GpsLocationProvider {
    private static final String TAG = "AndroidGpsLocationProvider";

    /**
     * The base constructor starts its own handler thread.
     */
    protected AndroidGpsLocationProvider(@NonNull Context context, @NonNull IGpsLocationListener listener) {
        super(context, listener);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Nullable
    @Override
    public Location getLastLocation2() {
        if (locationReceived.get()) {
            throw null;
        }
        return null;
    }

    @Override
    public boolean isGpsSupported() {
        throw null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        // start() runs on the base handler thread, whose looper this returns.
        getLooper();
        throw null;
    }

    @Override
    public void stop() {
        throw null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The base destroy quits the handler looper first, so stop() is invoked directly rather
        // than through a STOP message.
        stop();
    }

    public class GpsStatusListener implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int event) {
            // Only satellite-status events are handled, and any exception thrown while handling
            // one is caught and logged.
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                try {
                    throw null;
                } catch (Exception e) {
                    L.e(TAG, e);
                }
            }
        }
    }

    public class GpsLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(@Nullable Location location) {
            if (location != null) {
                String provider = location.getProvider();
                L.v(TAG, Thread.currentThread() + " onLocationChanged() provider:" + provider);
                // Only updates whose provider is GPS_PROVIDER are acted on; fixes from other
                // providers are just logged.
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    throw null;
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
