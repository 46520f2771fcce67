package net.fennora.sytaren.sdk_communication;

import androidx.annotation.Nullable;

// 音频类型
public enum ECP_AUDIO_TYPE {
    ECP_AUDIO_TYPE_TTS(1), // 文字转语音
    ECP_AUDIO_TYPE_VR(2), // 语音识别
    ECP_AUDIO_TYPE_IM(3),
    ECP_AUDIO_TYPE_MUSIC(4);
    private int val;
    ECP_AUDIO_TYPE(int i) {
        this.val = i;
    }
    public int val() {
        return val;
    }

    @Nullable
    public static ECP_AUDIO_TYPE convert(int val) {
        if (val == ECP_AUDIO_TYPE_TTS.val) {
            return ECP_AUDIO_TYPE_TTS;
        } else if (val == ECP_AUDIO_TYPE_VR.val) {
            return ECP_AUDIO_TYPE_VR;
        } else if (val == ECP_AUDIO_TYPE_IM.val) {
            return ECP_AUDIO_TYPE_IM;
        } else if (val == ECP_AUDIO_TYPE_MUSIC.val) {
            return ECP_AUDIO_TYPE_MUSIC;
        } else {
            return null;
        }
    }
}
