package com.example.amap_flutter_search;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The amap_flutter_search channel as Dart calls it, over the served AMap search SDK. */
@RunWith(RobolectricTestRunner.class)
public class AmapFlutterSearchPluginTest {

    @Test
    public void privacyAndKeyAreTakenSilentlyAndAnEmptyKeywordGetsTheErrorCode() throws Exception {
        String seen = NaviJobs.searchChannel(Robolectric.buildActivity(Activity.class).get());
        assertTrue(seen, seen.startsWith("updatePrivacyStatement and setApiKey answer 0 replies; empty keyword -> [error: 1001 null]"));
    }
}
