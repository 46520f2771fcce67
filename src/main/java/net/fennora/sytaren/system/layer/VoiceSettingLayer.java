package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.system.R;

/**
 * The voice assistant's settings: its quick commands, and those of Bluetooth voice.
 */
public class VoiceSettingLayer extends OptionSettingLayer {
    @Override
    public String TAG() {
        return "VoiceSettingLayer";
    }

    @Override
    protected int titleRes() {
        return R.string.voice_assistant;
    }

    @Override
    protected int[] optionRes() {
        return new int[]{R.string.speech_fast_instruct, R.string.fast_instruct_for_bluetooth};
    }

    @Override
    protected void onOptionClick(int index) {
        open(index == 0 ? new SpeechFastInstructLayer() : new FastInstructForBluetoothVoiceLayer());
    }
}
