package net.fennora.sytaren.sdk_communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import net.fennora.sytaren.ECTinyPlus;
import net.fennora.sytaren.sdk.DataService;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk.IRemoteService;
import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_MIRROR_START;
import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_RVINFO;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.mcu.P2C.MCU_P2C_OTA_DATA;
import net.fennora.sytaren.test.TestPxc;
import net.fennora.sytaren.utils.SystemNotifyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.carlink.HeadUnit;

/** The other PXC pairs on 10922 (MCU-Lite with ECTinyPlus protobuf, RV), discovery and the link services. */
/**
 * The keep-alive service follows the car link. Waits here: with BuildConfigBridge's implementation
 * class unnamed (its name is a hidden string), the bridge answers its defaults (pipe SDK: no
 * connect/disconnect notifications, runOnConnectDevicePermissionGrant does nothing), so the service
 * is never bound nor told of the link; BuildConfigBridgeImpl also waits for PermissionCheck.
 */
@RunWith(RobolectricTestRunner.class)
public class PxcKeepAliveTest {
    PXCService service;
    HeadUnit unit;

    @Before
    public void setUp() {
        service = PXCService.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(service.startListener(true));
        unit = new HeadUnit("127.0.0.1", 10922);
    }

    @After
    public void tearDown() {
        unit.close();
        service.release();
        PXCService.sInstance = null;
    }

    @Test
    public void keepAliveServiceStaysInTheForegroundWhileTheCarIsLinked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PXCKeepAliveService keepAlive = Robolectric.setupService(PXCKeepAliveService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PXCKeepAliveService.class), keepAlive.onBind(null));
        SystemNotifyManager.getInstance().init();
        shadowOf(Looper.getMainLooper()).idle();

        unit.connect();
        long end = System.currentTimeMillis() + 10000;
        while (!keepAlive.isForeground.get() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotNull(shadowOf(keepAlive).getLastForegroundNotification());
        unit.answerHeartBeats = false;
        end = System.currentTimeMillis() + 15000;
        while (keepAlive.isForeground.get() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(keepAlive).isForegroundStopped());
    }

}
