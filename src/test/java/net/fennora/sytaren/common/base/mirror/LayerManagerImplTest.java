package net.fennora.sytaren.common.base.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvato.miaokong.start.CoreJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.common.base.mirror.anim.Anim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayerManagerImplTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LayerManagerImpl stack(String side) {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        LayerManagerImpl[] impl = new LayerManagerImpl[1];
        Owner owner = new Owner() {
        };
        impl[0] = new LayerManagerImpl(new LayerHost() {
            @NonNull public LayerManagerImpl getLayerManager() { return impl[0]; }
            @NonNull public ViewGroup getContainer(int id) { return container; }
            @NonNull public Context getContext() { return activity; }
            @NonNull public Owner getOwner() { return owner; }
            public void visible() { events.add(side + " home visible"); }
            public void gone() { events.add(side + " home gone"); }
            public void onResume(@Nullable Layer popped) { events.add(side + " home resumed"); }
            public void onPause(@NonNull Layer top) { }
            public void onBackPressed() { events.add(side + " back chain"); }
            public void onLayerAdd(@NonNull Layer top) { }
            public void onLayerPop(@NonNull Layer popped) { }
        });
        return impl[0];
    }

    private class Page extends Layer {
        final String name;
        Bundle result;

        Page(String name) {
            this.name = name;
        }

        @Override public int getLayoutId() { return 0; }
        @Override public int containerId() { return 0; }
        @NonNull @Override public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
            return new View(viewGroup.getContext());
        }
        @Override public void onResume() { events.add(name + " resume"); }
        @Override public void onPause() { events.add(name + " pause"); }
        @Override public void onDestroy() { events.add(name + " destroy"); }
        @Override public void onLayerResult(int requestCode, int resultCode, @Nullable Bundle data) {
            events.add(name + " result " + requestCode + "/" + resultCode);
            result = data;
        }
        @Override public String TAG() { return name; }
    }

    @Test
    public void addBackReplaceAllOnPhoneAndCar() {
        LayerManagerImpl phone = stack("phone");
        LayerManagerImpl car = stack("car");
        LayerManager.get().setPhoneImpl(phone);
        Page settings = new Page("settings");
        LayerManager.get().add(settings);
        assertSame("without a car the phone stack takes the layer", settings, phone.getTop());
        assertTrue(events.contains("phone home gone"));

        LayerManager.get().setCarImpl(car);
        Page music = new Page("music");
        Page list = new Page("list");
        LayerManager.get().add(music);
        LayerManager.get().add(list);
        assertEquals(2, car.getLayerCount());
        assertEquals(View.GONE, music.getView().getVisibility());

        assertTrue(LayerManager.get().onBackPressed());
        ShadowLooper.idleMainLooper();
        assertSame(music, car.getTop());
        assertEquals(View.VISIBLE, music.getView().getVisibility());
        assertFalse("the last layer stays unless it takes back itself", car.onBackPressed());

        events.clear();
        Page navi = new Page("navi");
        LayerManager.get().replaceAll(navi);
        ShadowLooper.idleMainLooper();
        assertEquals(1, car.getLayerCount());
        assertTrue(events.contains("music destroy"));
        assertTrue(events.indexOf("navi resume") > events.indexOf("music destroy"));

        LayerManager.get().popAll();
        assertNull(car.getTop());
        assertTrue(events.contains("car home visible"));
        assertTrue(events.contains("car home resumed"));
        LayerManager.get().pressMirrorBack();
        assertTrue(events.contains("car back chain"));
        LayerManager.get().releaseCarImpl();
        assertSame(settings, LayerManager.get().getTop());
        LayerManager.get().releasePhoneImpl();
    }

    @Test
    public void resultReachesTheLayerBelow() {
        LayerManagerImpl phone = stack("phone");
        Page login = new Page("login");
        Page form = new Page("form");
        phone.add(login);
        phone.startForResult(form, 114);
        Bundle data = new Bundle();
        form.setResult(Activity.RESULT_OK, data);
        form.finish();
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("login result 114/" + Activity.RESULT_OK));
        assertSame(data, login.result);
        assertTrue(events.lastIndexOf("login resume") > events.indexOf("form destroy"));
    }

    @Test
    public void coveredLayerRemovedDuringEnterAnimationIsPausedBeforeItIsDestroyed() {
        LayerManagerImpl phone = stack("phone");
        phone.add(new Page("list"));
        Runnable[] entered = new Runnable[1];
        phone.add(new Page("detail") {
            @Override
            public Anim createEnterAnim() {
                return new Anim() {
                    @Override
                    public void start(@NonNull View view, @Nullable Runnable onEnd) {
                        entered[0] = onEnd;
                    }
                };
            }
        });
        events.clear();
        phone.removeBackground("list");
        entered[0].run();
        assertEquals(List.of("list pause", "list destroy", "detail resume"), events);
    }

    @Test
    public void phoneHomeStackToastAndDialog() {
        ActivityController<EcActivity> home = CoreJobs.openHome();
        try {
            assertEquals("Me tab -> MySettingLayer; connect item -> ConnectSettingsLayer (2 layers); back -> MySettingLayer;"
                    + " home tab -> home (0 layers); toast \"Saved\" gone; dialog shown: true, OK dismissed it: true",
                    CoreJobs.layers(home.get()));
        } finally {
            CoreJobs.closeHome(home);
        }
    }
}
