package net.fennora.sytaren.sdk_communication;

import static net.fennora.sytaren.sdk_communication.PxcServiceTest.assertSaw;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.CarlinkJobs;

import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.test.TestPxc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The other pairs on 10922 (MCU-Lite with ECTinyPlus protobuf, MCU, RV, AutoTest), discovery, the
 * project's own fake car and the SDK's DataService, each job of CarlinkJobs.
 */
@RunWith(RobolectricTestRunner.class)
public class PxcChannelsTest {
    PXCService service;
    Activity home;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (PXCService.sInstance != null) {
            PXCService.sInstance.release();
        }
        PXCService.sInstance = null;
        Start.dropDiscovery();
        // no 10930 link of an earlier test (the parallel connect is one per process)
        ParallelConnect.INSTANCE.resetConnectedFlag();
        service = PXCService.getInstance(app);
        service.setPxcCallback(EcManager.getManager());
        // 10922 is shared with other runs on this machine: wait for it
        assertTrue(CarlinkJobs.waitFor(() -> service.startListener(true), 120000));
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        MDNSClient.getInstance().destroy();
        MDNSClient.sInstance = null;
        service.release();
        PXCService.sInstance = null;
    }

    @Test
    public void mcuLiteClientInfoAndOtaGoInProtobuf() throws Exception {
        assertSaw(CarlinkJobs.mcuLite(home), "client info answered 0x01080011 protoVersion=2 phoneType=ANDROID, MCU-Lite type: true",
                "OTA start answered 0x01080041 -> onMCUStartOTA [{\"sid\":\"fw\",\"vc\":3}] 512", "sid=fw 4 bytes last=true");
    }

    @Test
    public void mcuClientInfoIsTakenAndAnUnknownProjectRefused() throws Exception {
        assertSaw(CarlinkJobs.mcu(home), "onPxcForMCUConnectChanged true", "answered 0x01060011 -> onReceiveMCUClientInfo",
                "unknown project type -> 0x80000020");
    }

    @Test
    public void rvChannelReportsItsInfoAndStartsTheMirror() throws Exception {
        assertSaw(CarlinkJobs.rv(home), "version=5001 control=2", "onRVSetMirrorStateOn 800 480, mirroring: true");
    }

    @Test
    public void autoTestChannelTakesOnlyItsCommands() throws Exception {
        assertSaw(CarlinkJobs.autoTest(home), "linked: true; check SN answered 0x000103E1", "a car-only command -> 0x80000010");
    }

    @Test
    public void phoneFindsTheAnnouncedCarAndTheCarLinks() throws Exception {
        String seen = CarlinkJobs.discovery(home);
        if (MDNSClient.findValidInterface(false).isEmpty()) {
            assertSaw(seen, "no network interface but loopback");
        } else {
            assertSaw(seen, "phone answered on 10930 with 0x70000010", "\"phoneType\":\"Android\"", "-> onMdnsFindEntry",
                    "car linked on 10922: true");
        }
    }

    @Test
    public void aStopAskedDuringAConnectRoundStillEndsTheRounds() throws Exception {
        MDNSClient client = MDNSClient.getInstance();
        client.stop();
        // a connect round that runs before the stop's teardown (500 ms later) is due
        client.mConnectServerRunnable.run();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(CarlinkJobs.waitFor(() -> !client.mConnectHandler.hasMessages(4)
                && !client.mConnectHandler.hasCallbacks(client.mConnectServerRunnable), 5000));
    }

    @Test
    public void dataServiceBindsAndTakesCallsOnlyWithItsPermission() throws Exception {
        assertSaw(CarlinkJobs.dataService(home), "bound: true; a call without the permission refused (SecurityException)",
                "setAppStatus -> front app com.example.nav");
    }

    @Test
    public void netShareLetsOnlyTheCarsLoginThroughAndResolvesItsNames() throws Exception {
        assertSaw(CarlinkJobs.netShare(home), "SocksService bound: true", "wrong password -> net share refused the login: 1",
                "HTTP/1.1 200 OK \"page for /news\"", "DNS localhost -> 127.0.0.1", "no.such.host.invalid -> NXDOMAIN");
    }

    @Test
    public void theProjectsOwnFakeCarLinks() throws Exception {
        new TestPxc(RuntimeEnvironment.getApplication()).startPxcClientConnect();
        assertTrue(CarlinkJobs.waitFor(() -> service.getPXCForCar().isConnecting(), 10000));
    }
}
