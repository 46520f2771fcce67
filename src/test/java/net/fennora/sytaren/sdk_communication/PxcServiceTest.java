package net.fennora.sytaren.sdk_communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.CarlinkJobs;
import com.galvato.miaokong.start.PhoneJobs;

import net.fennora.sytaren.ThirdAppService;
import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/**
 * The car pair of the PXC server on TCP 10922 with the stand-in head unit on loopback: each job of
 * CarlinkJobs, with the program's own car callback (EcManager) on the link as its init sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class PxcServiceTest {
    PXCService service;
    Activity home;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (PXCService.sInstance != null) {
            // a link service an earlier start left behind, with that start's callbacks
            PXCService.sInstance.release();
        }
        PXCService.sInstance = null;
        service = PXCService.getInstance(app);
        service.setPxcCallback(EcManager.getManager());
        // 10922 is shared with other runs on this machine: wait for it
        assertTrue(CarlinkJobs.waitFor(() -> service.startListener(true), 120000));
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.release();
        PXCService.sInstance = null;
    }

    static void assertSaw(String seen, String... parts) {
        for (String part : parts) {
            assertTrue(seen, seen.contains(part));
        }
    }

    @Test
    public void serverAnswersEachCommandAndDropsTheLinkWhenHeartbeatsStop() throws Exception {
        assertSaw(CarlinkJobs.server(home), "(onPxcForCarConnectChanged true)", "C2P heartbeat answered 0x70000001",
                "unknown 0x10FF0 answered 0x80000010", "car silent -> onPxcForCarConnectChanged false");
        assertFalse(service.getPXCForCar().isConnecting());
    }

    @Test
    public void clientInfoIsCheckedAndAnswered() throws Exception {
        String seen = CarlinkJobs.clientInfo(home);
        assertSaw(seen, "reply 0x00010011 pxcVersion=1.0.2 phoneUUID=true", "token=true", "stored HUID=HU-0001",
                "non-JSON client info -> 0x80000020");
        assertFalse(seen, seen.contains("pubkey=0 ") || seen.contains("encryptedHUID=0 "));
    }

    @Test
    public void aCarWithoutTheExtendedMaskIsAnsweredWithThePlainOneAfterACarWithIt() throws Exception {
        String plain = CarlinkJobs.clientInfoJson(Integer.MIN_VALUE, "12345", 1);
        HeadUnit car = CarlinkJobs.connect(home);
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject(plain).put("supportFunctionEx", 0x2000).toString());
        CarlinkJobs.leave(home, car);
        car = CarlinkJobs.connect(home);
        try {
            String reply = car.sendJson(ECP_C2P_CLIENT_INFO.CMD, plain).text();
            assertTrue(reply, reply.contains("\"supportFunction\":") && !reply.contains("supportFunctionEx"));
        } finally {
            CarlinkJobs.leave(home, car);
        }
    }

    @Test
    public void encryptionSwitchesTheControlChannelToTls() throws Exception {
        assertSaw(CarlinkJobs.tls(home), "phone TLS on: true; client info over TLS answered 0x00010011");
    }

    @Test
    public void carLicenceRequestsAreRefusedAndTheCarAndUserAreTold() throws Exception {
        String seen = CarlinkJobs.licence(home);
        assertSaw(seen, "server asked [checkstatus, reg, ", "downloadcert, onlinecheck]", "user told: onActivateResultCode -2");
        assertEquals(seen, 4, seen.split("isOk=false errCode=-2", -1).length - 1);
    }

    @Test
    public void phoneMessagesReachTheCar() throws Exception {
        String seen = CarlinkJobs.phoneMessages(home);
        assertSaw(seen, "0x00020090 {\"type\":4,\"sampleRate\":44100", "0x000200A0 {\"type\":1", "0x000201E0 {\"status\":true}",
                "\"title\":\"Road\"", "\"city\":\"Wuhan\"", "\"action\":4,\"index\":2");
        assertFalse(seen, seen.contains("missing"));
    }

    @Test
    public void carCommandsReachTheirHandlers() throws Exception {
        assertSaw(CarlinkJobs.carCommands(home), "onReceiveSwitchToAppPage 2 7", "onReceiveSendBtnEventToPhone 21 1");
    }

    @Test
    public void customDataIsMatchedBySequenceAndALateAnswerTimesOut() throws Exception {
        assertSaw(CarlinkJobs.customData(home), "-> answer sub 5 (car seq 1)", "unanswered -> timeout; its late answer -> dropped");
    }

    @Test
    public void thirdAppSpeechIsPlayedOnTheCar() throws Exception {
        // as EcManager.init starts it
        ECSDKService.getInstance().init(new ThirdAppService(RuntimeEnvironment.getApplication()));
        assertSaw(CarlinkJobs.thirdAppSpeech(home), "\"type\":1,\"sampleRate\":16000", "TTS data 640 bytes", "audio stop {\"type\":1}");
    }

    @Test
    public void weChatNotificationsAreForwardedOnlyToAnNiCarOnceItAsks() throws Exception {
        assertSaw(CarlinkJobs.notificationForward(home),
                "NI car (NI product: true) request answered 0x00010311; WeChat notification -> car got type 0 {\"title\":\"Li\",\"context\":\"on my way\"",
                "standard car (NI product: false, the custom config's WeChat switch: false) request answered 0x00010311; WeChat notification -> car got nothing");
    }

    @Test
    public void phoneSetsACarDeviceAndHearsTheResult() throws Exception {
        assertSaw(CarlinkJobs.phoneControlsCar(home), "asked get-devices -> 6 device(s), 空调", "car got invoke-action [3]",
                "listener: 空调 siid 257 status 0 ok");
    }

    @Test
    public void theCarStopsAnEmulatedNavigationWithoutEndWords() throws Exception {
        assertSaw(CarlinkJobs.stopNavigation(home), "navigating true; the car's stop answered 0x000100D1 -> navigating false",
                "car got status {\"status\":false}, end words []");
    }

    @Test
    public void theCarsPlayEndOfTheSpeechsTypeEndsItsWaitAndAnUnknownTypeIsDropped() throws Exception {
        // the program's own start, whose home coming to the front starts the voice helper, holds the link
        service.release();
        home = PhoneJobs.openHome(RuntimeEnvironment.getApplication());
        service = PXCService.getInstance(home);
        try {
            assertSaw(CarlinkJobs.audioPlayEnd(home), "the car's end type 9 -> the speech ended at the timeout",
                    "stream type 1, the car's end type 1 -> the speech ended at once");
        } finally {
            Start.stopSdk();
        }
    }

    @Test
    public void aGpsQueryIsAnsweredWithTheCurrentFix() throws Exception {
        assertSaw(CarlinkJobs.queryGps(home), "fix 31.228", "answered 0x000100F1 {", "\"status\":true",
                "\"latitude\":\"31.228", "\"longitude\":\"121.478");
    }

    @Test
    public void aStopServiceRequestFromAWifiCarEndsTheLink() throws Exception {
        assertSaw(CarlinkJobs.stopService(home), "request answered 0x000102C1 -> onPxcForCarConnectChanged false",
                "closed by the phone: true");
    }

    @Test
    public void theVoiceKeyOpensAVoiceSession() throws Exception {
        assertSaw(CarlinkJobs.voiceKey(home), "voice session open true");
    }

    @Test
    public void theVolumeKeysStepTheMusicStream() throws Exception {
        assertEquals("music volume 5; volume up -> 6; volume down -> 5", CarlinkJobs.volumeKeys(home));
    }

    @Test
    public void theMusicKeysSkipAndPauseLocalMusic() throws Exception {
        MusicTestSupport.reset();
        assertEquals("a plays; next key -> b plays; play/pause key -> playing false", CarlinkJobs.musicKeys(home));
    }

    @Test
    public void theNavigationKeyOpensTheCarsMapAndBackGoesBack() throws Exception {
        // the phone home's projection listener, as the program sets it
        MediaProjectService.getInstance().setMediaProjectListener(IBaseActivityImpl.getInstance(home));
        try {
            assertEquals("navigation key -> AMapLayer; page 111 over it -> MusicPlayingLayer; back key -> AMapLayer",
                    CarlinkJobs.navigationAndBackKeys(home));
        } finally {
            MediaProjectService.getInstance().setMediaProjectListener(null);
        }
    }

    @Test
    public void theTalkieKeysTalkAndSwitchTheGroupMicrophone() throws Exception {
        assertSaw(CarlinkJobs.talkieKeys(home), "talking true", "[mic true, mic false, mute true, mute false]");
    }
}
