package net.fennora.sytaren.baidumap.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.speech.presenter.SpeechTestSupport;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.sytaren.baidumap.utils.GroupInfoManager;
import net.sytaren.baidumap.view.mirror.MirrorSearchView;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.carlink.HeadUnit;

/**
 * The Baidu map pages: the map page's search (the car keyboard's search key), its voice words; the group's
 * map reopened where it was left unless it followed the car.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapLayerTest {

    private Layer layer;

    @After
    public void tearDown() {
        // the map views leave the navigation listeners, as the page's end does
        if (layer != null) {
            layer.finish();
            ShadowLooper.idleMainLooper();
        }
        LayerManager.get().releasePhoneImpl();
    }

    private Layer show(Layer page, Bundle args) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsTestSupport.phoneStack(activity);
        LayerManager.get().replaceAll(page, args);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        layer = LayerManager.get().getTop();
        return layer;
    }

    @Test
    public void searchPageFindsThePlacesSearchedBeforeAndVoiceWordsDriveTheMap() throws Exception {
        ActivityController<EcActivity> home = NaviJobs.openHome(RuntimeEnvironment.getApplication());
        HeadUnit car = SpeechTestSupport.carWithVoice(home.get());
        try {
            assertEquals("search page MirrorSearchView lists 0, after the car keyboard's search key: 西湖; the map: traffic false, "
                    + "overlook 0.0; \"打开实时路况\" to BaiduMapLayer answered \"好的\": traffic true, overlook 0.0; "
                    + "\"3D车头朝上\" to BaiduMapLayer answered \"好的\": traffic true, overlook -45.0; "
                    + "\"请打开路况\" to BaiduMapLayer not taken: traffic true, overlook -45.0", NaviJobs.baiduPages(home.get(), car));
        } finally {
            SpeechTestSupport.carLeaves(car);
            NaviJobs.closeHome(home);
        }
    }

    @Test
    public void groupMapReopensWhereItWasLeftUnlessItFollowed() {
        GroupMapLayer.BD_MAP_GROUP_STATUS = "";
        // still in the group (an earlier test may have left it)
        GroupInfoManager.isExitBySelf = false;
        GroupMapLayer group = (GroupMapLayer) show(new GroupMapLayer(), new Bundle());
        assertTrue(group.mapView.isMapFollowing());
        group.mapView.showPlace(30.25, 120.15);
        group.finish();
        ShadowLooper.idleMainLooper();

        GroupMapLayer again = (GroupMapLayer) show(new GroupMapLayer(), new Bundle());
        assertFalse(again.mapView.isMapFollowing());
        assertEquals(30.25, again.mapView.getMap().getMapStatus().target.latitude, 1e-6);

        again.mapView.resetLocation();
        again.finish();
        ShadowLooper.idleMainLooper();
        GroupMapLayer following = (GroupMapLayer) show(new GroupMapLayer(), new Bundle());
        assertNull(GroupMapLayer.BD_MAP_GROUP_STATUS);
        assertTrue(following.mapView.isMapFollowing());
    }
}
