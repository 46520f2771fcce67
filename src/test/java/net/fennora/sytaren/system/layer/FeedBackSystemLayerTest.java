package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Feedback: its choices come from the server; it is sent only with a phone, mail or QQ contact. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackSystemLayerTest {

    @Test
    public void feedbackWithAValidContactReachesTheServer() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayerManagerImpl phone = SettingsTestSupport.phoneStack(activity);
        phone.add(new FeedBackSystemLayer());
        ShadowLooper.idleMainLooper();
        FeedBackSystemLayer page = (FeedBackSystemLayer) phone.getTop();
        assertTrue(SettingsTestSupport.await(() -> server.received.containsKey("feedback")));

        page.tvSecondSelect2.setText("connection");
        page.tvSecondSelect3.setText("often");
        page.mEtFeedContent.setText("the car screen goes black");
        page.mEtContact.setText("not a contact");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        page.mBtnSubmit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, server.received.get("feedback").size());

        page.mEtContact.setText("13912345678");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        page.mBtnSubmit.performClick();
        assertTrue(SettingsTestSupport.await(() -> server.received.get("feedback").size() == 2));
        JSONObject sent = server.received.get("feedback").get(1);
        assertEquals("submit", sent.getString("action_name"));
        assertEquals("the car screen goes black", sent.getJSONObject("data").getString("content"));
        server.stop();
    }
}
