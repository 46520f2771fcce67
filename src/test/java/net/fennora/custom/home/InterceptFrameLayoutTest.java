package net.fennora.custom.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fennora.custom.home.base.InterceptFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Home edit mode: a long press enters it; then a tap on the corner deletes and elsewhere opens. */
@RunWith(RobolectricTestRunner.class)
public class InterceptFrameLayoutTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void longPressThenEditTaps() {
        InterceptFrameLayout cell = new InterceptFrameLayout(RuntimeEnvironment.getApplication());
        cell.layout(0, 0, 100, 100);
        List<String> events = new ArrayList<>();
        kotlin.jvm.functions.Function1<InterceptFrameLayout, kotlin.Unit> longPress = v -> {
            events.add("long");
            v.setEditMode(true);
            return kotlin.Unit.INSTANCE;
        };
        cell.setOnLongClickListener(longPress);
        cell.setOnDeleteClick(v -> {
            events.add("delete");
            return kotlin.Unit.INSTANCE;
        });
        kotlin.jvm.functions.Function1<InterceptFrameLayout, kotlin.Unit> tap = v -> {
            events.add("click");
            return kotlin.Unit.INSTANCE;
        };
        cell.setOnClickListener(tap);

        touch(cell, MotionEvent.ACTION_DOWN, 50, 50);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(cell, MotionEvent.ACTION_UP, 50, 50);
        touch(cell, MotionEvent.ACTION_DOWN, 90, 10);
        touch(cell, MotionEvent.ACTION_UP, 90, 10);
        touch(cell, MotionEvent.ACTION_DOWN, 40, 60);
        touch(cell, MotionEvent.ACTION_UP, 40, 60);
        assertEquals(List.of("long", "delete", "click"), events);
    }

    @Test
    public void aCancelledPressReachesTheChildren() {
        InterceptFrameLayout cell = new InterceptFrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(cell.getContext());
        child.setClickable(true);
        cell.addView(child);
        cell.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        cell.layout(0, 0, 100, 100);

        touch(cell, MotionEvent.ACTION_DOWN, 50, 50);
        assertTrue(child.isPressed());
        touch(cell, MotionEvent.ACTION_CANCEL, 50, 50);
        assertFalse(child.isPressed());
    }
}
