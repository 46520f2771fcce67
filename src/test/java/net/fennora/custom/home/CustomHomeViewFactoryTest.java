package net.fennora.custom.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import net.fennora.custom.home.annotation.SnapshotRes;
import net.fennora.custom.home.annotation.WidgetView;
import net.fennora.custom.home.base.BaseWidgetView;
import net.fennora.custom.home.enums.WidgetSizeType;
import net.fennora.custom.home.model.WidgetData;
import net.fennora.custom.home.utils.CustomHomeViewFactory;

import com.galvato.miaokong.start.HomeJobs;

import net.fennora.sytaren.ec.EcManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Staggered home widgets: registered by their annotations, listed by slot size, built by key. */
@RunWith(RobolectricTestRunner.class)
public class CustomHomeViewFactoryTest {

    @WidgetView(key = "test_small", title = "Small", sizeTypes = {WidgetSizeType.S3_1, WidgetSizeType.S3_2})
    @SnapshotRes(resId = 7)
    public static class SmallWidget extends BaseWidgetView {
        boolean created;

        public SmallWidget(Context context) {
            this(context, null);
        }

        public SmallWidget(Context context, AttributeSet attrs) {
            super(context, attrs, 0);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.grid_image_view;
        }

        @Override
        public void onCreate() {
            created = true;
        }
    }

    @WidgetView(key = "test_big", title = "Big", sizeTypes = {WidgetSizeType.S3_6})
    public static class BigWidget extends SmallWidget {
        public BigWidget(Context context) {
            super(context);
        }
    }

    @Test
    public void widgetsBySizeAndKey() {
        Context context = RuntimeEnvironment.getApplication();
        CustomHomeViewFactory.INSTANCE.registerWidget(SmallWidget.class);
        CustomHomeViewFactory.INSTANCE.registerWidget(BigWidget.class);

        WidgetData[] small = CustomHomeViewFactory.INSTANCE.getWidget(WidgetSizeType.S3_2);
        assertEquals(1, small.length);
        assertEquals(new WidgetData("test_small", "Small", null, 7), small[0]);
        List<String> big = CustomHomeViewFactory.INSTANCE.getWidgetKeyBySizeType(WidgetSizeType.S3_6);
        assertArrayEquals(new Object[]{"test_big"}, big.toArray());

        BaseWidgetView widget = CustomHomeViewFactory.INSTANCE.createWidget(context, "test_big");
        assertTrue(widget instanceof BigWidget);
        assertTrue(((BigWidget) widget).created);
        assertEquals(1, widget.getChildCount());
        assertNull(CustomHomeViewFactory.INSTANCE.createWidget(context, "none"));
    }

    @Test
    public void theStartRegistersTheProgramsWidgets() {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        String seen = HomeJobs.widgets(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(seen, seen.contains("widget_weather") && seen.contains("widget_map_hud") && seen.contains("map_big")
                && !seen.endsWith("built: none"));
    }
}
