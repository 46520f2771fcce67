package net.fennora.sytaren.navi.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PSN rights check of moto navigation: without a PSN token the caller is told and the moto is left. */
@RunWith(RobolectricTestRunner.class)
public class PSNCheckerTest {

    @Test
    public void motoWithoutPsnTokenIsToldAndFallsBack() throws Exception {
        assertEquals("PSN check on true, told [error 1018, complete], vehicle now GASOLINE_CAR",
                NaviJobs.psn(Robolectric.buildActivity(Activity.class).get()));
    }
}
