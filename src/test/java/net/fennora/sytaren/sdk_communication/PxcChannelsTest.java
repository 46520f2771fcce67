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
@RunWith(RobolectricTestRunner.class)
public class PxcChannelsTest {
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    PXCService service;
    HeadUnit unit;

    final PxcServiceCallBack outer = new PxcServiceCallBack() {
        @Override
        public int onReceiveClientInfo(MCU_C2P_CLIENT_INFO info) {
            info.reply();
            return 0;
        }

        @Override
        public void onMCUStartOTA(List<JSONObject> list, int splitSize, int frequency) {
            events.add("ota " + list.get(0).optString("sid") + " " + splitSize);
        }

        @Override
        public void onMdnsFindEntry() {
            events.add("found");
        }

        @Override
        public void onRVSetMirrorStateOn(int width, int height) {
            events.add("mirror " + width + "x" + height);
        }
    };

    @Before
    public void setUp() {
        service = PXCService.getInstance(RuntimeEnvironment.getApplication());
        service.setPxcCallback(outer);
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
    public void mcuLiteClientInfoAndOtaGoInProtobuf() throws Exception {
        unit.connect(0x01080000, 0x01090000);
        ECTinyPlus.ClientInfo info = ECTinyPlus.ClientInfo.newBuilder().setChannel(12345)
                .setFlavor(Integer.MIN_VALUE).setHuid("MCU-1").setProtoVersion("2").setSupportFunction(0x5).build();
        HeadUnit.Frame reply = unit.send(17301520, info.toByteArray());
        assertEquals(17301521, reply.cmd);
        ECTinyPlus.ClientInfoRly rly = ECTinyPlus.ClientInfoRly.parseFrom(reply.body);
        assertEquals("2", rly.getProtoVersion());
        assertEquals(ECTinyPlus.ClientInfoRly.PhoneType.ANDROID, rly.getPhoneType());
        assertTrue(service.isMCULiteType());
        assertTrue(service.getPXCForMCULite().getClientInfo().supportGPS());

        ECTinyPlus.OTAStart start = ECTinyPlus.OTAStart.newBuilder().setSplitSize(512).setFrequency(20)
                .addResList(ECTinyPlus.OTAStart.Resource.newBuilder().setSid("fw").setVc(3)).build();
        assertEquals(17301569, unit.send(17301568, start.toByteArray()).cmd);
        assertEquals("ota fw 512", events.poll(10, TimeUnit.SECONDS));
        MCU_P2C_OTA_DATA data = new MCU_P2C_OTA_DATA(RuntimeEnvironment.getApplication());
        data.setData("fw", new byte[]{1, 2, 3, 4}, true);
        assertTrue(service.getPXCForMCULite().addSendCmdIfConnected(data));
        ECTinyPlus.OTAData sent = ECTinyPlus.OTAData.parseFrom(unit.await(17367072, 10000).body);
        assertEquals("fw", sent.getSid());
        assertEquals(4, sent.getData().size());
        assertTrue(sent.getTag());
    }

    @Test
    public void theProjectsOwnFakeCarLinks() throws Exception {
        TestPxc fake = new TestPxc(RuntimeEnvironment.getApplication());
        fake.startPxcClientConnect();
        long end = System.currentTimeMillis() + 10000;
        while (!service.getPXCForCar().isConnecting() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(service.getPXCForCar().isConnecting());
    }

    @Test
    public void phoneAnswersTheAnnouncedCarOn10930AndTheCarLinks() throws Exception {
        unit.announce("FennoRa", Collections.singletonMap("huid", "HU-0001"));
        MDNSClient.sInstance = null;
        assertFalse(MDNSClient.getInstance().tryConnectToServer(InetAddress.getLoopbackAddress(), 10930, null));
        assertEquals("found", events.poll(10, TimeUnit.SECONDS));
        assertEquals(0x70000010, unit.phoneAnswer.cmd);
        assertEquals("Android", new JSONObject(unit.phoneAnswer.text()).getString("phoneType"));
        long end = System.currentTimeMillis() + 10000;
        while (!service.getPXCForCar().isConnecting() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(service.getPXCForCar().isConnecting());
    }

    @Test
    public void dataServiceBindsOnlyWithItsPermission() throws Exception {
        DataService data = Robolectric.setupService(DataService.class);
        assertThrows(SecurityException.class, () -> data.onBind(new Intent()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("fennora.sdk.permission.DATA_SERVICE");
        IRemoteService remote = IRemoteService.Stub.asInterface(data.onBind(new Intent()));
        remote.setAppStatus("com.example.nav", true);
        assertEquals("com.example.nav", ECSDKService.getInstance().getCurrentPackageName());
    }

    @Test
    public void rvChannelReportsItsInfoAndStartsTheMirror() throws Exception {
        unit.connect(0x30000, 0x40000);
        byte[] info = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(5001).putInt(2).array();
        assertEquals(ECP_R2A_RVINFO.CMD + 1, unit.send(ECP_R2A_RVINFO.CMD, info).cmd);
        assertEquals(5001, service.getPXCForRV().getVersion());
        assertEquals(2, service.getPXCForRV().getControlType());

        byte[] size = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(800).putInt(480).array();
        unit.send(ECP_R2A_MIRROR_START.CMD, size);
        assertEquals("mirror 800x480", events.poll(10, TimeUnit.SECONDS));
        assertTrue(service.getPXCForRV().isMirroring());
    }
}
