package net.fennora.sytaren.utils;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the H.264 encoder within what car decoders take. When the encoder's first config (SPS)
 * says a level above 4.1, isNeedResetCodec asks for a reset, and the encoder is set up again with
 * getCodecParams (level 4.1). A level set from outside (setOutLevel) is left alone.
 */
public class HardCodecUtil {

    private static final String TAG = "HardCodecUtil";
    /** level_idc of H.264 level 4.1. */
    public static final int MAX_LEVEL_IDC = 41;

    private static volatile int sOutLevel;
    @Nullable
    private static volatile Map<String, Object> sCodecParams;

    public static int getOutLevel() {
        return sOutLevel;
    }

    public static void setOutLevel(int level) {
        sOutLevel = level;
    }

    /** The encoder parameters to use after a reset, null while none was needed. */
    @Nullable
    public static Map<String, Object> getCodecParams() {
        return sCodecParams;
    }

    /** Reads the level of the SPS in the codec config; above 4.1 a reset at 4.1 is needed. */
    public static boolean isNeedResetCodec(byte[] config) {
        int levelIdc = spsLevelIdc(config);
        if (levelIdc > MAX_LEVEL_IDC) {
            L.w(TAG, "SPS level_idc " + levelIdc + " above " + MAX_LEVEL_IDC + ", reset the encoder");
            Map<String, Object> params = new HashMap<>();
            params.put(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel41);
            sCodecParams = params;
            return true;
        }
        return false;
    }

    /** level_idc of the first SPS (NAL type 7) after a start code, -1 without one. */
    static int spsLevelIdc(byte[] data) {
        for (int i = 0; data != null && i + 6 < data.length; i++) {
            boolean startCode = data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1;
            if (startCode && (data[i + 3] & 0x1F) == 7) {
                return data[i + 6] & 0xFF;
            }
        }
        return -1;
    }
}
