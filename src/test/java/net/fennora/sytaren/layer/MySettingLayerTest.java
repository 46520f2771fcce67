package net.fennora.sytaren.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.utils.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** My settings: each shown row opens its page; the user row opens the login while signed out, the account once signed in. */
@RunWith(RobolectricTestRunner.class)
public class MySettingLayerTest {

    private static final int[] ROWS = {R.id.user_area, R.id.item_comm, R.id.item_conn, R.id.item_contact_us,
            R.id.item_about, R.id.item_personal_information_protection, R.id.advertising_recommendations};

    /** From my settings: taps each shown row and names the page it opened ("-" where none). */
    public static String openRows(Activity activity) {
        StringBuilder seen = new StringBuilder();
        for (int id : ROWS) {
            View row = activity.findViewById(id);
            if (row == null || !row.isShown()) {
                continue;
            }
            SettingsTestSupport.tap(row);
            Object top = LayerManager.get().getPhoneImpl().getTop();
            seen.append(seen.length() == 0 ? "" : ", ").append(activity.getResources().getResourceEntryName(id))
                    .append(" -> ").append(top instanceof MySettingLayer ? "-" : top.getClass().getSimpleName());
            SettingsTestSupport.backToMySettings();
        }
        return seen.toString();
    }

    @Test
    public void rowsOpenTheirPages() {
        Activity activity = SettingsTestSupport.mySettings();
        String signedOut = openRows(activity);
        assertTrue(signedOut, signedOut.contains("user_area -> MirrorLoginPhoneNumberLayer")
                && signedOut.contains("item_conn -> ConnectSettingsLayer") && signedOut.contains("item_about -> AboutLayer"));
        Accounts.setToken(MainApplication.getInstance(), "token-1");
        assertTrue(openRows(activity).contains("user_area -> AccountManagermentLayer"));
    }

    /** The offered wake word "打开注册" works as a tap on the user row: signed out, it opens the login. */
    @Test
    public void registerWakeWordOpensTheLogin() {
        SettingsTestSupport.mySettings();
        MySettingLayer layer = (MySettingLayer) LayerManager.get().getPhoneImpl().getTop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(layer.mvwSuccess("打开注册", null));
        ShadowLooper.idleMainLooper();
        assertEquals("MirrorLoginPhoneNumberLayer", LayerManager.get().getPhoneImpl().getTop().getClass().getSimpleName());
    }
}
