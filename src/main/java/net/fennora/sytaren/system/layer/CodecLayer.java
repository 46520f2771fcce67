package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.CodecTypeUtil;

/**
 * Chooses hardware or software encoding of the projection.
 */
public class CodecLayer extends OptionSettingLayer {
    @Override
    public String TAG() {
        return "CodecLayer";
    }

    @Override
    protected int titleRes() {
        return R.string.codec_type;
    }

    @Override
    protected int[] optionRes() {
        return new int[]{R.string.codec_hard, R.string.codec_soft};
    }

    @Override
    protected int selectedOption() {
        return CodecTypeUtil.isHardCoded(getContext()) ? 0 : 1;
    }

    @Override
    protected void onOptionClick(int index) {
        CodecTypeUtil.setHardCoded(getContext(), index == 0);
    }
}
