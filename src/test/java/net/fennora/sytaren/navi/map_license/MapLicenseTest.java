package net.fennora.sytaren.navi.map_license;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The map licences: the activation server (its stand-in) refuses the Baidu map, and the Baidu route planning is
 * told; the moto binding of AMap navigation is refused without a connected moto, with the reason.
 */
@RunWith(RobolectricTestRunner.class)
public class MapLicenseTest {

    @Test
    public void refusedActivationAndMotoBindingAreTold() throws Exception {
        String seen = NaviJobs.licence(Robolectric.buildActivity(Activity.class).get());
        assertTrue(seen, seen.matches("Baidu map activation: server asked \\[checklicense.*\\], told \\[error ERROR_LICENSE\\], active false; "
                + "moto binding: \\[-6 请先连接车机\\]"));
    }
}
