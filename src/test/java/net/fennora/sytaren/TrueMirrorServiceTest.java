package net.fennora.sytaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IInterface;

import androidx.fragment.app.FragmentActivity;

import net.fennora.sytaren.common.base.IBaseActivityImpl;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /** The system's projection token, as the capture prompt hands it back. */
    private static Intent grantedToken() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return data;
    }

    /** The user answers the prompt; the result reaches the service that the program starts. */
    private ServiceController<TrueMirrorService> answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the capture prompt is shown", prompt);
        shadowOf(activity).receiveResult(prompt.intent, resultCode, data);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals("net.fennora.carma.action.MEDIA_PROJECTION_RESULT", started.getAction());
        return Robolectric.buildService(TrueMirrorService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void grantedCaptureIsKeptWhileTheServiceRunsInFront() {
        IBaseActivityImpl.getInstance(app).requestMediaProjection(callback);
        TrueMirrorService service = answer(Activity.RESULT_OK, grantedToken()).get();

        MediaProjection kept = MediaProjectionKeeper.get().getMediaProjection();
        assertNotNull(kept);
        assertEquals(List.of(kept, Activity.RESULT_OK), answers);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(app.getString(net.fennora.sytaren.ec.R.string.true_mirror_service_running),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // asked again, the kept projection answers at once, with no prompt
        answers.clear();
        IBaseActivityImpl.getInstance(app).requestMediaProjection(callback);
        assertEquals(List.of(kept, Activity.RESULT_OK), answers);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // the reset takes the last notification away and the service stops
        service.onStartCommand(new Intent("net.fennora.carma.action.MEDIA_PROJECTION_RESET"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusedCaptureAnswersNoneAndLetsTheNextRequestAsk() {
        IBaseActivityImpl.getInstance(app).requestMediaProjection(callback);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, Activity.RESULT_CANCELED), answers);
        assertNull(MediaProjectionKeeper.get().getMediaProjection());

        IBaseActivityImpl.getInstance(app).requestMediaProjection(callback);
        assertNotNull("a refusal frees the request", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void afterTheCarLeavesOnlyAConnectOrACaptureResultStartsTheService() {
        TrueMirrorService.start2(app, new Intent("net.fennora.carma.action.WHEN_EC_DISCONNECTED"));
        assertNotNull(shadowOf(app).getNextStartedService());
        TrueMirrorService.start2(app, new Intent("net.fennora.carma.action.MEDIA_PROJECTION_RESET"));
        assertNull(shadowOf(app).getNextStartedService());
        TrueMirrorService.start2(app, new Intent("net.fennora.carma.action.WHEN_PROJECTION_CONNECTED"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrueMirrorService.class.getName(), started.getComponent().getClassName());
    }
}
