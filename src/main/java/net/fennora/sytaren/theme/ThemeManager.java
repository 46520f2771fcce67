package net.fennora.sytaren.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the current themes (screens, phone and map) and tells the registered listeners when one
 * switches. A mode of AUTO follows day and night at the last known location (local clock hours
 * 6-18 while none is known); the stored ThemeSetting modes decide otherwise.
 */
public class ThemeManager {

    private static final String TAG = "ThemeManager";
    private static final long AUTO_CHECK_MS = 60_000L;
    private static volatile ThemeManager sInstance;

    private final Map<OnThemeChangedListener, Context> themeListeners = new LinkedHashMap<>();
    private final Set<OnThemeChangedListener> phoneListeners = new LinkedHashSet<>();
    private final Set<OnThemeChangedListener> mapListeners = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoCheck = this::refresh;

    private Boolean dark;
    private Boolean mapDark;
    private Double latitude;
    private Double longitude;

    public static ThemeManager get() {
        if (sInstance == null) {
            synchronized (ThemeManager.class) {
                if (sInstance == null) {
                    sInstance = new ThemeManager();
                }
            }
        }
        return sInstance;
    }

    public Theme getTheme(Context context) {
        return new Theme(context, isDark());
    }

    public Theme getPhoneTheme() {
        return new Theme(MainApplication.getInstance(), isDark());
    }

    public Theme getMapTheme() {
        return new Theme(MainApplication.getInstance(), isMapDark());
    }

    public Theme forceGetDarkTheme() {
        return new Theme(MainApplication.getInstance(), true);
    }

    public Theme forceGetLightTheme() {
        return new Theme(MainApplication.getInstance(), false);
    }

    /** No build of this program pins one theme: the display mode stays the user's choice. */
    public boolean isForceTheme() {
        return false;
    }

    /** The phone's position decides day and night for AUTO. */
    public void setThemeLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        refresh();
    }

    public void addThemeChangeListener(Context context, OnThemeChangedListener listener) {
        themeListeners.put(listener, context);
        listener.onThemeChanged(getTheme(context));
        scheduleAutoCheck();
    }

    public void addThemeChangeListener(OnThemeChangedListener listener, Context context) {
        addThemeChangeListener(context, listener);
    }

    public void removeThemeChangeListener(Context context, OnThemeChangedListener listener) {
        removeThemeChangeListener(listener);
    }

    public void removeThemeChangeListener(OnThemeChangedListener listener) {
        themeListeners.remove(listener);
    }

    public void addPhoneThemeChangeListener(OnThemeChangedListener listener) {
        phoneListeners.add(listener);
        listener.onThemeChanged(getPhoneTheme());
        scheduleAutoCheck();
    }

    public void removePhoneThemeChangeListener(OnThemeChangedListener listener) {
        phoneListeners.remove(listener);
    }

    public void addMapThemeChangeListener(OnThemeChangedListener listener) {
        mapListeners.add(listener);
        listener.onThemeChanged(getMapTheme());
        scheduleAutoCheck();
    }

    public void removeMapThemeChangeListener(OnThemeChangedListener listener) {
        mapListeners.remove(listener);
    }

    /** Works the themes out again and tells the listeners of each one that switched. */
    public void refresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::refresh);
            return;
        }
        boolean wasDark = isDark();
        boolean wasMapDark = isMapDark();
        dark = null;
        mapDark = null;
        if (wasDark != isDark()) {
            L.d(TAG, "theme switched, dark = " + isDark());
            for (Map.Entry<OnThemeChangedListener, Context> e : new ArrayList<>(themeListeners.entrySet())) {
                e.getKey().onThemeChanged(getTheme(e.getValue()));
            }
            notifyAll(phoneListeners, getPhoneTheme());
        }
        if (wasMapDark != isMapDark()) {
            L.d(TAG, "map theme switched, dark = " + isMapDark());
            notifyAll(mapListeners, getMapTheme());
        }
        scheduleAutoCheck();
    }

    private void notifyAll(Set<OnThemeChangedListener> listeners, Theme theme) {
        List<OnThemeChangedListener> copy = new ArrayList<>(listeners);
        for (OnThemeChangedListener listener : copy) {
            listener.onThemeChanged(theme);
        }
    }

    private boolean isDark() {
        if (dark == null) {
            dark = resolve(ThemeSetting.getThemeMode(MainApplication.getInstance()));
        }
        return dark;
    }

    private boolean isMapDark() {
        if (mapDark == null) {
            mapDark = resolve(ThemeSetting.getMapMode(MainApplication.getInstance()));
        }
        return mapDark;
    }

    private boolean resolve(ThemeMode mode) {
        if (mode == ThemeMode.DARK) {
            return true;
        } else if (mode == ThemeMode.LIGHT) {
            return false;
        }
        return isNight(Calendar.getInstance());
    }

    /** Night when the sun is down at the known location, by the plain sunrise equation. */
    boolean isNight(Calendar now) {
        if (latitude == null || longitude == null) {
            int hour = now.get(Calendar.HOUR_OF_DAY);
            return hour < 6 || hour >= 18;
        }
        double declination = Math.toRadians(-23.44 * Math.cos(Math.toRadians(360.0 / 365 * (now.get(Calendar.DAY_OF_YEAR) + 10))));
        double cosHourAngle = -Math.tan(Math.toRadians(latitude)) * Math.tan(declination);
        if (cosHourAngle <= -1) {
            return false;
        } else if (cosHourAngle >= 1) {
            return true;
        }
        double halfDayHours = Math.toDegrees(Math.acos(cosHourAngle)) / 15;
        double utcHours = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0
                - (now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / 3_600_000.0;
        double solarHours = ((utcHours + longitude / 15) % 24 + 24) % 24;
        return Math.abs(solarHours - 12) > halfDayHours;
    }

    private void scheduleAutoCheck() {
        handler.removeCallbacks(autoCheck);
        if (!themeListeners.isEmpty() || !phoneListeners.isEmpty() || !mapListeners.isEmpty()) {
            handler.postDelayed(autoCheck, AUTO_CHECK_MS);
        }
    }
}
