package com.galvato.miaokong.start;

import android.app.Activity;

import com.galvato.miaokong.Start;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.CustomMadeManagerTest;
import net.fennora.sytaren.common.UpdateApkServiceTest;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.layer.MySettingLayer;
import net.fennora.sytaren.layer.MySettingLayerTest;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.footmark.ui.UserFootMarkFragmentTest;
import net.fennora.sytaren.system.fragment.personal.BindPhoneFragmentTest;
import net.fennora.sytaren.system.fragment.personal.PersonalMessageCenterFragmentTest;
import net.fennora.sytaren.system.layer.AboutLayerTest;
import net.fennora.sytaren.system.layer.AccountManagermentLayerTest;
import net.fennora.sytaren.system.layer.CommonSettingsLayerTest;
import net.fennora.sytaren.system.layer.ConnectSettingsLayerTest;
import net.fennora.sytaren.system.layer.ConnectWebviewLayerTest;
import net.fennora.sytaren.system.layer.FeedBackSystemLayerTest;
import net.fennora.sytaren.system.layer.ImageClipLayerTest;
import net.fennora.sytaren.system.layer.IndividuationSoundLayerTest;
import net.fennora.sytaren.system.layer.MirrorLoginPhoneNumberLayerTest;
import net.fennora.sytaren.system.layer.ThemeStoreLayerTest;
import net.fennora.sytaren.system.layer.VoicePacketsLayerTest;
import net.fennora.sytaren.system.ota.OtaDownloadTest;
import net.fennora.sytaren.system.ota.OtaTransferTest;
import net.fennora.sytaren.system.pay.ConnectProTest;
import net.fennora.sytaren.system.view.fragment.FennoraActiveFragmentTest;
import net.fennora.sytaren.system.view.fragment.imp.OfflineMapFragmentTest;

import org.json.JSONObject;

import java.io.File;
import java.util.Random;

import standin.carlink.HeadUnit;

/**
 * settings: the phone home's "Me" tab opens my settings; each job of the settings part runs from there
 * (-Dsettings.only=a|b runs only the jobs whose names match).
 */
public final class SettingsJobs {

    private SettingsJobs() {
    }

    interface Job {
        String run() throws Exception;
    }

    private static void job(String name, Job job) {
        if (!name.matches(".*(" + System.getProperty("settings.only", "") + ").*")) {
            return;
        }
        String seen;
        try {
            seen = job.run();
        } catch (Throwable e) {
            seen = "failed: " + e;
            e.printStackTrace();
        }
        System.out.println("[settings] " + name + ": " + seen);
        if (SettingsTestSupport.backToMySettings().equals("empty")) {
            // the job closed my settings too (the account's destroy steps back twice): the Me tab again
            SettingsTestSupport.tap(home, R.HomeCardIds.v_user);
        }
    }

    private static Activity home;

