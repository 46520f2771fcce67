package net.fennora.sytaren.sdk_communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.os.Looper;

import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.NotificationService;
import net.fennora.sytaren.ThirdAppService;
import net.fennora.sytaren.common.control.CarDevice;
import net.fennora.sytaren.common.control.PhoneControlCarTestKt;
import net.fennora.sytaren.sdk.DataService;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk.IRemoteService;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_PHONE_CONTROL_CAR_RESULT;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REGISTER_CAR_UUID;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REQUEST_PHONE_SYSTEM_MESSAGE_NOTIFICATION;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SEND_BTN_EVENT_TO_PHONE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_STOP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NAVI_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_NOTIFICATION_MESSAGE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_CONTROL_CAR;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_REGISTER_CAR_UUID_RESULT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_UNSUPPORT;
import net.fennora.sytaren.sdk_communication.PXC.ECP_PXC_CMD_ERR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.carlink.HeadUnit;
import standin.carlink.LicenseServer;

/** The PXC server on TCP 10922 with the stand-in head unit on loopback. */
/** The third-app TTS case of PxcServiceTest: it waits for ThirdAppService (EngineManager). */
@RunWith(RobolectricTestRunner.class)
public class PxcServiceNotifyTest {
    /** What reached the program's outer callback, in order. */
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    PXCService service;
    HeadUnit car;

    /** Plays the outer callback the program registers: it answers client info with the reply. */
    final PxcServiceCallBack outer = new PxcServiceCallBack() {
        @Override
        public int onReceiveClientInfo(ECP_C2P_CLIENT_INFO info) {
            info.reply();
            return 0;
        }

        @Override
        public void onVerifyFlavorFailure(String channel, int flavor) {
            events.add("flavorFailure " + channel + " " + flavor);
        }

        @Override
        public void onActivateResultCode(String code) {
            events.add("licence " + code);
        }

        @Override
        public void onPxcForCarConnectChanged(boolean connected) {
            events.add("connected " + connected);
        }

        @Override
        public void onReceiveSwitchToAppPage(int appId, int pageId) {
            events.add("page " + appId + " " + pageId);
        }

        @Override
        public void onReceiveSendBtnEventToPhone(int key, int type) {
            events.add("key " + key + " " + type);
        }
    };

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        service = PXCService.getInstance(app);
        service.setPxcCallback(outer);
        assertTrue(service.startListener(true));
        car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        waitFor(() -> service.getPXCForCar().isConnecting());
    }

    @After
    public void tearDown() {
        car.close();
        service.release();
        PXCService.sInstance = null;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    String event() throws InterruptedException {
        return events.poll(15, TimeUnit.SECONDS);
    }

    HeadUnit.Frame clientInfo(int flavor) throws Exception {
        JSONObject info = new JSONObject().put("flavor", flavor).put("channel", "12345")
                .put("HUID", "HU-0001").put("pxcVersion", "1.0");
        return car.sendJson(ECP_C2P_CLIENT_INFO.CMD, info.toString());
    }

    @Test
    public void thirdAppSpeechIsPlayedOnTheCar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ECSDKService.getInstance().init(new ThirdAppService(app));
        shadowOf((Application) app).grantPermissions("fennora.sdk.permission.DATA_SERVICE");
        IRemoteService sdk = IRemoteService.Stub.asInterface(Robolectric.setupService(DataService.class).onBind(new Intent()));
        sdk.startAudio(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        sdk.processAudio(new byte[640], 640);
        sdk.stopAudio();
        JSONObject start = new JSONObject(car.await(ECP_P2C_AUDIO_START.CMD, 10000).text());
        assertEquals(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS.val(), start.getInt("type"));
        assertEquals(16000, start.getInt("sampleRate"));
        assertEquals(640, car.await(ECP_P2C_AUDIO_TTS_DATA.CMD, 10000).body.length);
        assertEquals(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS.val(), new JSONObject(car.await(ECP_P2C_AUDIO_STOP.CMD, 10000).text()).getInt("type"));
    }

}
