package scratch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import java.util.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() throws Exception {
        ShadowLog.stream = System.out;
        Activity a = Robolectric.buildActivity(Activity.class).get();
        Application app = a.getApplication();
        com.amap.api.location.AMapLocationClient.updatePrivacyShow(a, true, true);
        com.amap.api.location.AMapLocationClient.updatePrivacyAgree(a, true);
        android.content.ComponentName aps = new android.content.ComponentName(app, com.amap.api.location.APSService.class);
        android.os.IBinder binder = Robolectric.buildService(com.amap.api.location.APSService.class).create().get().onBind(new android.content.Intent().setComponent(aps));
        if (System.getProperty("bind") != null) shadowOf(app).setComponentNameAndServiceForBindService(aps, binder);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationProviderProxy proxy = LocationProviderProxy.get();
        proxy.init(app);
        List<String> fixes = new ArrayList<>();
        LocationProviderProxy.ILocationListener listener = new LocationProviderProxy.ILocationListener() {
            @Override
            public void onGpsLocationProvider(com.amap.api.location.AMapLocation location) {
                fixes.add(location.getLatitude() + "," + location.getLongitude());
            }
            @Override
            public void onLocationError(int code, String msg) {
                fixes.add("error " + code + " " + msg);
            }
        };
        proxy.startGps(listener);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        System.out.println("REQ gps " + shadowOf(manager).getLocationRequests("gps") + " passive " + shadowOf(manager).getLocationRequests("passive") + " network " + shadowOf(manager).getLocationRequests("network") + " listeners " + shadowOf(manager).getLocationUpdateListeners() + " status " + shadowOf(manager).getGpsStatusListeners());
        for (int i = 0; i < 5; i++) {
            ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2304);
            fix.setLongitude(121.4737);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8);
            fix.setExtras(extras);
            android.location.GnssStatus.Builder b = new android.location.GnssStatus.Builder();
            for (int k = 1; k <= 8; k++) b.addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, k, 40f, 45f, 90f, true, true, true, false, 0f, false, 0f);
            shadowOf(manager).simulateGnssStatus(b.build());
            shadowOf(manager).simulateLocation(fix);
            for (int j = 0; j < 5; j++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        }
        System.out.println("FIXES " + fixes);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String s = java.util.Arrays.toString(e.getValue());
            if (s.contains("amap") || s.contains("com.loc")) System.out.println("THREAD " + e.getKey().getName() + " " + s.substring(0, Math.min(800, s.length())));
        }
    }
}
