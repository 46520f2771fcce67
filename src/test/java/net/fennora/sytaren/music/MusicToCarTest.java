package net.fennora.sytaren.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.PxcServiceCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/** With the car connected, the car is told what plays and when it pauses, and asked to take QQ Music's Bluetooth audio. */
@RunWith(RobolectricTestRunner.class)
public class MusicToCarTest {
    PXCService service;
    HeadUnit car;

    @Before
    public void setUp() throws Exception {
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
        waitFor(() -> service.getPXCForCar().isConnecting());
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "12345")
                .put("HUID", "HU-0001").put("pxcVersion", "1.0").toString());
        MusicTestSupport.reset();
    }

    @After
    public void tearDown() {
        car.close();
        service.release();
        PXCService.sInstance = null;
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theCarIsToldWhatPlaysAndWhenItPauses() throws Exception {
        MusicTestSupport.musicToCar(car);
    }

    @Test
    public void qqMusicPlayingAsksTheCarToTakeTheBluetoothAudio() throws Exception {
        MusicTestSupport.qqMusicToCar(car, MusicTestSupport.qqMusicApp());
    }
}
