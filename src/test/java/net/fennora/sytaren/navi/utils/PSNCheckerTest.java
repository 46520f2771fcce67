package net.fennora.sytaren.navi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import net.fennora.server.AppServer;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.HttpResponseCallbackImpl;
import net.fennora.sytaren.common.httpapi.AppServerEnv;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.state.CarType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The PSN rights check of moto navigation: without a PSN token the caller is told and the moto is left. */
@RunWith(RobolectricTestRunner.class)
public class PSNCheckerTest {

    /** The dispatcher's answer would stay for the next test class: drop it, as a restart would. */
    @After
    public void tearDown() throws Exception {
        Field dispatcher = KeyConfig.sdkConfig().getClass().getDeclaredField("dispatcher");
        dispatcher.setAccessible(true);
        dispatcher.set(KeyConfig.sdkConfig(), null);
    }

    @Test
    public void motoWithoutPsnTokenIsToldAndFallsBack() throws Exception {
        AppServer server = AppServerEnv.get();
        server.putSdkKey("psn-key", new JSONObject().put("isExpired", 0).put("parameters",
                new JSONArray().put(new JSONObject().put("key", "supportAmapPSN").put("value", true))));
        CountDownLatch dispatched = new CountDownLatch(1);
        KeyConfig.sdkConfig().requestDispatcher(BuildConfigBridge.getImpl().getEnvironment().getUrl_japi(),
                "psn-key", success -> dispatched.countDown());
        assertTrue(dispatched.await(10, TimeUnit.SECONDS));
        assertTrue(KeyConfig.sdkConfig().isSupportCheckMapPSN());

        NaviDataManager.get().init(RuntimeEnvironment.getApplication(), 0);
        NaviDataManager.get().setCurrentCarType(CarType.MOTO);
        List<Integer> errors = new ArrayList<>();
        List<String> done = new ArrayList<>();
        PSNChecker.checkCarMotoPSN(new HttpResponseCallbackImpl() {
            @Override
            public void onError(int code, String msg) {
                errors.add(code);
            }
        }, () -> done.add("complete"));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(1018), errors);
        assertEquals(List.of("complete"), done);
        assertNotEquals(CarType.MOTO, NaviDataManager.get().getNavigationSetting().getCurrentCarType());
    }
}
