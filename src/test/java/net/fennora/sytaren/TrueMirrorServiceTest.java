package net.fennora.sytaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.galvato.miaokong.start.ProjectionJobs;

import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.MediaProjectionKeeper;
import net.fennora.sytaren.common.base.OnRequestMediaProjectionCallback;
import net.fennora.sytaren.utils.SystemNotifyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The projection's screen-capture permission goes through TrueMirrorService, which keeps the projection. */
@RunWith(RobolectricTestRunner.class)
public class TrueMirrorServiceTest {

    private Application app;
    private FragmentActivity activity;
    private final List<Object> answers = new ArrayList<>();
    private final OnRequestMediaProjectionCallback callback = (projection, code) -> {
        answers.add(projection);
        answers.add(code);
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the activity stack outlives a test: none of an earlier one stays started
        ActivityStackManager.getInstance().onDestroy();
        ActivityStackManager.getInstance().onCreate(app);
        TrueMirrorService.currentAction = "";
        TrueMirrorService.clearRequestCallback(null);
        SystemNotifyManager.getInstance().clearNotification();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MediaProjectionKeeper.get().setMediaProjection(null);
    }

    @Test
    public void grantedCaptureIsKeptWhileTheServiceRunsInFront() {
        assertEquals(List.of("projection", Activity.RESULT_OK, "kept",
                app.getString(net.fennora.sytaren.ec.R.string.true_mirror_service_running),
                "projection", Activity.RESULT_OK, "no prompt", "dropped without an image", "stopped"), ProjectionJobs.capture(activity));
    }

    @Test
    public void refusedCaptureAnswersNoneAndLetsTheNextRequestAsk() {
        IBaseActivityImpl.getInstance(app).requestMediaProjection(callback);
        ProjectionJobs.answerCapture(activity, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, Activity.RESULT_CANCELED), answers);
        assertNull(MediaProjectionKeeper.get().getMediaProjection());

        IBaseActivityImpl.getInstance(app).requestMediaProjection(callback);
        assertNotNull("a refusal frees the request", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void afterTheCarLeavesOnlyAConnectOrACaptureResultStartsTheService() {
        TrueMirrorService.start(app, new Intent("net.fennora.carma.action.WHEN_EC_DISCONNECTED"));
        assertNotNull(shadowOf(app).getNextStartedService());
        TrueMirrorService.start(app, new Intent("net.fennora.carma.action.MEDIA_PROJECTION_RESET"));
        assertNull(shadowOf(app).getNextStartedService());
        TrueMirrorService.start(app, new Intent("net.fennora.carma.action.WHEN_PROJECTION_CONNECTED"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrueMirrorService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aSecondGrantOutlivesTheEndOfTheFirstCapture() throws Exception {
        List<IMediaProjectionCallback> system = new ArrayList<>();
        MediaProjection first = capture(system);
        MediaProjection second = capture(system);
        MediaProjectionKeeper.get().setMediaProjection(first);
        MediaProjectionKeeper.get().setMediaProjection(second);
        // the system ends the first capture; its callbacks run on the image reader thread
        system.get(0).onStop();
        CountDownLatch ran = new CountDownLatch(1);
        new Handler(MediaProjectService.getInstance().getImageReaderThread().getLooper()).post(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertSame(second, MediaProjectionKeeper.get().getMediaProjection());
    }

    /** A capture as the system hands it out, which tells the system where to call it back. */
    private MediaProjection capture(List<IMediaProjectionCallback> system) {
        return new MediaProjection(app, (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        system.add((IMediaProjectionCallback) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null;
                }));
    }
}
