package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Feedback: a contact that is no phone or mail is refused; a valid one sends the text to the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackSystemLayerTest {

    /** From my settings: the feedback row, the form filled, sent first with a bad contact, then a good one. */
    public static String sendFeedback(Activity activity) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            SettingsTestSupport.tap(activity, R.id.item_feed_back);
            FeedBackSystemLayer page = (FeedBackSystemLayer) LayerManager.get().getPhoneImpl().getTop();
            SettingsTestSupport.await(() -> server.received.containsKey("feedback"));
            page.tvSecondSelect2.setText("connection");
            page.tvSecondSelect3.setText("often");
            page.mEtFeedContent.setText("the car screen goes black");
            page.mEtContact.setText("not a contact");
            SettingsTestSupport.tap(page.mBtnSubmit);
            int afterBad = server.received.get("feedback").size();
            page.mEtContact.setText("13912345678");
            SettingsTestSupport.tap(page.mBtnSubmit);
            SettingsTestSupport.await(() -> server.received.get("feedback").size() == afterBad + 1);
            JSONObject sent = server.received.get("feedback").get(server.received.get("feedback").size() - 1);
            // the page closes itself 100 ms after the success toast
            for (int i = 0; i < 20 && LayerManager.get().getPhoneImpl().getTop() == page; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            boolean closed = LayerManager.get().getPhoneImpl().getTop() != page;
            return "requests before a valid contact: " + afterBad + "; sent: " + sent.getString("action_name")
                    + " \"" + sent.getJSONObject("data").getString("content") + "\"; page closed: " + closed;
        } finally {
            SettingsTestSupport.backToMySettings();
            server.stop();
        }
    }

    @Test
    public void feedbackWithAValidContactReachesTheServer() throws Exception {
        // the one request before the valid contact is the page's question list
        assertEquals("requests before a valid contact: 1; sent: submit \"the car screen goes black\"; page closed: true",
                sendFeedback(SettingsTestSupport.mySettings()));
    }
}
