package net.fennora.sytaren.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.R;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The WeChat card's permission page: lists what the car screens need and tells the cards whether WeChat messages can be read. */
@RunWith(RobolectricTestRunner.class)
public class DangerousPermissionFragmentTest {

    private final List<Pair<?, ?>> heard = new ArrayList<>();

    @Subscribe
    public void onEvent(Pair<?, ?> pair) {
        heard.add(pair);
    }

    @Test
    public void listsPermissionsAndTellsTheCards() {
        // The car link's start (EcManager.preInit) follows the activities, as here.
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        EventBus.getDefault().register(this);
        Bundle bundle = new Bundle();
        bundle.putInt("from_which", 0);
        ActivityBridge.getImpl().replaceFragment(new DangerousPermissionFragment(), bundle);
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().unregister(this);

        assertTrue(ActivityBridge.getImpl().isTopDangerFragment());
        LinearLayout rows = activity.findViewById(R.id.ll_permissions);
        String readNotification = activity.getString(R.string.permission_content_read_notification);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.permission_state_denied, readNotification)));
        assertEquals(List.of(Pair.create(0, false)), heard);
    }
}
