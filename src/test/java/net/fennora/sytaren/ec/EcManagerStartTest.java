package net.fennora.sytaren.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** The host starts the SDK (preInit), the phone home starts the car link (init). */
@RunWith(RobolectricTestRunner.class)
public class EcManagerStartTest {

    private static boolean carCanConnect() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 10922), 200);
                return true;
            } catch (IOException e) {
                Thread.sleep(30);
            }
        }
        return false;
    }

    @Test
    public void initOpensTheCarLinkAndTakesTheCarsEvents() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        EcManager manager = EcManager.getManager();
        manager.preInit(app, "test-key");
        try {
            assertTrue(manager.init());
            assertFalse("a second init leaves the running link alone", manager.init());
            assertTrue("the car link listens for the car", carCanConnect());

            PXCService pxc = PXCService.getInstance(app);
            assertSame(manager, pxc.mOuterPxcCallback);
            pxc.mInnerPxcCallback.onReceiveBluetoothInfo("AA:BB:CC:DD:EE:FF", "Car", "1234");
            assertEquals("AA:BB:CC:DD:EE:FF", BluetoothAutoLinkHelper.getInstance().getBlueToothMac());
            assertEquals("Car", BluetoothAutoLinkHelper.getInstance().getBlueToothName());
        } finally {
            try {
                manager.onDestroy();
            } catch (NullPointerException e) {
                // Robolectric's Wi-Fi Direct channel has no listener map: the scan stop fails, and
                // what the SDK would release after it is released here
                BleBridge.getImpl().destroy();
            }
            PXCService.sInstance = null;
        }
    }
}
