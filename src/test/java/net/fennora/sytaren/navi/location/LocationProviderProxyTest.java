package net.fennora.sytaren.navi.location;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GPS provider as navigation starts it: refused without the location permission, started with it. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderProxyTest {

    @After
    public void tearDown() {
        LocationProviderProxy.get().destroy();
    }

    @Test
    public void gpsIsRefusedWithoutThePermissionAndStartsWithIt() throws Exception {
        String seen = NaviJobs.location(Robolectric.buildActivity(Activity.class).get());
        assertTrue(seen, seen.startsWith("without the location permission: [error -1001 无定位权限]; "
                + "with it, GPS provider AMapGpsLocationProvider started true"));
    }
}
