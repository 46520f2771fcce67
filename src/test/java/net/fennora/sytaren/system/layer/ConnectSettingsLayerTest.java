package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_SERVICE;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.carlink.HeadUnit;

/** Connect settings: a confirmed clear pairing forgets the paired cars and the Wi-Fi Direct peer. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSettingsLayerTest {

    /**
     * From my settings, with a car paired (and linked, when car is given): the connect row, clear pairing,
     * confirmed; what the car was told and what is left stored.
     */
    public static String clearPairing(Activity activity, HeadUnit car) throws Exception {
        SpUtil.put(activity, "WIFI_CONNECTED_INFOS", "[{\"huid\":\"X1\"}]");
        SpUtil.put(activity, "wifi_direct_mac_address", "02:00:00:00:00:01");
        SettingsTestSupport.tap(activity, R.id.item_conn);
        StringBuilder rows = new StringBuilder();
        for (int id : new int[]{R.id.item_codec_type, R.id.item_fps_adjust, R.id.item_project_quality_adjust}) {
            View row = activity.findViewById(id);
            if (row != null && row.isShown()) {
                SettingsTestSupport.tap(row);
                rows.append(activity.getResources().getResourceEntryName(id)).append(" -> ")
                        .append(LayerManager.get().getPhoneImpl().getTop().getClass().getSimpleName()).append(", ");
                LayerManager.get().getPhoneImpl().pop();
            }
        }
        View floatButton = activity.findViewById(R.id.switch_lock_loat_button);
        if (floatButton.isShown()) {
            SettingsTestSupport.tap(floatButton);
            rows.append("float button switched: ").append(SpUtil.getBoolean(activity, "KEY_LOCK_FLOAT_BUTTON", false)).append(", ");
        }
        SettingsTestSupport.tap(activity, R.id.item_clear_pari);
        boolean confirmed = SettingsTestSupport.tapText(activity, activity.getString(android.R.string.ok));
        String told = "";
        if (car != null) {
            HeadUnit.Frame frame;
            do {
                frame = car.received.poll(3, TimeUnit.SECONDS);
            } while (frame != null && frame.cmd != ECP_P2C_STOP_SERVICE.CMD);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            told = "car told to stop: " + (frame != null) + "; ";
        }
        SettingsTestSupport.backToMySettings();
        return rows + told + "clear pairing confirmed: " + confirmed + "; paired cars left: \"" + SpUtil.getString(activity, "WIFI_CONNECTED_INFOS", "")
                + "\", Wi-Fi Direct peer left: \"" + SpUtil.getString(activity, "wifi_direct_mac_address", "") + "\"";
    }

    @Test
    public void clearPairingForgetsThePairedCars() throws Exception {
        String seen = clearPairing(SettingsTestSupport.mySettings(), null);
        assertEquals(seen, "clear pairing confirmed: true; paired cars left: \"\", Wi-Fi Direct peer left: \"\"",
                seen.substring(seen.indexOf("clear pairing")));
    }
}
