package net.fennora.sytaren.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.p2p.WifiP2pManager;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The debug page shows its stored switches and steps its stored values. */
@RunWith(RobolectricTestRunner.class)
public class EcDebugActivityTest {

    /** Robolectric's P2P channels have no connection to the Wi-Fi service: closing one has nothing to end. */
    @Implements(WifiP2pManager.Channel.class)
    public static class ShadowP2pChannel {
        @Implementation
        protected void close() {
        }
    }

    @Test
    public void permissionCheckSwitchedOffEarlierShowsChecked() {
        SpUtil.put(MainApplication.getInstance(), "first_permission_request_for_debug", false);
        EcDebugActivity debug = Robolectric.buildActivity(EcDebugActivity.class).setup().get();
        assertTrue(debug.permissionCheckedItem.vCheckBox.isChecked());
    }

    @Test
    public void wakeWordLevelStepsFromTheStoredLevel() {
        DebugManager.get().setMvwWordIntent(1000);
        EcDebugActivity debug = Robolectric.buildActivity(EcDebugActivity.class).setup().get();
        debug.mvwWordItem.vMvwWordIntentAdd.performClick();
        debug.mvwWordItem.vMvwWordIntentAdd.performClick();
        assertEquals("1100", debug.mvwWordItem.vMvwWordIntent.getText().toString());
        assertEquals(1100, DebugManager.get().getMvwWordIntent());
    }
}
