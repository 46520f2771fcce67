package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Chooses the car home's launcher: apps gathered in one entry, or each on its own.
 */
public class LauncherModeSetLayer extends OptionSettingLayer {
    public static final String KEY_LAUNCHER_MODE = "KEY_LAUNCHER_MODE";

    @Override
    public String TAG() {
        return "LauncherModeSetLayer";
    }

    @Override
    protected int titleRes() {
        return R.string.launcher_mode;
    }

    @Override
    protected int[] optionRes() {
        return new int[]{R.string.launcher_mode_polymerize, R.string.launcher_mode_single};
    }

    @Override
    protected int selectedOption() {
        return SpUtil.getInt(getContext(), KEY_LAUNCHER_MODE, 0);
    }

    @Override
    protected void onOptionClick(int index) {
        SpUtil.put(getContext(), KEY_LAUNCHER_MODE, index);
    }
}