    public static void run(Activity home) throws Exception {
        SettingsJobs.home = home;

        SettingsTestSupport.tap(home, R.HomeCardIds.v_user);
        System.out.println("[settings] home's Me tab: top of the phone stack is "
                + LayerManager.get().getPhoneImpl().getTop().getClass().getSimpleName());
        if (!(LayerManager.get().getPhoneImpl().getTop() instanceof MySettingLayer)) {
            return;
        }
        Start.screenshot(home, "MySettingLayer");
        job("my settings rows", () -> MySettingLayerTest.openRows(home));
        // the car-link jobs first (the car-link port is shared with other runs on this machine; clear pairing ends the link)
        job("OTA page on the car, download all and transfer to the car", SettingsJobs::ota);
        // nothing builds the home's sound card (StaggeredGridNone); its tap's step opens the page
        job("sounds", () -> {
            HeadUnit car = Start.linkCar(home);
            try {
                return IndividuationSoundLayerTest.sounds(car);
            } finally {
                car.close();
            }
        });
        job("connect settings, clear pairing with the car linked", () -> {
            // a car that takes 60 fps (function bit 0x00800000), for which the FPS row shows
            HeadUnit car = CoreJobs.connectWhenListening();
            try {
                car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "12345")
                        .put("HUID", "HU-0001").put("pxcVersion", "1.0").put("supportFunction", PXCForCar.getDefaultSupportFunction() | 0x00800000).toString());
                SettingsTestSupport.await(() -> PXCService.getInstance(home).getPXCForCar().isConnecting());
                return ConnectSettingsLayerTest.clearPairing(home, car);
            } finally {
                car.close();
            }
        });
        job("login by SMS code", () -> withServer(server -> MirrorLoginPhoneNumberLayerTest.loginBySms(home, server)));
        job("avatar pick and crop", ImageClipLayerTest::clipAvatar);
        job("logout", () -> AccountManagermentLayerTest.logout(home));
        job("bind phone", () -> withServer(server -> {
            MirrorLoginPhoneNumberLayerTest.loginBySms(home, server);
            return BindPhoneFragmentTest.bindPhone((BaseActivity) home, server) + "; then " + AccountManagermentLayerTest.logout(home);
        }));
        job("account: login, nickname, destroy", () -> {
            AppHttpServer server = SettingsTestSupport.server();
            MirrorLoginPhoneNumberLayerTest.loginBySms(home, server);
            return AccountManagermentLayerTest.destroyAccount(home, server);
        });
        job("about", () -> AboutLayerTest.tapVersion(home));
        job("feedback", () -> FeedBackSystemLayerTest.sendFeedback(home));
        BaseActivity activity = (BaseActivity) home;
        // the about page's logo taps add it in the neutral and stand flavours; this build is the sdk one
        job("activation", () -> {
            String seen = FennoraActiveFragmentTest.activate(activity);
            activity.popAllFragment();
            return seen;
        });
        job("pro trial and payment", () -> ConnectProTest.checkPro(activity));
        job("self-update", UpdateApkServiceTest::selfUpdate);
        job("web page JS bridge and tel: link", ConnectWebviewLayerTest::telLink);
        // nothing in the program opens the personal center, whose row opens the message center
        job("message center", () -> {
            String seen = PersonalMessageCenterFragmentTest.messages(activity);
            activity.popAllFragment();
            return seen;
        });
        // the common settings row shows only with speech engine 2001/2002 in the SDK config (the app server's)
        job("common settings", () -> CommonSettingsLayerTest.open(home, SettingsJobs::showMySettings));
        job("voice packs", () -> {
            CommonSettingsLayerTest.open(home, SettingsJobs::showMySettings);
            return VoicePacketsLayerTest.voicePacks(() -> SettingsTestSupport.tap(home, R.id.item_voice_package));
        });
        CommonSettingsLayerTest.forgetConfig();
        showMySettings();
        // the car screen's theme entry opens the store (VirtualScreenRootSplitMirror); here on the phone stack
        job("theme store", ThemeStoreLayerTest::themeStore);
        job("foot marks", () -> {
            String seen = UserFootMarkFragmentTest.footMarks(activity);
            activity.popAllFragment();
            return seen;
        });
        job("offline maps", () -> {
            String seen = OfflineMapFragmentTest.offlineMaps(activity);
            activity.popAllFragment();
            return seen;
        });
        job("channel customisation", () -> CustomMadeManagerTest.receiveChannel("12345", "HU-0001"));
    }

    /** The home's Me tab, after the phone stack is emptied: my settings made anew. */
    static void showMySettings() {
        while (LayerManager.get().getPhoneImpl().getLayerCount() > 0) {
            LayerManager.get().getPhoneImpl().pop();
        }
        SettingsTestSupport.tap(home, R.HomeCardIds.v_user);
    }

    interface ServerJob {
        String run(AppHttpServer server) throws Exception;
    }

    static String withServer(ServerJob job) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            return job.run(server);
        } finally {
            server.stop();
        }
    }

    /**
     * Two packages on the server: the car's OTA page (its page command 18) lists them and downloads them, then one is
     * streamed to the linked stand-in head unit.
     */
    static String ota() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        HeadUnit car = null;
        try {
            byte[] data = new byte[OtaManager.TRANSFER_CHUNK_SIZE + 5000];
            new Random(3).nextBytes(data);
            server.addOtaPackage("hu", 12, data).put("detail", "faster start").put("updatedAt", "2024-05-01 10:00:00");
            server.addOtaPackage("amp", 3, new byte[1000]).put("detail", "more bass").put("updatedAt", "2024-06-02 08:30:00");
            car = Start.linkCar(home);
            String page = OtaDownloadTest.otaPage(home, car);
            boolean linked = PXCService.getInstance(home).getPXCForCar().isConnecting();
            byte[] got = OtaTransferTest.transfer(car, "hu.12.bin");
            return page + "; car linked: " + linked + "; the car got " + got.length + " bytes of hu.12.bin in OTA data frames, same as sent: "
                    + java.util.Arrays.equals(data, got);
        } finally {
            ProjectionJobs.carLeaves();
            if (car != null) {
                car.close();
            }
            server.stop();
            new File(OtaManager.getOtaDir(), "hu.12.bin").delete();
            new File(OtaManager.getOtaDir(), "amp.3.bin").delete();
        }
    }
}
