package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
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

    @Test
    public void telLinkWithoutCarCallingCallsOnThePhone() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayerManagerImpl phone = SettingsTestSupport.phoneStack(activity);
        Bundle args = new Bundle();
        args.putString(ConnectWebviewLayer.KEY_URL, "http://127.0.0.1:1/help.html");
        args.putString(ConnectWebviewLayer.KEY_TITLE, "Help");
        phone.add(new ConnectWebviewLayer(), args);
        ShadowLooper.idleMainLooper();
        ConnectWebviewLayer page = (ConnectWebviewLayer) phone.getTop();
        assertNotNull(shadowOf(page.mWebView).getJavascriptInterface("AndroidInterface"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(page.mWebViewActionListener.shouldOverrideUrlLoading(page.mWebView, "tel:10086"));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }
}
