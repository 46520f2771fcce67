package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Chooses high or standard quality of the projection.
 */
public class ProjectQualityAdjustLayer extends OptionSettingLayer {
    @Override
    public String TAG() {
        return "ProjectQualityAdjustLayer";
    }

    @Override
    protected int titleRes() {
        return R.string.project_quality_adjust;
    }

    @Override
    protected int[] optionRes() {
        return new int[]{R.string.project_quality_high, R.string.project_quality_standard};
    }

    @Override
    protected int selectedOption() {
        return SpUtil.isProjectQualityHigh() ? 0 : 1;
    }

    @Override
    protected void onOptionClick(int index) {
        SpUtil.setProjectQualityType(getContext(), index == 0);
    }
}
