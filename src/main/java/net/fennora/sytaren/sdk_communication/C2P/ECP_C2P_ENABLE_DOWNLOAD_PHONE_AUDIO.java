package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which phone audio the car plays. Payload {"tts", "vr", "talkie", "music", "autoChangeMusicOverBluetooth"}; missing flags are off, automatic Bluetooth switching is on unless sent.
 */
public class ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO.class.getSimpleName();
    public static final int CMD = 0x00010080;

    public ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            boolean tts = json.optBoolean("tts");
            boolean vr = json.optBoolean("vr");
            boolean talkie = json.optBoolean("talkie");
            boolean music = json.optBoolean("music");
            boolean autoChange = json.optBoolean("autoChangeMusicOverBluetooth", true);
            PXCForCar pxcForCar = PXCService.getInstance(mContext).getPXCForCar();
            pxcForCar.setPhoneTTSAudioDownload2Car(tts);
            pxcForCar.setPhoneVRAudioDownload2Car(vr);
            pxcForCar.setPhoneIMAudioDownload2Car(talkie);
            pxcForCar.setPhoneMusicAudioDownload2Car(music);
            pxcForCar.setAutoChangeMusicOverBluetooth(autoChange);
            mPxcCallback.onReceiveEnabledDownloadPhoneAudio(tts, vr, talkie, music, autoChange);
        } catch (JSONException e) {
            L.e(TAG, e);
            mProcessException = e;
            return Integer.MIN_VALUE + 1;
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
