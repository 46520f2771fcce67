package com.example.amap_flutter_search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The amap_flutter_search channel as Dart calls it, over the served AMap search SDK and AMap's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AmapFlutterSearchPluginTest {

    @Test
    public void keywordAndAroundSearchesListThePlacesAndAnEmptyKeywordGetsTheErrorCode() throws Exception {
        String seen = NaviJobs.searchChannel(Robolectric.buildActivity(Activity.class).get());
        assertEquals("updatePrivacyStatement and setApiKey answer 0 replies; empty keyword -> [error: 1001 null]"
                + "; searchKeyword 加油站 -> [[中石化加油站(南京西路) 黄浦区, 中石油加油站(世纪大道) 浦东新区, 中石化加油站(长安街) 东城区]]"
                + "; searchAround 1000 m -> [[中石化加油站(南京西路) 黄浦区]]; two at once -> 1 + 1 replies; the server was asked 2 searches", seen);
    }
}
