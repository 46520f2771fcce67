package net.fennora.sytaren.mirror.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import net.fennora.custom.home.utils.CustomHomeViewFactory;
import net.fennora.custom.home.base.BaseWidgetView;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.mapengine.MapEngineController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The big map widget follows the current map engine: the Baidu split map for Baidu, AMap's else. */
@RunWith(RobolectricTestRunner.class)
public class WidgetMapBigTest {

    @Test
    public void widgetSwapsItsMapWithTheEngine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);
        CustomHomeViewFactory.INSTANCE.registerWidget(WidgetMapBig.class);
        BaseWidgetView widget = CustomHomeViewFactory.INSTANCE.createWidget(activity, WidgetMapBig.KEY);
        ViewGroup root = widget.findViewById(R.id.fl_root);

        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_BD);
        assertTrue(root.getChildAt(0) instanceof SplitBdMapView);
        SplitBdMapView bd = (SplitBdMapView) root.getChildAt(0);
        assertEquals(16, bd.getMapView().getMapType());
        assertTrue(bd.getMapView().isShowBaiduMap());

        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof SplitGdMapView);
    }
}
