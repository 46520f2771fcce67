/*
 * Settings section with a single row that opens the HUD fragment. The constructor inflates the
 * layout and binds views. onCreate may reveal the section and subscribes to phone theme changes,
 * which recolour the row, and onDestroy unsubscribes.
 */
package net.fennora.sytaren.system.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.personal.HUDMainFragment;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.view.IBaseSettingView;

public class SmartHardwareSettingView extends FrameLayout implements IBaseSettingView, OnThemeChangedListener {
    public View vItemBleHud;
    public TextView tvSmartHardwareTitle, tvBleHudTitle, tvBleHudContent;
    public SmartHardwareSettingView(@NonNull Context context) {
        this(context, null);
    }

    public SmartHardwareSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartHardwareSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_smart_hardware_settings, this);
        initView();
    }

    /**
     * Clicking the row adds HUDMainFragment through ActivityBridge; the title and content text
     * views are bound only so they can be themed.
     */
    private void initView() {
        vItemBleHud = findViewById(R.id.v_ble_hud);
        vItemBleHud.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActivityBridge.getImpl().addFragment(new HUDMainFragment());
            }
        });
        tvSmartHardwareTitle = findViewById(R.id.tv_smart_hardware_title);
        tvBleHudTitle = findViewById(R.id.tv_ble_hud_title);
        tvBleHudContent = findViewById(R.id.tv_ble_hud_content);
    }
    @Override
    public void onCreate() {
        // The section is shown when Config.isNeutral or KeyConfig's HUD support check is true;
        // otherwise the visibility set by the layout or caller is left as it is.
        if (Config.isNeutral() || KeyConfig.get().supportHUD()) {
            setVisibility(VISIBLE);
        }
        ThemeManager.get().addPhoneThemeChangeListener(this);
    }

    @Override
    public void onDestroy() {
        ThemeManager.get().removePhoneThemeChangeListener(this);
    }

    @Override
    public void onEasyConnected(boolean isFailed) {

    }

    @Override
    public void onRepeatedly(boolean repeated) {

    }

    @Override
    public void onWifiDirectChange(boolean isConnected) {

    }

    @Override
    public void onPXCConnectStateChange() {

    }

    /**
     * The row background uses a drawable resource, while the section title uses the plain list
     * background colour.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        vItemBleHud.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_list_item));
        tvBleHudTitle.setTextColor(theme.color(R.color.C_Text_Main));
        tvBleHudContent.setTextColor(theme.color(R.color.C_Text_Scend));

        tvSmartHardwareTitle.setBackgroundColor(theme.color(R.color.C_List_Bg));
        tvSmartHardwareTitle.setTextColor(theme.color(R.color.C_Text_Scend));
    }
}
