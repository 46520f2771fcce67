package net.fennora.sytaren.navi.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK key answered expired by the key server (its stand-in refuses), its gates closed; the PSN rights check of moto
 * navigation: without a PSN token the caller is told and the moto is left.
 */
@RunWith(RobolectricTestRunner.class)
public class PSNCheckerTest {

    @Test
    public void theKeyIsRefusedAndMotoWithoutPsnTokenIsToldAndFallsBack() throws Exception {
        assertEquals("key server answered [true]: key valid false, flavor 16 of channel chA passes false; "
                + "PSN check on true, told [error 1018, complete], vehicle now GASOLINE_CAR",
                NaviJobs.psn(Robolectric.buildActivity(Activity.class).get()));
    }
}
