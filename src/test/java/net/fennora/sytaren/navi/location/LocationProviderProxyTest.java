package net.fennora.sytaren.navi.location;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GPS provider as navigation starts it: refused without the location permission, fixes heard with it; an LBS fix keeps its district. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderProxyTest {

    @After
    public void tearDown() {
        LocationProviderProxy.get().destroy();
    }

    @Test
    public void gpsIsRefusedWithoutThePermissionAndReportsTheFixesWithIt() throws Exception {
        String seen = NaviJobs.location(Robolectric.buildActivity(Activity.class).get());
        assertEquals("without the location permission: [error -1001 无定位权限]; with it, GPS provider "
                + "AMapGpsLocationProvider started true, fixes heard [31.2285,121.4782 with 8 satellites], "
                + "satellites kept 8, current location 31.2285,121.4782; LBS fix [31.2285,121.4782] kept in 黄浦区 (310101), "
                + "人民大道200号", seen);
    }
}
