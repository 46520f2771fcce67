package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Web pages: the JS bridge is there for the page, and a tel: link without the car's calling is a phone call. */
@RunWith(RobolectricTestRunner.class)
public class ConnectWebviewLayerTest {

    /** A web page in the app's web layer: its JS bridge, and where a tel: link goes with calling on the car off. */
    public static String telLink() {
        Bundle args = new Bundle();
        args.putString(ConnectWebviewLayer.KEY_URL, "http://127.0.0.1:1/help.html");
        args.putString(ConnectWebviewLayer.KEY_TITLE, "Help");
        LayerManager.get().getPhoneImpl().add(new ConnectWebviewLayer(), args);
        ShadowLooper.idleMainLooper();
        ConnectWebviewLayer page = (ConnectWebviewLayer) LayerManager.get().getPhoneImpl().getTop();
        boolean bridge = shadowOf(page.mWebView).getJavascriptInterface("AndroidInterface") != null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities started before this job
        }
        boolean handled = page.mWebViewActionListener.shouldOverrideUrlLoading(page.mWebView, "tel:10086");
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return "JS bridge AndroidInterface: " + bridge + "; tel:10086 handled: " + handled + ", started "
                + (call == null ? "nothing" : call.getAction() + " " + call.getDataString());
    }

    @Test
    public void telLinkWithoutCarCallingCallsOnThePhone() {
        SettingsTestSupport.phoneStack(Robolectric.buildActivity(BaseActivity.class).setup().get());
        assertEquals("JS bridge AndroidInterface: true; tel:10086 handled: true, started android.intent.action.CALL tel:10086",
                telLink());
    }

    @Test
    public void aMailLinkWithNoMailAppLeavesThePageUp() {
        SettingsTestSupport.phoneStack(Robolectric.buildActivity(BaseActivity.class).setup().get());
        Bundle args = new Bundle();
        args.putString(ConnectWebviewLayer.KEY_URL, "http://127.0.0.1:1/help.html");
        LayerManager.get().getPhoneImpl().add(new ConnectWebviewLayer(), args);
        ShadowLooper.idleMainLooper();
        ConnectWebviewLayer page = (ConnectWebviewLayer) LayerManager.get().getPhoneImpl().getTop();
        // no app on the phone takes a mailto: link
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(page.mWebViewActionListener.shouldOverrideUrlLoading(page.mWebView, "mailto:help@example.com"));
    }
}
