package net.fennora.sytaren.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.fennora.sytaren.common.base.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void themeSwitchReachesListeners() {
        Context context = MainApplication.getInstance();
        ThemeSetting.setThemeMode(context, ThemeMode.LIGHT);
        List<Theme> screen = new ArrayList<>();
        List<Theme> map = new ArrayList<>();
        OnThemeChangedListener screenListener = screen::add;
        ThemeManager.get().addThemeChangeListener(context, screenListener);
        ThemeManager.get().addMapThemeChangeListener(map::add);
        assertFalse(screen.get(0).isDark());

        ThemeSetting.setThemeMode(context, ThemeMode.DARK);
        ShadowLooper.idleMainLooper();
        assertEquals(2, screen.size());
        assertTrue(screen.get(1).isDark());
        assertEquals("the map keeps its own mode", 1, map.size());

        ThemeManager.get().removeThemeChangeListener(screenListener);
        ThemeSetting.setThemeMode(context, ThemeMode.LIGHT);
        assertEquals(2, screen.size());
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
