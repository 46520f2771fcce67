package net.fennora.sytaren.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.wifi.p2p.WifiP2pManager;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.ProjectionJobs;

import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.List;

/**
 * Wi-Fi Direct: once the P2P group with the car as owner is formed, the program's receiver
 * connects the car link to the owner's 10930 (0x70000010), and the car then links on 10922.
 */
@RunWith(RobolectricTestRunner.class)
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

    @After
    public void tearDown() {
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
        Start.dropDiscovery();
        // the helper and scanner keep the context and P2P manager they were made with; this test's
        // application gets its own
        WifiDirectConnectHelper.sInstance = null;
        WifiDirectScanner.mInstance = null;
        WifiDirectHandler.mInstance = null;
        WifiDirectConnectHelper.getInstance(app).init();

        assertEquals(List.of("wifi direct connected", "0x70000010", "linked"), ProjectionJobs.wifiDirect(app, service));
    }
}
