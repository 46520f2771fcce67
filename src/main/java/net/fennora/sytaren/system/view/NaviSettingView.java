/*
 * Navigation settings panel that loads the route preferences, the restriction switch and plate,
 * the map day/night mode and the voice broadcast level from the settings store. It writes each
 * user change straight back and, on destroy, tells the hosting activity what changed. The
 * constructor inflates the layout and binds views. The host must then call onCreate, which loads
 * values, attaches listeners and registers with EventBus and ThemeManager, and later onDestroy,
 * which unregisters and compares against the snapshots. Two PathStrategy objects plus the plate
 * and restriction baselines are the state shared between loading and that final comparison.
 */
package net.fennora.sytaren.system.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import java.util.Map;

import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.HttpSyncBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.database.dao.SettingsDao;
import net.fennora.sytaren.common.database.model.NativeSetting;
import net.fennora.sytaren.common.entity.PathStrategy;
import net.fennora.sytaren.common.field.Motion;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.view.NavigationSettingItemView;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.state.ActionFrom;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.NavigationLineSettingFragment;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.theme.ThemeMode;
import net.fennora.sytaren.theme.ThemeSetting;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.view.IBaseSettingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NaviSettingView extends FrameLayout implements IBaseSettingView, OnThemeChangedListener {
    public CheckBox vRestrictions;
    public Group vGroupAddCarNumber;
    public TextView tvStandardSettingTitle, tvStrategyTitle, tvRestrictionsTitle, tvMapMode, tvBroadcastTitle;
    public RadioGroup mMapModeGroup, vBroadcastGroup;
    public View vItemRestrictions, vItemCarNumber, vItemStrategy, vItemMapMode, vItemBroadcast;
    public NavigationSettingItemView congestionView, costView, highSpeedView, avoidHighSpeedView;
    public TextView tvCarNumber;
    public RadioButton vBroadcastDetail, vBroadcastConcise, vBroadcastMute;

    /**
     * Snapshot of the four route preferences as loaded by init; nothing here changes it
     * afterwards, so onDestroy can compare against it.
     */
    @NonNull
    public final PathStrategy mInitPathStrategy = new PathStrategy();
    /**
     * Live copy kept in step by mStrategyChangedListener; it starts equal to mInitPathStrategy and
     * reaches the host only if it ends up different.
     */
    @NonNull
    public final PathStrategy mChangedPathStrategy = new PathStrategy();

    public NaviSettingView(@NonNull Context context) {
        this(context, null);
    }

    public NaviSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so a view built from XML or from code gets the layout and
     * bound views before onCreate runs.
     */
    public NaviSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_navi_settings, this);
        initView();
    }

    /**
     * Binds views and wires the restriction and car-number listeners; stored values are loaded
     * later, in init.
     */
    private void initView() {
        congestionView = findViewById(R.id.cb_congestion);
        avoidHighSpeedView = findViewById(R.id.cb_avoidhightspeed);
        costView = findViewById(R.id.cb_cost);
        highSpeedView = findViewById(R.id.cb_hightspeed);
        vRestrictions = findViewById(R.id.cb_restrictions);
        // Runs only on later check changes, by which time vGroupAddCarNumber below has been bound.
        // It shows the plate entry row only while restrictions are on, persists navi_car_line and
        // logs an open or close action.
        vRestrictions.setOnCheckedChangeListener((buttonView, isChecked) -> {
            vGroupAddCarNumber.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            SettingsDao.getInstance(getContext()).update(getContext(), "navi_car_line", isChecked);

            // The logged string stays empty unless both province and number are stored; otherwise
            // it is province followed by number, upper-cased, so "ab" and "c12" give "ABC12".
            String string = "";
            String carNumber = SpUtil.getString(getContext(), "KEY_CAR_NUMBER", "");
            String carNumberProvince = SpUtil.getString(getContext(), "KEY_CAR_NUMBER_PROVINCE", "");
            if (!TextUtils.isEmpty(carNumber) && !TextUtils.isEmpty(carNumberProvince)) {
                string = carNumberProvince + carNumber;
                string = string.toUpperCase();
            }
            if (isChecked) {
                MobclickAgent.onAction(NewMotion.GLOBAL_CLICK, Motion.SYSTEM_XIANXING_OPEN.getCode(), string);
            } else {
                MobclickAgent.onAction(NewMotion.GLOBAL_CLICK, Motion.SYSTEM_XIANXING_CLOSED.getCode(), string);
            }
        });
        vItemCarNumber = findViewById(R.id.v_car_number);
        vGroupAddCarNumber = findViewById(R.id.group_add_car_number);
        tvCarNumber = findViewById(R.id.tv_car_number);
        vItemCarNumber.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the plate editor fragment through ActivityBridge.
                ActivityBridge.getImpl().addFragment(new NavigationLineSettingFragment());
            }
        });
        mMapModeGroup = findViewById(R.id.rg_map_mode);
        vBroadcastGroup = findViewById(R.id.rg_broadcast);
        vBroadcastDetail = findViewById(R.id.rb_broadcast_detail);
        vBroadcastConcise = findViewById(R.id.rb_broadcast_concise);
        vBroadcastMute = findViewById(R.id.rb_broadcast_mute);

        vItemStrategy = findViewById(R.id.v_strategy);
        vItemRestrictions = findViewById(R.id.v_restrictions);
        vItemMapMode = findViewById(R.id.v_map_mode);
        vItemBroadcast = findViewById(R.id.v_broadcast);
        tvStrategyTitle = findViewById(R.id.tv_strategy_title);
        tvRestrictionsTitle = findViewById(R.id.tv_restrictions_title);
        tvCarNumber = findViewById(R.id.tv_car_number);
        tvMapMode = findViewById(R.id.tv_map_mode);
        tvBroadcastTitle = findViewById(R.id.tv_broadcast_title);
        tvStandardSettingTitle = findViewById(R.id.tv_standard_setting_title);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setTitleVisible(int visible) {
        tvStandardSettingTitle.setVisibility(visible);
    }

    /**
     * Each route preference reads as false when its key is absent, so an empty store leaves all
     * four unchecked. The strategy listeners are not attached yet, so restoring the checks does
     * not write back or touch mChangedPathStrategy.
     */
    private void init() {
        Map<String, NativeSetting> mSettings = SettingsDao.getInstance(getContext()).queryAllSettings(getContext());
        NativeSetting settingCongestion = mSettings.get("navi_prefer_congestion");
        boolean checked = settingCongestion != null && settingCongestion.getBooleanValue();
        congestionView.setChecked(checked);
        mInitPathStrategy.setAvoidCongestion(checked);
        NativeSetting settingAvoidHighSpeed = mSettings.get("navi_prefer_avoidhightspeed");
        checked = settingAvoidHighSpeed != null && settingAvoidHighSpeed.getBooleanValue();
        avoidHighSpeedView.setChecked(checked);
        mInitPathStrategy.setAvoidHighSpeed(checked);
        NativeSetting settingCost = mSettings.get("navi_prefer_cost");
        checked = settingCost != null && settingCost.getBooleanValue();
        costView.setChecked(checked);
        mInitPathStrategy.setAvoidCost(checked);
        NativeSetting settingHighSpeed = mSettings.get("navi_prefer_hightspeed");
        checked = settingHighSpeed != null && settingHighSpeed.getBooleanValue();
        highSpeedView.setChecked(checked);
        mInitPathStrategy.setPriorityHighSpeed(checked);
        // Copies the loaded values so both strategies start equal; different() then reports only
        // the user's edits.
        mChangedPathStrategy.set(mInitPathStrategy);
        NativeSetting settingOpenLimit = mSettings.get("navi_car_line");
        vRestrictions.setChecked(settingOpenLimit != null && settingOpenLimit.getBooleanValue());
        // Baseline for the restriction switch, compared with its final state in onDestroy.
        initRestrictions = vRestrictions.isChecked();
        // Passing true records the current plate as the baseline without uploading or logging.
        checkCarNumber(true);
        checkMapMode();

        // A missing report_nav defaults to 1, detail. A stored value outside 0 to 2 leaves no
        // broadcast button checked. The broadcast listener is attached afterwards, so this restore
        // does not call setBroadcastMode.
        int report_nav = 1;
        if (mSettings.get("report_nav") != null) {
            report_nav = mSettings.get("report_nav").getSetting_value();
        }
        switch (report_nav) {
            case 0: // mute
                vBroadcastMute.setChecked(true);
                break;
            case 1: // detail
                vBroadcastDetail.setChecked(true);
                break;
            case 2: // concise
                vBroadcastConcise.setChecked(true);
                break;
        }
    }

    /**
     * Runs after init, so checking a broadcast button during the restore does not reach
     * setBroadcastMode as a click.
     */
    public final void initCheckedChangeListener() {
        congestionView.setOnCheckedChangeListener(mStrategyChangedListener);
        avoidHighSpeedView.setOnCheckedChangeListener(mStrategyChangedListener);
        costView.setOnCheckedChangeListener(mStrategyChangedListener);
        highSpeedView.setOnCheckedChangeListener(mStrategyChangedListener);
        vBroadcastGroup.setOnCheckedChangeListener(mBroadcastCheckedChangeListener);

    }

    @Override
    public void onCreate() {
        // Order matters: load values first, then listen for edits, then subscribe to plate and
        // theme events.
        init();
        initCheckedChangeListener();
        EventBus.getDefault().register(this);
        ThemeManager.get().addMapThemeChangeListener(mSettingThemeChangedListener);
        ThemeManager.get().addPhoneThemeChangeListener(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ThemeManager.get().removeMapThemeChangeListener(mSettingThemeChangedListener);
        ThemeManager.get().removePhoneThemeChangeListener(this);
        // Example: avoid congestion loads as false and the user checks it, so the strategies
        // differ and the live one is passed. If the user unchecks it again, both match and null is
        // passed.
        final boolean changed = mChangedPathStrategy.different(mInitPathStrategy);
        // TextUtils.equals treats equal strings, or two nulls, as unchanged; both fields start as
        // empty strings.
        final boolean changedCarNumber = !TextUtils.equals(initCarNumber, this.changedCarNumber);
        final boolean changedCarLine = initRestrictions != (vRestrictions.isChecked());
        // The report goes out only when the view's context is a BaseActivity; any other host gets
        // nothing.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).onNaviSettingChanged(changed ? mChangedPathStrategy : null, changedCarNumber, changedCarLine);
        }
    }

    /**
     * Delivered on the main thread because it updates tvCarNumber, and it depends on the
     * registration made in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Other string events on the default bus are ignored.
        if ("SaveCarNumber".equals(event)) {
            checkCarNumber(false);
        }

    }

    /**
     * Plate baseline, captured by checkCarNumber(true), and the latest plate shown; onDestroy
     * compares the two.
     */
    public String initCarNumber = "";
    public String changedCarNumber = "";
    public boolean initRestrictions = false;

    /**
     * Rebuilds the plate from the two stored parts. If either part is empty, changedCarNumber
     * keeps its previous value, which starts as the empty string. The text view shows a
     * placeholder string while no plate is known.
     */
    public final void checkCarNumber(boolean init) {
        String carNumber = SpUtil.getString(getContext(), "KEY_CAR_NUMBER", "");
        String carNumberProvince = SpUtil.getString(getContext(), "KEY_CAR_NUMBER_PROVINCE", "");
        if (!TextUtils.isEmpty(carNumber) && !TextUtils.isEmpty(carNumberProvince)) {
            changedCarNumber = carNumberProvince + carNumber;
            changedCarNumber = changedCarNumber.toUpperCase();
        }
        if (TextUtils.isEmpty(changedCarNumber)) {
            tvCarNumber.setText(R.string.setting_navigation_car_number_add);
        } else {
            tvCarNumber.setText(changedCarNumber);
        }
        // The initial load only sets the baseline; a later refresh also pushes extra data to the
        // server and logs the plate.
        if (init) {
            initCarNumber = changedCarNumber;
        } else {
            HttpSyncBridge.getImpl().uploadExtraDataToServer();
            MobclickAgent.onAction(NewMotion.GLOBAL_CLICK, Motion.SYSTEM_XIANXING_OPEN.getCode(), changedCarNumber);
        }
    }

    /**
     * Persists each route preference as soon as it changes and keeps mChangedPathStrategy in step
     * with the views. Prioritising high speed excludes avoiding cost and avoiding high speed, in
     * both directions.
     */
    public final NavigationSettingItemView.OnCheckedChangeListener mStrategyChangedListener = new NavigationSettingItemView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(View view, boolean isChecked) {
            if (view.getId() == R.id.cb_congestion) {
                mChangedPathStrategy.setAvoidCongestion(isChecked);
                SettingsDao.getInstance(getContext()).update(getContext(), "navi_prefer_congestion", isChecked);
            } else if (view.getId() == R.id.cb_avoidhightspeed) {
                mChangedPathStrategy.setAvoidHighSpeed(isChecked);
                SettingsDao.getInstance(getContext()).update(getContext(), "navi_prefer_avoidhightspeed", isChecked);
                // Example: high speed priority is on and the user checks avoid high speed, so
                // priority is cleared in the view, in the strategy and in the store.
                if (isChecked) {
                    if (highSpeedView.isChecked()) {
                        highSpeedView.setChecked(false);
                        mChangedPathStrategy.setPriorityHighSpeed(false);
                        SettingsDao.getInstance(getContext()).update(getContext(), "navi_prefer_hightspeed", false);
                    }
                }
            } else if (view.getId() == R.id.cb_cost) {
                mChangedPathStrategy.setAvoidCost(isChecked);
                SettingsDao.getInstance(getContext()).update(getContext(), "navi_prefer_cost", isChecked);
                if (isChecked) {
                    if (highSpeedView.isChecked()) {
                        highSpeedView.setChecked(false);
                        mChangedPathStrategy.setPriorityHighSpeed(false);
                        SettingsDao.getInstance(getContext()).update(getContext(), "navi_prefer_hightspeed", false);
                    }
                }
            } else if (view.getId() == R.id.cb_hightspeed) {
                mChangedPathStrategy.setPriorityHighSpeed(isChecked);
                SettingsDao.getInstance(getContext()).update(getContext(), "navi_prefer_hightspeed", isChecked);
                // Checking priority clears whichever of the two conflicting options is set;
                // unchecking it clears nothing.
                if (isChecked) {
                    if (costView.isChecked()) {
                        costView.setChecked(false);
                        mChangedPathStrategy.setAvoidCost(false);
                        SettingsDao.getInstance(getContext()).update(getContext(), "navi_prefer_cost", false);
                    }
                    if (avoidHighSpeedView.isChecked()) {
                        avoidHighSpeedView.setChecked(false);
                        mChangedPathStrategy.setAvoidHighSpeed(false);
                        SettingsDao.getInstance(getContext()).update(getContext(), "navi_prefer_avoidhightspeed", false);
                    }
                }
            }
        }
    };

    /**
     * Logs the motion's toString value as a global status action.
     */
    public final void onStatus(@NonNull Motion motion) {
        MobclickAgent.onAction(NewMotion.GLOBAL_STATUS, motion.toString());
    }

    @NonNull
    public final RadioGroup.OnCheckedChangeListener mMapModeGroupCheckedListener = (group, checkedId) -> {
        final ThemeMode mode;
        if (checkedId == R.id.rb_light) {
            mode = ThemeMode.LIGHT;
            onStatus(Motion.MAP_NAVIGATION_SETTING_CLICK_MAP_LIGHT);
        } else if (checkedId == R.id.rb_night) {
            mode = ThemeMode.DARK;
            onStatus(Motion.MAP_NAVIGATION_SETTING_CLICK_MAP_NIGHT);
        } else {
            mode = ThemeMode.AUTO;
            onStatus(Motion.MAP_NAVIGATION_SETTING_CLICK_MAP_AUTO);
        }
        ThemeSetting.setMapMode(getContext(), mode);
    };
    // Broadcast modes: 0 mute, 1 detail, 2 concise
    @NonNull
    public final RadioGroup.OnCheckedChangeListener mBroadcastCheckedChangeListener = (group, checkedId) -> {
        // The codes sent here are the same values init reads back from report_nav.
        if (checkedId == R.id.rb_broadcast_detail) {
            NaviDataManager.get().setBroadcastMode(1, ActionFrom.FROM_CLICK);
        } else if (checkedId == R.id.rb_broadcast_concise) {
            NaviDataManager.get().setBroadcastMode(2, ActionFrom.FROM_CLICK);
        } else if (checkedId == R.id.rb_broadcast_mute) {
            NaviDataManager.get().setBroadcastMode(0, ActionFrom.FROM_CLICK);
        }
    };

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
     * Registered in onCreate as a phone theme listener; repaints row backgrounds and text colours
     * for the new theme.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        vItemStrategy.setBackground(theme.drawable(getContext(), R.color.C_List_Bg));
        vItemRestrictions.setBackground(theme.drawable(getContext(), R.color.C_List_Bg));
        vItemCarNumber.setBackground(theme.drawable(getContext(), R.color.C_List_Bg));
        vItemMapMode.setBackground(theme.drawable(getContext(), R.color.C_List_Bg));
        vItemBroadcast.setBackground(theme.drawable(getContext(), R.color.C_List_Bg));
        tvStrategyTitle.setTextColor(theme.color(R.color.C_Text_Main));
        tvRestrictionsTitle.setTextColor(theme.color(R.color.C_Text_Main));
        tvCarNumber.setTextColor(theme.color(R.color.C_Text_Main));
        tvMapMode.setTextColor(theme.color(R.color.C_Text_Main));
        tvBroadcastTitle.setTextColor(theme.color(R.color.C_Text_Main));
        tvStandardSettingTitle.setBackgroundColor(theme.color(R.color.C_List_Bg));
        tvStandardSettingTitle.setTextColor(theme.color(R.color.C_Text_Scend));
    }


    /**
     * Detaches the listener while restoring the stored mode, so the restore is not saved or logged
     * as a click, then reattaches it. It relies on the group's first three children being the
     * light, night and auto buttons in that order.
     */
    public final void checkMapMode() {
        mMapModeGroup.setOnCheckedChangeListener(null);
        final ThemeMode mode = ThemeSetting.getMapMode(getContext());
        switch (mode) {
            case LIGHT:
                ((RadioButton) mMapModeGroup.getChildAt(0)).setChecked(true);
                break;

            case DARK:
                ((RadioButton) mMapModeGroup.getChildAt(1)).setChecked(true);
                break;

            case AUTO:
                ((RadioButton) mMapModeGroup.getChildAt(2)).setChecked(true);
                break;
        }
        mMapModeGroup.setOnCheckedChangeListener(mMapModeGroupCheckedListener);
    }

    /**
     * Re-syncs the radio buttons whenever the map theme changes; registered in onCreate and
     * removed in onDestroy.
     */
    public final OnThemeChangedListener mSettingThemeChangedListener = theme -> checkMapMode();
}
