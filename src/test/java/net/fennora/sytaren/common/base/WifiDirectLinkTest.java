package net.fennora.sytaren.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.Collections;

import standin.carlink.HeadUnit;

/**
 * Wi-Fi Direct: once the P2P group with the car as owner is formed, the program's receiver
 * connects the car link to the owner's 10930 (0x70000010), and the car then links on 10922.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDirectLinkTest.ShadowP2pManager.class)
public class WifiDirectLinkTest {
    /** Robolectric's Wi-Fi P2P leaves stopPeerDiscovery to the framework, which needs a live channel. */
    @Implements(WifiP2pManager.class)
    public static class ShadowP2pManager extends ShadowWifiP2pManager {
        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    PXCService service;
    HeadUnit unit;

    @After
    public void tearDown() {
        if (unit != null) {
            unit.close();
        }
        service.release();
        PXCService.sInstance = null;
    }

    @Test
    public void formedGroupLinksTheCarThatOwnsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (PXCService.sInstance != null) {
            // a link service an earlier start left behind, with that start's callbacks
            PXCService.sInstance.release();
            PXCService.sInstance = null;
        }
        service = PXCService.getInstance(app);
        assertTrue(service.startListener(true));
        unit = new HeadUnit("127.0.0.1", 10922);
        unit.announce(InetAddress.getLoopbackAddress(), "FennoRa", Collections.singletonMap("huid", "HU-0002"));
        MDNSClient.sInstance = null;
        // the helper and scanner keep the context and P2P manager they were made with; this test's
        // application gets its own
        WifiDirectConnectHelper.sInstance = null;
        WifiDirectScanner.mInstance = null;
        WifiDirectHandler.mInstance = null;
        WifiDirectConnectHelper.getInstance(app).init();

        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();

        long end = System.currentTimeMillis() + 10000;
        while (!service.getPXCForCar().isConnecting() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(WifiDirectService.mWifiDirectConnected);
        assertEquals(0x70000010, unit.phoneAnswer.cmd);
        assertTrue(service.getPXCForCar().isConnecting());
    }
}
