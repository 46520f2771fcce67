package net.fennora.sytaren.system.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The car's plate, which navigation uses to avoid traffic restrictions: its province and the rest,
 * as the navigation settings read them.
 */
public class NavigationLineSettingFragment extends BaseSystemFragment {
    public static final String TAG = "NavigationLineSettingFragment";
    private EditText mEtProvince, mEtNumber;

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
        return R.layout.fragment_navigation_line_setting;
    }

    @Override
    public void assignViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.setting_navigation_car_number_add);
        mEtProvince = view.findViewById(R.id.et_car_number_province);
        mEtNumber = view.findViewById(R.id.et_car_number);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> back());
        view.findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    @Override
    public void registListener() {
    }

    @Override
    public void doAction() {
        mEtProvince.setText(SpUtil.getString(getContext(), "KEY_CAR_NUMBER_PROVINCE", ""));
        mEtNumber.setText(SpUtil.getString(getContext(), "KEY_CAR_NUMBER", ""));
    }

    private void back() {
        if (mFragmentActivity != null) {
            mFragmentActivity.onBackPressed();
        }
    }

    private void save() {
        String province = mEtProvince.getText().toString().trim();
        String number = mEtNumber.getText().toString().trim().toUpperCase(Locale.ROOT);
        if (TextUtils.isEmpty(province) || number.length() < 5) {
            CToast.show(R.string.setting_navigation_car_number_invalid);
            return;
        }
        SpUtil.put(getContext(), "KEY_CAR_NUMBER_PROVINCE", province);
        SpUtil.put(getContext(), "KEY_CAR_NUMBER", number);
        NaviDataManager.get().setCarNumber(province + number, "");
        back();
    }
}
