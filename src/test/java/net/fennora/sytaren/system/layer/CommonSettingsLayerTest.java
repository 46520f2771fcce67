package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.fennora.server.AppServer;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.httpapi.AppServerEnv;
import net.fennora.sytaren.config.EcSdkConfig;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.layer.MySettingLayer;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Common settings: my settings shows its row only with speech engine 2001/2002 in the SDK config; on the phone the
 * page then offers the voice packs (wallpaper, display mode and card order are the car side's rows).
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSettingsLayerTest {

    /**
     * The SDK config, fetched from the app server, names the speech engine; my settings shown again by showMySettings;
     * its common row tapped. Whether the row showed, the page opened and its shown rows; the page stays on top.
     */
    public static String open(Activity activity, Runnable showMySettings) throws Exception {
        AppServer server = AppServerEnv.get();
        server.putConfig("settings", "{\"supportSpeechEngine\":2001}");
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        KeyConfig.sdkConfig().requestConfig(BuildConfigBridge.getImpl().getEnvironment().getUrl_japi(), "settings", fetched::set);
        SettingsTestSupport.await(() -> fetched.get() != null);
        LayerManagerImpl phone = LayerManager.get().getPhoneImpl();
        while (phone.getLayerCount() > 0) {
            phone.pop();
        }
        showMySettings.run();
        View row = activity.findViewById(R.id.item_comm);
        StringBuilder seen = new StringBuilder("config fetched: " + fetched.get() + ", speech engine "
                + KeyConfig.sdkConfig().getSpeechEngine() + "; common row shown: " + row.isShown());
        if (!row.isShown()) {
            return seen.toString();
        }
        SettingsTestSupport.tap(row);
        seen.append("; ").append(phone.getTop().getClass().getSimpleName()).append(" rows:");
        ViewGroup rows = (ViewGroup) ((CommonSettingsLayer) phone.getTop()).vItem_voice_package.getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            String name = child.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(child.getId());
            if (name.startsWith("item_") && child.isShown()) {
                seen.append(' ').append(name);
            }
        }
        return seen.toString();
    }

    /** Drops the fetched SDK config, as a new start of the app would. */
    public static void forgetConfig() throws ReflectiveOperationException {
        java.lang.reflect.Field data = EcSdkConfig.class.getDeclaredField("data");
        data.setAccessible(true);
        data.set(KeyConfig.sdkConfig(), null);
    }

    @After
    public void tearDown() throws Exception {
        forgetConfig();
    }

    @Test
    public void speechEngineInTheConfigShowsTheRowAndItsVoicePacks() throws Exception {
        forgetConfig();
        Activity activity = SettingsTestSupport.mySettings();
        assertEquals(View.GONE, activity.findViewById(R.id.item_comm).getVisibility());
        assertEquals("config fetched: true, speech engine 2001; common row shown: true; CommonSettingsLayer rows: item_voice_package",
                open(activity, () -> {
                    LayerManager.get().getPhoneImpl().add(new MySettingLayer());
                    ShadowLooper.idleMainLooper();
                }));
    }
}
