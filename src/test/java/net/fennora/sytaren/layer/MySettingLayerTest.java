package net.fennora.sytaren.layer;

import static org.junit.Assert.assertTrue;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.layer.AccountManagermentLayer;
import net.fennora.sytaren.system.layer.FeedBackSystemLayer;
import net.fennora.sytaren.system.layer.MirrorLoginPhoneNumberLayer;
import net.fennora.sytaren.utils.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** My settings: the user row opens the login while signed out and the account page once signed in. */
@RunWith(RobolectricTestRunner.class)
public class MySettingLayerTest {

    @Test
    public void rowsOpenTheirPages() throws Exception {
        SettingsTestSupport.server();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayerManagerImpl phone = SettingsTestSupport.phoneStack(activity);
        phone.add(new MySettingLayer());
        ShadowLooper.idleMainLooper();

        click(activity, R.id.user_area);
        assertTrue(phone.getTop() instanceof MirrorLoginPhoneNumberLayer);
        phone.pop();

        Accounts.setToken(MainApplication.getInstance(), "token-1");
        click(activity, R.id.user_area);
        assertTrue(phone.getTop() instanceof AccountManagermentLayer);
        phone.pop();

        click(activity, R.id.item_feed_back);
        assertTrue(phone.getTop() instanceof FeedBackSystemLayer);
    }

    private static void click(BaseActivity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
