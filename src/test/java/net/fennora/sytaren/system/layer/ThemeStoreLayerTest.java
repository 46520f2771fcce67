package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.theme.ThemeMode;
import net.fennora.sytaren.theme.ThemeSetting;
import net.fennora.sytaren.theme.OnThemeChangedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Theme store: its wallpapers are listed; the setting tab's dark mode switches the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreLayerTest {

    /** The theme store on the phone stack; its settings tab, "dark" tapped; what the theme's listeners got. */
    public static String themeStore() {
        ThemeSetting.setThemeMode(MainApplication.getInstance(), ThemeMode.LIGHT);
        List<Theme> got = new ArrayList<>();
        OnThemeChangedListener listener = got::add;
        ThemeManager.get().addThemeChangeListener(MainApplication.getInstance(), listener);
        try {
            LayerManager.get().getPhoneImpl().add(new ThemeStoreLayer());
            ThemeStoreLayer store = (ThemeStoreLayer) LayerManager.get().getPhoneImpl().getTop();
            // a car screen's size, laid out before the store sizes its grid
            store.getView().measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            store.getView().layout(0, 0, 1280, 720);
            ShadowLooper.idleMainLooper();
            RecyclerView images = store.getView().findViewById(R.id.recycler_view);
            int listed = images.getAdapter() == null ? 0 : images.getAdapter().getItemCount();
            SettingsTestSupport.tap(store.getView().findViewById(R.id.tv_theme_setting));
            SettingsTestSupport.tap(store.getView().findViewById(R.id.tv_dark));
            return "wallpapers listed: " + listed + "; dark tapped: mode " + ThemeSetting.getThemeMode(MainApplication.getInstance())
                    + ", the theme's listeners got a dark theme: " + (!got.isEmpty() && got.get(got.size() - 1).isDark());
        } finally {
            ThemeManager.get().removeThemeChangeListener(listener);
            ThemeSetting.setThemeMode(MainApplication.getInstance(), ThemeMode.LIGHT);
            LayerManager.get().getPhoneImpl().pop();
        }
    }

    @Test
    public void darkModeFromTheStoreReachesTheTheme() {
        SettingsTestSupport.phoneStack(Robolectric.buildActivity(BaseActivity.class).setup().get());
        String seen = themeStore();
        assertEquals(seen, "dark tapped: mode DARK, the theme's listeners got a dark theme: true", seen.substring(seen.indexOf("dark tapped")));
    }
}
