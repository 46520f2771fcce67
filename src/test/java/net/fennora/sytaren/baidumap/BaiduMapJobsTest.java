package net.fennora.sytaren.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NAVI_STATUS;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.PxcServiceCallBack;
import net.sytaren.baidumap.utils.BdNaviDataManager;
import net.sytaren.engine.map.MapManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.carlink.HeadUnit;

/** The Baidu navigation's data relayed to the car, and the Baidu map licence refused. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapJobsTest {
    static final int HUDINFO = 131344;
    final List<HeadUnit.Frame> toCar = new ArrayList<>();
    PXCService service;
    HeadUnit car;

    @After
    public void tearDown() {
        BMapBridge.get().stopNavigation(BMapBridge.StopType.CLICK);
        BMapDataController.get().destroy();
        if (car != null) {
            car.close();
            service.release();
            PXCService.sInstance = null;
        }
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            car.received.drainTo(toCar);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    boolean carGot(int cmd, String text) {
        for (HeadUnit.Frame f : toCar) {
            if (f.cmd == cmd && f.text().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void naviDataGoesToTheCarAtMostEvery500ms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        service = PXCService.getInstance(app);
        service.setPxcCallback(new PxcServiceCallBack() {
            @Override
            public int onReceiveClientInfo(ECP_C2P_CLIENT_INFO info) {
                info.reply();
                return 0;
            }
        });
        assertTrue(service.startListener(true));
        car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "12345")
                .put("HUID", "HU-0001").put("pxcVersion", "1.0").toString());
        waitFor(() -> service.getPXCForCar().isConnecting());

        BMapDataController controller = BMapDataController.get();
        controller.init();
        controller.lastNaviSendTime = 0;
        // the Baidu guidance starts a planned route, then tells two manoeuvres at once
        BdNaviDataManager.get().notifyNaviStart(BMapBridge.StartType.SPEECH,
                new BMapBridge.RoutePlanInfo(new BMapBridge.RoutePlanNode("人民广场", "")));
        BMapBridge.get().dispatchNaviData(l -> l.onGuideInfoUpdate(new BMapBridge.BNaviGuideInfo("bsdk_drawable_rg_ic_turn_left.png", 120, "南京路")));
        BMapBridge.get().dispatchNaviData(l -> l.onGuideInfoUpdate(new BMapBridge.BNaviGuideInfo("bsdk_drawable_rg_ic_turn_right.png", 80, "西藏路")));
        waitFor(() -> carGot(ECP_P2C_NAVI_STATUS.CMD, "true") && carGot(HUDINFO, "南京路"));
        assertTrue(carGot(HUDINFO, "人民广场"));
        assertFalse("a second update within 500 ms is dropped", carGot(HUDINFO, "西藏路"));

        BMapBridge.get().stopNavigation(BMapBridge.StopType.CLICK);
        waitFor(() -> carGot(ECP_P2C_NAVI_STATUS.CMD, "false"));
        assertFalse(BMapBridge.get().isNavigation());
    }

    @Test
    public void baiduMapLicenceIsRefused() {
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString(MapManager.get().NAME_BAIDU_MAP_KEY, "app-key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        List<String> errors = new ArrayList<>();
        // the car told its unit id earlier
        net.fennora.sytaren.utils.SpUtil.put(app, "key_car_uuid", "HU-0001");
        MapManager.get().loadBaiduAuth(new BMapBridge.LicenseListener() {
            @Override
            public void onError(int errorCode, String msg) {
                errors.add(msg);
            }

            @Override
            public void onSuccess(boolean statusCode) {
                errors.add("passed");
            }
        });
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("refused"));
        assertFalse(MapManager.get().isAuthMiniBMap());
    }
}
