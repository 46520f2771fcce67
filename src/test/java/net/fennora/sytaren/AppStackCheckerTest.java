package net.fennora.sytaren;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.carlink.HeadUnit;

/** With a car connected, the app coming to the front starts the voice helper and its processors. */
@RunWith(RobolectricTestRunner.class)
public class AppStackCheckerTest {

    private PXCService service;
    private HeadUnit car;

    @After
    public void tearDown() {
        RecordManager.getManager().stopRecorder(false, "test end");
        AppStackChecker.getInstance().stop();
        if (car != null) {
            car.close();
        }
        service.release();
        PXCService.sInstance = null;
    }

    @Test
    public void resumeWithTheCarConnectedAndWakeUpOnStartsTheVoiceProcessors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the activity stack outlives a test: none of an earlier one stays started
        ActivityStackManager.getInstance().onDestroy();
        ActivityStackManager.getInstance().onCreate(app);
        EngineManager.getInstance().setSlaverFistInit(false);
        EngineManager.getSupportSettings().speechWakeupSupported = true;
        EngineManager.getSettings().setSpeechWakeup(false);
        // the car link's listener, as EcManager.init sets it
        service = PXCService.getInstance(app);
        service.setPxcCallback(EcManager.getManager());
        assertTrue(service.startListener(true));
        car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        for (int i = 0; i < 250 && !service.getPXCForCar().isConnecting(); i++) {
            Thread.sleep(20);
        }
        assertTrue(service.getPXCForCar().isConnecting());

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("wake-up off: nothing starts", EngineManager.getInstance().isSlaverFistInit());

        EngineManager.getSettings().setSpeechWakeup(true);
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EngineManager.getInstance().isSlaverFistInit());
    }
}
