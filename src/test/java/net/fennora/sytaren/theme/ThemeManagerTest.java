package net.fennora.sytaren.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvato.miaokong.start.CoreJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void themeStoreSwitchReachesTheHomesListener() {
        ActivityController<EcActivity> home = CoreJobs.openHome();
        try {
            assertEquals("theme store light: dark=false, status text #ff212121; dark: dark=true, status text #fff5f5f5;"
                    + " back to light: #ff212121", CoreJobs.theme(home.get()));
        } finally {
            CoreJobs.closeHome(home);
        }
    }

    @Test
    public void autoModeFollowsTheSunAtTheLocation() {
        ThemeManager manager = ThemeManager.get();
        Calendar noonUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        noonUtc.set(2024, Calendar.JUNE, 21, 12, 0);
        manager.setThemeLocation(51.5, 0);
        assertFalse(manager.isNight(noonUtc));
        manager.setThemeLocation(51.5, 180);
        assertTrue("midnight on the far side", manager.isNight(noonUtc));
        manager.setThemeLocation(78, 180);
        assertFalse("polar day", manager.isNight(noonUtc));
    }
}
