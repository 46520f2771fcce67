package net.fennora.sytaren.navi.layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.layer.driver.MirrorFollowDriver;
import net.fennora.sytaren.navi.layer.driver.MirrorTalkieDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The map page as the cards open it: its first driver by "Type", back, voice words; the map kept. */
@RunWith(RobolectricTestRunner.class)
public class AMapLayerTest {

    @After
    public void tearDown() {
        LayerManager.get().releasePhoneImpl();
    }

    private AMapLayer open(Bundle extras) {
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
        LayerManager.get().replaceAll(new AMapLayer(), extras);
        ShadowLooper.idleMainLooper();
        return (AMapLayer) LayerManager.get().getTop();
    }

    @Test
    public void typeFiveOpensTheTalkieAndOthersTheFollowingMap() {
        Bundle talkie = new Bundle();
        talkie.putInt("Type", 5);
        AMapLayer layer = open(talkie);
        assertEquals(5, layer.getMapType());
        assertTrue(layer.getTopDriver() instanceof MirrorTalkieDriver);
        TextView room = layer.getTopDriver().view.findViewById(R.id.tv_room_name);
        assertEquals(layer.getContext().getString(R.string.talkie_no_room), room.getText().toString());

        AMapLayer map = open(new Bundle());
        assertTrue(map.getTopDriver() instanceof MirrorFollowDriver);
        assertArrayEquals(new String[] {"navigation_map"}, map.getBizTypes());
        assertFalse("the first driver leaves back to the page stack", map.onBackPressed());
    }

    @Test
    public void theChosenMapIsKeptAndTold() {
        MapEngineController controller = MapEngineController.get();
        List<Integer> told = new ArrayList<>();
        MapEngineController.OnCurrentMapChangeListener listener = told::add;
        controller.registerMapChangeListener(listener);
        controller.admitCurrentMap(MapEngineController.MAP_TYPE_GD);
        told.clear();

        controller.changeOtherMapType(type -> told.add(-type));
        ShadowLooper.idleMainLooper();
        assertTrue(controller.isPreMapTypeBd());
        assertEquals(List.of(11, -11), told);
        controller.admitCurrentMap(12);
        controller.admitCurrentMap(MapEngineController.MAP_TYPE_BD);
        ShadowLooper.idleMainLooper();
        assertEquals("unknown and unchanged types are not told", 2, told.size());
        controller.unRegisterMapChangeListener(listener);
    }
}
