package net.fennora.sytaren.mirror.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fennora.sytaren.baidumap.view.BaiduMapView;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.sytaren.baidumap.view.SearchSpeechView;
import net.sytaren.baidumap.view.SytarenMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone home's Baidu map: shown and hidden, its search page picked by voice, back. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapPresenterTest {

    @Test
    public void showsTheMapAndPicksASpokenPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        BaiduMapPresenter presenter = new BaiduMapPresenter(container);
        List<Integer> told = new ArrayList<>();
        presenter.setOnBaiduMapListener(told::add);

        assertFalse(presenter.showBaiduMapContainer());
        assertTrue(presenter.showBaiduMapView());
        assertTrue(presenter.isBaiduMapVisibility());
        BaiduMapView mapView = (BaiduMapView) container.getChildAt(0);
        assertTrue(mapView.isShowBaiduMap());
        SytarenMapView map = mapView.mapView;
        assertTrue(map.isMapFollowing());

        // The search page on top: the voice session's choices go to it, the spoken pick moves the map.
        mapView.onClickSearchButton();
        SearchSpeechView page = SearchSpeechView.getShown();
        BMapBridge.SuggestionInfo place = new BMapBridge.SuggestionInfo();
        place.setKey("天安门");
        place.setLatitude(39.9087);
        place.setLongitude(116.3975);
        VoiceStateProxy.get().supportAction("去天安门", "", null, Collections.singletonList(place), 0, -1);
        assertEquals(1, page.getResults().size());
        assertEquals(2, VoiceStateProxy.get().getPageVoiceType());
        VoiceStateProxy.get().speechSelect(0);
        assertNull(SearchSpeechView.getShown());
        assertFalse(map.isMapFollowing());
        assertEquals(39.9087, map.getMap().getMapStatus().target.latitude, 1e-6);
        assertEquals(0, VoiceStateProxy.get().getPageVoiceType());

        // Back closes an open search page first, then is the home's again.
        mapView.onClickSearchButton();
        assertTrue(presenter.onBackPressed());
        assertFalse(presenter.onBackPressed());

        presenter.hideBaiduMapView();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(List.of(View.VISIBLE, View.GONE), told);
        presenter.onDestroy();
        assertEquals(0, container.getChildCount());
    }
}
