package net.fennora.sytaren.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.BleJobs;

import net.fennora.sytaren.baidumap.BMapDataController;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.bridge.BleProtocolBridge;
import net.fennora.sytaren.bridge.BleRespBridgeImpl;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.fragment.personal.TPMSAutoStudyTyreFragment;
import net.fennora.sytaren.system.fragment.personal.TPMSChangeTyreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BLE jobs from the start of the home screen (EcSdkManager.init), with stand-in accessories. */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the BLE service Android starts for the car link, then the SDK as the host and the home screen start it
        Start.freshStart(app);
        EcManager.getManager().preInit(app, "FENNORA_APP_KEY_PLACEHOLDER");
        EcManager.getManager().init();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // EcSdkManager.destroy() without its Wi-Fi Direct part, which Robolectric's P2P channel
        // cannot stop: the car link's listener, mDNS and the BLE side go down
        PXCService.getInstance(app).release();
        MDNSClient.getInstance().destroy();
        BleBridge.getImpl().destroy();
        BMapDataController.get().destroy();
        LocationProviderProxy.get().destroy();
        EcSdkManager.getInstance().isInit.set(false);
    }

    @Test
    public void hudQueriesInOneChunkAreBothAnsweredAndNavigationFollows() throws Exception {
        assertEquals("connected HUD-A1, the HUD read [0x55, 0x56 weather of 黄浦区, 0x14 guidance on 南京路, 0x14 end, 0x14 guidance, 0x14 end, 0x1 local time, 0x55], largest chunk 20 bytes",
                BleJobs.hud(app));
    }

    @Test
    public void phoneHotspotGoesToTheCarAndTheCarIsReachedOn10930() throws Exception {
        assertEquals("the car got 0x50, then {\"ssid\":\"AndroidShare_4711\",\"pwd\":\"k3y-4711-pass\",\"auth\":\"WPA2_PSK\",\"mac\":\"\"}; on 10930 the phone sent its mDNS answer; "
                + "events [hotspot up, car at 127.0.0.1]", BleJobs.bleNet(app));
    }

    @Test
    public void carThatNeedsThePhoneToBuildTheLinkIsKeptForWifiDirect() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        BleRespBridgeImpl.onBuildNetStatus(BleProtocolBridge.getImpl(),
                "{\"status\":2,\"carNetDeviceInfo\":{\"mode\":8,\"mac\":\"02:11:22:33:44:55\"}}");
        assertEquals("02:11:22:33:44:55", WifiDirectService.getSavedMacAddress());
    }

    @Test
    public void tpmsSettingsAndTyreStudyReachTheTyreBoxBehindTheHud() throws Exception {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals("upper pressure 3.2 bar, in kPa 320; the tyre box got [41[], 42[0], 45[1], 4a[3], 4b[3]]", BleJobs.tpms(home));
    }

    @Test
    public void aTyreTappedTwiceIsDeselectedSoTheNextTapSelectsWithoutASwap() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TPMSChangeTyreFragment page = new TPMSChangeTyreFragment();
        home.addFragment(page, null);
        shadowOf(Looper.getMainLooper()).idle();
        page.onItemClick(page.mLeftFront);
        page.onItemClick(page.mLeftFront);
        page.onItemClick(page.mRightFront);
        assertEquals("left front false, right front true, selected right front",
                "left front " + page.mLeftFront.isChecked() + ", right front " + page.mRightFront.isChecked()
                        + ", selected " + (page.mCheckedView == page.mRightFront ? "right front" : String.valueOf(page.mCheckedView)));
    }

    @Test
    public void theTyrePagesShowTheirHelpWhenItsActionIsTapped() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TPMSChangeTyreFragment change = new TPMSChangeTyreFragment();
        home.addFragment(change, null);
        shadowOf(Looper.getMainLooper()).idle();
        change.mTitle.mAction.performClick();
        String seen = "change tyre help " + (change.mHelpPopupWindow != null && change.mHelpPopupWindow.isShowing());
        TPMSAutoStudyTyreFragment study = new TPMSAutoStudyTyreFragment();
        home.addFragment(study, null);
        shadowOf(Looper.getMainLooper()).idle();
        study.mTitle.mAction.performClick();
        assertEquals("change tyre help true, tyre study help true",
                seen + ", tyre study help " + (study.mHelpPopupWindow != null && study.mHelpPopupWindow.isShowing()));
    }

    @Test
    public void wrcKeysReachTheKeyListener() throws Exception {
        assertEquals("connected WRC-MINI-2, keys heard [center, mini left]", BleJobs.wrcKeys(app));
    }
}
