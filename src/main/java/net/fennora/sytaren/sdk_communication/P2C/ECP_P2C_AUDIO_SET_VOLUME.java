/*
 * Builds the command that sets the volume of one audio type, sending {"type":..., "volume":...}
 * with the volume as an integer percentage. For the music type, the percentage is scaled by the
 * phone's music-stream level at the moment the request is built. sendCurrentVolume reads a stored
 * TTS setting and converts it along a logarithmic curve. It then queues two commands with that
 * volume on the car connection, one for TTS and one for VR.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_AUDIO_SET_VOLUME extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_AUDIO_SET_VOLUME.class.getSimpleName();
    public static final int CMD = 0x200A0;

    /**
     * ECP_AUDIO_TYPE
     */
    public ECP_AUDIO_TYPE mAudioType;

    /**
     * enum ECPAudioChannel
     */
    public static final int ECP_CHANNEL_MONO = 1;

    /**
     * Integer percentage from setVolume: 0.75 becomes 75, and the cast truncates, so 0.999 gives
     * 99.
     */
    public int mVolume;
    public @Nullable AudioManager mAudioManager;

    public ECP_P2C_AUDIO_SET_VOLUME(@NonNull Context context) {
        super(context);
        // May be null if the service is unavailable; preRequest then skips the music scaling.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVolume(float floatVolume) {
        mVolume = (int) (100 * floatVolume);
    }

    public void setAudioType(ECP_AUDIO_TYPE type){
        mAudioType = type;
    }

    @Override
    public int preRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            int currentVolume = mVolume;
            AudioManager audioManager = mAudioManager;
            // Example for music: mVolume 80 with stream level 6 of 15 gives 80 * 6 / 15 = 32. A
            // zero maximum is skipped to avoid dividing by zero, which leaves the unscaled value.
            // Other types are never scaled.
            if (audioManager != null && mAudioType == ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC) {
                int hmiVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int androidPlayHMIMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (androidPlayHMIMaxVolume != 0) {
                    currentVolume = (int) ((double) currentVolume * hmiVolume / androidPlayHMIMaxVolume);
                }
            }
            // A null mAudioType throws a NullPointerException here, outside the JSONException
            // handler, so setAudioType must be called before sending.
            jsonObject.put("type", mAudioType.val());
            jsonObject.put("volume", currentVolume);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        return 0;
    }


    public static void sendCurrentVolume(Context context) {
        PXCBasePair pxcForCar = PXCService.getInstance(context).getPXCForCar();
        // Stored values outside 0 to 100 fall back to 100, which is full volume.
        int ttsProgress = SpUtil.getInt(context, "tts_setting_volume", 100);
        if (ttsProgress < 0 || ttsProgress > 100) {
            ttsProgress = 100;
        }
        // Maps the 0 to 100 setting onto 1 - ln(101 - p) / ln(101), scaled by
        // AudioTrack.getMaxVolume(), which is 1.0. p=100 gives 1.0 and p=0 gives 0. p=50 gives 1 -
        // 3.932/4.615, about 0.148, which setVolume turns into 14.
        float vcFloatVolume = AudioTrack.getMaxVolume() * (float) (1 - Math.log(101 - ttsProgress) / Math.log(101));

        ECP_P2C_AUDIO_SET_VOLUME cmdTts = new ECP_P2C_AUDIO_SET_VOLUME(MainApplication.getInstance());
        cmdTts.setVolume(vcFloatVolume);
        cmdTts.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS);
        pxcForCar.addSendCmdIfConnected(cmdTts);

        // A second instance is needed because each command carries a single audio type; both
        // commands use the same computed volume.
        ECP_P2C_AUDIO_SET_VOLUME cmdVr = new ECP_P2C_AUDIO_SET_VOLUME(MainApplication.getInstance());
        cmdVr.setVolume(vcFloatVolume);
        L.d(TAG, "setVolume to car :" + vcFloatVolume);
        cmdVr.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_VR);
        pxcForCar.addSendCmdIfConnected(cmdVr);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
