package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Chooses how the car screen shows the phone: standard or full screen.
 */
public class MirrorShowModeLayer extends OptionSettingLayer {
    public static final String KEY_SHOW_MODE = "KEY_MIRROR_SHOW_MODE";

    @Override
    public String TAG() {
        return "MirrorShowModeLayer";
    }

    @Override
    protected int titleRes() {
        return R.string.display_mode;
    }

    @Override
    protected int[] optionRes() {
        return new int[]{R.string.display_mode_standard, R.string.display_mode_full};
    }

    @Override
    protected int selectedOption() {
        return SpUtil.getInt(getContext(), KEY_SHOW_MODE, 0);
    }

    @Override
    protected void onOptionClick(int index) {
        SpUtil.put(getContext(), KEY_SHOW_MODE, index);
    }
}
