/*
 * Holds one switch whose checked state is stored as the boolean preference "SP_SHWO_ADVERTISING",
 * which defaults to true. The listener is attached before the stored value is applied, so the
 * initial setChecked writes the value back whenever it differs from the checkbox's layout state.
 * onThemeChanged colors the views that onCreate binds.
 */
package net.fennora.sytaren.system.layer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.SpUtil;

public class AdvertisingSettingLayer extends SettingBaseLayer {
    public CheckBox vSwitch_keep_screen_light;
    public LayerStandardTitleView layerStandardTitleView;
    public TextView keep_screen_light;
    /**
     * This field holds the view with id root, not the layer's root view passed to onCreate.
     */
    public View rootView;
    public View item_keep_screen_light;
    @Override
    public String TAG() {
        return "AdvertisingSettingLayer";
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        rootView.setBackgroundColor(theme.color(R.color.P_Scend_bg));
        item_keep_screen_light.setBackground(theme.drawable(getContext(),R.drawable.theme_advertising_bg));
        keep_screen_light.setTextColor(theme.color(R.color.P_Text_main));
    }

    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        layerStandardTitleView = rootView.findViewById(R.ViewIds.title_view);
        item_keep_screen_light = rootView.findViewById(R.ViewIds.item_keep_screen_light);
        this.rootView = rootView.findViewById(R.ViewIds.root);
        keep_screen_light = rootView.findViewById(R.ViewIds.keep_screen_light);
        vSwitch_keep_screen_light = (CheckBox) rootView.findViewById(R.ViewIds.switch_keep_screen_light);
        vSwitch_keep_screen_light.setOnCheckedChangeListener(changeListener);
        // With no stored value this checks the box, and the listener then persists true.
        vSwitch_keep_screen_light.setChecked(SpUtil.getBoolean(getContext(),"SP_SHWO_ADVERTISING",true));

    }

    /**
     * The id check limits writes to the one switch; the checked state is stored exactly as it is.
     */
    public CompoundButton.OnCheckedChangeListener changeListener = (buttonView, isChecked) -> {
        if(buttonView.getId() == R.ViewIds.switch_keep_screen_light){
            if(isChecked){
                SpUtil.put(getContext(),"SP_SHWO_ADVERTISING",true);
            }else {
                SpUtil.put(getContext(),"SP_SHWO_ADVERTISING",false);
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.layer_advertising_settings;
    }
}
