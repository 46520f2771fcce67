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

import net.fennora.sytaren.ThirdAppService;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.NotificationService;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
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
@RunWith(RobolectricTestRunner.class)
public class PxcServiceTest {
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
    public void serverAnswersEachCommandAndKeepsTheLinkAliveUntilHeartbeatsStop() throws Exception {
        assertEquals(ECP_P2C_UNSUPPORT.CMD, car.send(0x10FF0, null).cmd);
        waitFor(() -> car.heartBeatsAnswered > 0);
        assertEquals("connected true", event());

        car.answerHeartBeats = false;
        assertEquals("connected false", event());
        assertFalse(service.getPXCForCar().isConnecting());
    }

    @Test
    public void clientInfoIsCheckedAndAnswered() throws Exception {
        HeadUnit.Frame reply = clientInfo(Integer.MIN_VALUE);
        assertEquals(ECP_C2P_CLIENT_INFO.CMD + 1, reply.cmd);
        JSONObject json = new JSONObject(reply.text());
        assertEquals("1.0.2", json.getString("pxcVersion"));
        assertTrue(json.getString("pubkey").length() > 0);
        assertTrue(json.getString("encryptedHUID").length() > 0);
        assertTrue(json.has("phoneUUID") && json.has("token"));
        assertNotNull(service.getPXCForCar().getClientInfo());

        // a client info that is not JSON gets the error reply
        assertEquals(ECP_PXC_CMD_ERR.CMD, car.send(ECP_C2P_CLIENT_INFO.CMD, "{flavor".getBytes(StandardCharsets.UTF_8)).cmd);
    }

    @Test
    public void encryptionSwitchesTheControlChannelToTls() throws Exception {
        car.enableTls();
        assertTrue(service.isTLSEnable());
        assertEquals(ECP_C2P_CLIENT_INFO.CMD + 1, clientInfo(Integer.MIN_VALUE).cmd);
        assertTrue(PXCService.tokenTls != 0);
    }

    @Test
    public void carLicenceRegistrationIsRefusedAndTheCarAndUserAreTold() throws Exception {
        LicenseServer licence = new LicenseServer();
        System.setProperty("pxc.sae.website", licence.url());
        try {
            clientInfo(Integer.MIN_VALUE);
            JSONObject register = new JSONObject().put("channel", "12345").put("uuid", "U-1")
                    .put("password", "secret").put("client_set", "cs").put("version_name", "1.0");
            assertEquals(ECP_C2P_REGISTER_CAR_UUID.CMD + 1, car.sendJson(ECP_C2P_REGISTER_CAR_UUID.CMD, register.toString()).cmd);
            HeadUnit.Frame result = car.await(ECP_P2C_REGISTER_CAR_UUID_RESULT.CMD, 15000);
            assertNotNull(result);
            JSONObject json = new JSONObject(result.text());
            assertFalse(json.getBoolean("isOk"));
            assertEquals(LicenseServer.REFUSED, json.getInt("errCode"));
            assertEquals("reg", licence.commands.get(0));
            assertEquals("licence " + LicenseServer.REFUSED, events.stream().filter(e -> e.startsWith("licence")).findFirst().orElse(null));
        } finally {
            System.clearProperty("pxc.sae.website");
            licence.stop();
        }
    }

