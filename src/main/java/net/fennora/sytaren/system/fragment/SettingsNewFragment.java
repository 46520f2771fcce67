package net.fennora.sytaren.system.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.view.CommonLayerSettingView;
import net.fennora.sytaren.system.view.NaviSettingView;
import net.fennora.sytaren.system.view.SmartHardwareSettingView;

/**
 * The personal center's settings: common destinations and VIP numbers, navigation, and smart
 * hardware, one section each.
 */
public class SettingsNewFragment extends BaseSystemFragment {
    public static final String TAG = "SettingsNewFragment";
    private CommonLayerSettingView mCommon;
    private NaviSettingView mNavi;
    private SmartHardwareSettingView mHardware;

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_settings_new;
    }

    @Override
    public void assignViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(mStringBean.settings);
        mCommon = view.findViewById(R.id.view_common_setting);
        mNavi = view.findViewById(R.id.view_navi_setting);
        mHardware = view.findViewById(R.id.view_smart_hardware_setting);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> {
            if (mFragmentActivity != null) {
                mFragmentActivity.onBackPressed();
            }
        });
    }

    @Override
    public void registListener() {
    }

    @Override
    public void doAction() {
        mCommon.onCreate();
        mNavi.onCreate();
        mHardware.onCreate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCommon.onDestroy();
        mNavi.onDestroy();
        mHardware.onDestroy();
    }
}
