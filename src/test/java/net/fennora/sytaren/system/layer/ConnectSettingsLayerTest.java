package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.view.View;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

/** Connect settings: clearing the pairing, confirmed in its dialog, forgets the cars paired before. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSettingsLayerTest {

    @Test
    public void clearPairingForgetsThePairedCars() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayerManagerImpl phone = SettingsTestSupport.phoneStack(activity);
        DialogContainer dialogs = new DialogContainer(activity);
        activity.addContentView(dialogs, new android.view.ViewGroup.LayoutParams(-1, -1));
        DialogFactory.setPhoneDialogLayer(dialogs);
        SpUtil.put(activity, "WIFI_CONNECTED_INFOS", "[{\"huid\":\"X1\"}]");
        SpUtil.put(activity, "wifi_direct_mac_address", "02:00:00:00:00:01");
        phone.add(new ConnectSettingsLayer());
        ShadowLooper.idleMainLooper();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(R.id.item_clear_pari).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<View> enter = new ArrayList<>();
        dialogs.findViewsWithText(enter, activity.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        enter.get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", SpUtil.getString(activity, "WIFI_CONNECTED_INFOS", ""));
        assertEquals("", SpUtil.getString(activity, "wifi_direct_mac_address", ""));
        DialogFactory.setPhoneDialogLayer(null);
    }
}
