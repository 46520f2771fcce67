package net.fennora.sytaren.navi.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.mirror.presenter.PhoneStandardPresenter;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.state.NavigationStopType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The navigation page as the phone home's navi card opens it, closed when the navigation stops.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviLayerTest {

    @After
    public void tearDown() {
        LayerManager.get().releasePhoneImpl();
        NaviDataManager.navigating.set(false);
    }

    private LayerManagerImpl phoneLayers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        LayerManagerImpl[] impl = new LayerManagerImpl[1];
        Owner owner = new Owner() {
        };
        impl[0] = new LayerManagerImpl(new LayerHost() {
            @NonNull public LayerManagerImpl getLayerManager() { return impl[0]; }
            @NonNull public ViewGroup getContainer(int id) { return container; }
            @NonNull public Context getContext() { return activity; }
            @NonNull public Owner getOwner() { return owner; }
            public void visible() { }
            public void gone() { }
            public void onResume(@Nullable Layer popped) { }
            public void onPause(@NonNull Layer top) { }
            public void onBackPressed() { }
            public void onLayerAdd(@NonNull Layer top) { }
            public void onLayerPop(@NonNull Layer popped) { }
        });
        LayerManager.get().setPhoneImpl(impl[0]);
        return impl[0];
    }

    @Test
    public void naviCardOpensTheNavigationPageWhichGivesWayToTheMapWhenItStops() {
        NaviDataManager manager = NaviDataManager.get();
        manager.init(RuntimeEnvironment.getApplication(), 0);
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);
        LayerManagerImpl phone = phoneLayers();
        PhoneStandardPresenter home = new PhoneStandardPresenter(phone);

        home.onExecuteAppPage(1);
        ShadowLooper.idleMainLooper();
        assertTrue("not navigating: the card opens the map", phone.getTop() instanceof AMapLayer);

        // the navi SDK has started the navigation (NaviDataManager.onStartNavigation sets this)
        NaviDataManager.navigating.set(true);
        home.onExecuteAppPage(1);
        ShadowLooper.idleMainLooper();
        NaviLayer page = (NaviLayer) phone.getTop();
        assertEquals(1, phone.getLayerCount());
        assertTrue(page.getView().findViewById(R.id.tv_stop_navi).isShown());

        // the SDK's stop completes the navigation; the page closes and the map comes back
        manager.completeNavigation(NavigationStopType.CLICK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(phone.getTop() instanceof AMapLayer);
        assertEquals(1, phone.getLayerCount());
    }
}
