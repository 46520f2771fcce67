package net.fennora.sytaren.group;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.mideto.group.GroupManager;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;

/**
 * 车队位置循环：加入车队后每隔一段时间上报本机最新位置
 */
public class GroupAppLication {
    private static final String TAG = "GroupAppLication";
    private static final long INTERVAL_MS = 5000;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static final Runnable LOOP = new Runnable() {
        @Override
        public void run() {
            // Nothing is sent while the group socket is down; the loop keeps going for a reconnect.
            if (GroupManager.INSTANCE.isGroupConnected()) {
                Location location = lastLocation();
                if (location != null) {
                    GroupManager.INSTANCE.reportLocation(location);
                }
            }
            HANDLER.postDelayed(this, INTERVAL_MS);
        }
    };

    /**
     * Restarts the loop, so calling it again after a join never runs two loops.
     */
    public static void startLoop() {
        HANDLER.removeCallbacks(LOOP);
        HANDLER.post(LOOP);
    }

    private static Location lastLocation() {
        LocationManager lm = (LocationManager) MainApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        try {
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            L.w(TAG, "no location permission");
            return null;
        }
    }
}
