package net.fennora.sytaren.baidumap.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.sytaren.baidumap.communication.DataInputManager;
import net.sytaren.baidumap.model.StoragePoiInfo;
import net.sytaren.baidumap.utils.GroupInfoManager;
import net.sytaren.baidumap.utils.StoragePoiManager;
import net.sytaren.baidumap.view.SearchSpeechView;
import net.sytaren.baidumap.view.SytarenMapView;
import net.sytaren.baidumap.view.mirror.MirrorSearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
        layer.finish();
        ShadowLooper.idleMainLooper();
        LayerManager.get().releasePhoneImpl();
    }

    private BaiduMapLayer open(int action) {
        Bundle args = new Bundle();
        args.putInt(BaiduMapLayer.KEY_ACTION, action);
        return (BaiduMapLayer) show(new BaiduMapLayer(), args);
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
    public void searchPageFindsThePlacesSearchedBefore() {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        StoragePoiManager.get().addHistoryPoi(any, new StoragePoiInfo("西湖", "杭州市西湖区", 30.25, 120.15, "u1"));
        BaiduMapLayer layer = open(3);
        SearchSpeechView page = SearchSpeechView.getShown();
        assertTrue(page instanceof MirrorSearchView);
        assertTrue(page.getResults().isEmpty());
        // the search key of the app's keyboard on the car searches the places searched before
        DataInputManager.get().onKeyboardSearchClick();
        assertEquals("西湖", page.getResults().get(0).getKey());
        assertEquals("西湖", layer.getHistorySearchResult().get(0).getKey());
        assertTrue(layer.mapView.onBackPressed());
        assertFalse(layer.mapView.onBackPressed());
    }

    @Test
    public void voiceWordsDriveTheMap() {
        BaiduMapLayer layer = open(-1);
        SytarenMapView map = layer.mapView.mapView;
        assertTrue(layer.mvwSuccess("打开实时路况", null));
        assertTrue(layer.mvwSuccess("3D车头朝上", null));
        assertFalse("only whole words", layer.mvwSuccess("请打开路况", null));
        ShadowLooper.idleMainLooper();
        assertTrue(map.getMap().isTrafficEnabled());
        assertEquals(-45f, map.getMap().getMapStatus().overlook, 0f);
        assertTrue(layer.mvwSuccess("北向上", null));
        ShadowLooper.idleMainLooper();
        assertEquals(0f, map.getMap().getMapStatus().overlook, 0f);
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