    @Test
    public void phoneMessagesReachTheCar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ECP_P2C_AUDIO_STOP stop = new ECP_P2C_AUDIO_STOP(app);
        stop.setAudioType(ECP_AUDIO_TYPE.convert(2));
        ECP_P2C_NAVI_STATUS navi = new ECP_P2C_NAVI_STATUS(app);
        navi.setNaviStatus(true);
        assertTrue(service.getPXCForCar().addSendCmdIfConnected(stop));
        assertTrue(service.getPXCForCar().addSendCmdIfConnected(navi));
        assertEquals(2, new JSONObject(car.await(ECP_P2C_AUDIO_STOP.CMD, 10000).text()).getInt("type"));
        assertTrue(new JSONObject(car.await(ECP_P2C_NAVI_STATUS.CMD, 10000).text()).getBoolean("status"));
    }

    @Test
    public void carCommandsReachTheirHandlers() throws Exception {
        event();
        car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":2,\"pageId\":7}");
        car.sendJson(ECP_C2P_SEND_BTN_EVENT_TO_PHONE.CMD, "{\"keyCode\":21,\"eventType\":1}");
        assertEquals("page 2 7", event());
        assertEquals("key 21 1", event());
    }

    @Test
    public void wantedNotificationsAreForwardedOnceTheCarAsks() throws Exception {
        // the app server's custom config turns WeChat forwarding on, as CustomMadeManager stores it
        CustomMadeManager.get().setWechatEnable(true);
        car.sendJson(ECP_C2P_REQUEST_PHONE_SYSTEM_MESSAGE_NOTIFICATION.CMD, "{\"enable\":true}");
        Context app = RuntimeEnvironment.getApplication();
        Notification chat = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle("Li").setContentText("on my way").setTicker("Li: on my way").build();
        NotificationService listener = Robolectric.setupService(NotificationService.class);
        listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, 0, 0,
                chat, Process.myUserHandle(), null, System.currentTimeMillis()));
        HeadUnit.Frame message = car.await(new ECP_P2C_PHONE_NOTIFICATION_MESSAGE(app).getCMD(), 10000);
        assertNotNull(message);
        assertEquals(0, message.body[0]);
        JSONObject json = new JSONObject(new String(message.body, 1, message.body.length - 1, StandardCharsets.UTF_8));
        assertTrue(json.toString(), json.toString().contains("on my way"));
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

    @Test
    public void phoneAsksTheCarForItsDevices() throws Exception {
        JSONObject info = new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "11")
                .put("HUID", "HU-0001").put("supportFunction", ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_PHONE_CONTROL_CAR);
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, info.toString());
        LinkedBlockingQueue<Map<String, CarDevice>> lists = new LinkedBlockingQueue<>();
        assertTrue(EcSdkManager.getPhoneControlCarManager().requestDevices(lists::add));
        JSONObject request = new JSONObject(car.await(ECP_P2C_PHONE_CONTROL_CAR.CMD, 10000).text());
        assertEquals("get-devices", request.getString("intent"));
        JSONObject devices = new JSONObject(PhoneControlCarTestKt.DEVICES).put("requestId", request.getString("requestId"));
        car.sendJson(ECP_C2P_PHONE_CONTROL_CAR_RESULT.CMD, devices.toString());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !lists.isEmpty();
        });
        assertEquals("空调", lists.poll().get("device_air_conditioner").getName());
    }

    @Test
    public void customDataIsMatchedBySequenceAndALateAnswerTimesOut() throws Exception {
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        IOnCustomDataResponse callback = new IOnCustomDataResponse() {
            public void onReceive(ECP_C2P_CUSTOM_PROTOCOL response) {
                CustomDataHead head = new CustomDataHead(response.mCmdBaseReqWithData.getByteData());
                answers.add("answer " + head.getResponseSeq());
            }

            public void onTimeOut() {
                answers.add("timeout");
            }

            public void onError(Throwable throwable) {
            }

            public void unsupported() {
            }

            public void onRemove() {
            }
        };
        PxcCustomProtocolHandler handler = service.getPXCForCar().getCustomProtocolHandler();
        Context app = RuntimeEnvironment.getApplication();
        ECP_P2C_CUSTOM_PROTOCOL request = new ECP_P2C_CUSTOM_PROTOCOL(app, "{\"q\":1}".getBytes(StandardCharsets.UTF_8));
        request.setSubCmd(4);
        assertTrue(handler.sendCustomData(request, 5000, callback));
        HeadUnit.Frame sent = car.await(request.getCMD(), 10000);
        int seq = ByteBuffer.wrap(sent.body).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
        car.sendCustomData(5, 1, seq, "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        assertEquals("answer " + seq, answers.poll(10, TimeUnit.SECONDS));

        ECP_P2C_CUSTOM_PROTOCOL late = new ECP_P2C_CUSTOM_PROTOCOL(app, new byte[1]);
        late.setSubCmd(4);
        assertTrue(handler.sendCustomData(late, 1500, callback));
        // the checker runs once a second of the (simulated) clock
        String answer = null;
        for (int i = 0; i < 20 && answer == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            answer = answers.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("timeout", answer);
        assertNull(answers.poll(1, TimeUnit.SECONDS));
    }
}
