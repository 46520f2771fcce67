package net.fennora.sytaren.system.layer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.system.R;

/**
 * A settings page of a few rows under a title. A choice page marks the row in use; a menu page
 * opens another page per row.
 */
public abstract class OptionSettingLayer extends SettingBaseLayer {
    protected LinearLayout vOptions;

    protected abstract int titleRes();

    protected abstract int[] optionRes();

    /** The row in use, or -1 for a menu. */
    protected int selectedOption() {
        return -1;
    }

    protected abstract void onOptionClick(int index);

    @Override
    public int getLayoutId() {
        return R.layout.layer_setting_options;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        ((TextView) view.findViewById(R.id.tv_title)).setText(titleRes());
        view.findViewById(R.id.rl_left).setOnClickListener(v -> LayerManager.get().pressMirrorBack());
        vOptions = view.findViewById(R.id.ll_options);
        showOptions();
    }

    protected void showOptions() {
        vOptions.removeAllViews();
        int[] options = optionRes();
        int selected = selectedOption();
        for (int i = 0; i < options.length; i++) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_option, vOptions, false);
            ((TextView) row.findViewById(R.id.tv_option)).setText(options[i]);
            row.findViewById(R.id.iv_selected).setVisibility(i == selected ? View.VISIBLE : View.INVISIBLE);
            final int index = i;
            row.setOnClickListener(v -> {
                onOptionClick(index);
                showOptions();
            });
            vOptions.addView(row);
        }
    }

    /** Opens a page on the phone's stack from the phone, else on the car's. */
    protected void open(BaseLayer layer) {
        if (getContext() instanceof Activity) {
            LayerManager.get().getPhoneImpl().add(layer);
        } else {
            LayerManager.get().add(layer);
        }
    }
}
