package net.fennora.sytaren.system.layer;

/**
 * The voice assistant's settings when the TXZ engine runs it; they are the same pages.
 */
public class MirrorTxzVoiceSettingLayer extends VoiceSettingLayer {
    @Override
    public String TAG() {
        return "MirrorTxzVoiceSettingLayer";
    }
}
