package net.fennora.sytaren.navi.layer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.navi.R;

/**
 * The car screen's plate page that the Baidu navigation opens (EngineBaiduBridgeImpl
 * openCarNumSettingPage) to route around traffic restrictions. Its arguments fill the fields
 * ("KEY_PROVICE", "KEY_CAR_NUMBER" or else the chosen "KEY_CAR_TYPE", "KEY_MOTORCYCLE_CC" shows the
 * engine size field); saving posts event 1605 with the plate, which the Baidu map view hands to
 * the navigation, and returns the same bundle as the layer's result.
 */
public class NavigationLineSettingLayer extends BaseLayer {
    private static final int EVENT_CAR_NUMBER = 1605;
    private EditText etProvince;
    private EditText etNumber;
    private EditText etMotorcycleCC;

    @Override
    public int getLayoutId() {
        return R.layout.navi_layer_navigation_line_setting;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        etProvince = view.findViewById(R.id.et_car_number_province);
        etNumber = view.findViewById(R.id.et_car_number);
        etMotorcycleCC = view.findViewById(R.id.et_motorcycle_cc);
        view.findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        view.findViewById(R.id.btn_save).setOnClickListener(v -> save());
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        etProvince.setText(args.getString("KEY_PROVICE", ""));
        String number = args.getString("KEY_CAR_NUMBER");
        etNumber.setText(number != null ? number : args.getString("KEY_CAR_TYPE", ""));
        if (args.containsKey("KEY_MOTORCYCLE_CC")) {
            etMotorcycleCC.setVisibility(View.VISIBLE);
            etMotorcycleCC.setText(String.valueOf(args.getInt("KEY_MOTORCYCLE_CC")));
        }
    }

    private void save() {
        String province = etProvince.getText().toString().trim();
        String number = etNumber.getText().toString().trim().toUpperCase(Locale.ROOT);
        if (TextUtils.isEmpty(province) || number.length() < 5) {
            CToast.show(R.string.setting_navigation_car_number_invalid);
            return;
        }
        Bundle data = new Bundle();
        data.putString("KEY_CAR_NUMBER_PROVINCE", province);
        data.putString("KEY_CAR_NUMBER", number);
        if (etMotorcycleCC.getVisibility() == View.VISIBLE) {
            String cc = etMotorcycleCC.getText().toString().trim();
            data.putInt("KEY_MOTO_MOTORCYCLE_CC", TextUtils.isDigitsOnly(cc) && !cc.isEmpty() ? Integer.parseInt(cc) : 0);
        }
        EventBus.getDefault().post(new EventCenter<>(EVENT_CAR_NUMBER, data));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
