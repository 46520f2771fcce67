/*
 * Asks the car to start microphone recording and keeps what the car reports back. setDefault
 * checks the sample rate, channel mask and PCM format, preRequest sends them as JSON, and
 * onResponse parses the reply, stores the mic and work-mode values and tells PXCService's car link
 * whether recording started. getInstance keeps one shared instance, so these fields carry over
 * between requests and the getters return whatever the last reply set. Every failure path, onError
 * included, reports error code -1.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.media.AudioFormat;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.ECAudioFormatType;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_START_CAR_MICRECORD extends SendCmdProcessor {
    public static final int CMD = 0x000200F0;
    public static final String TAG = "ECP_P2C_START_CAR_MICRECORD";
    /**
     * Defaults used until a successful reply sets them; a reply without mic_number resets them to
     * these same values.
     */
    public int mic_number = 1;
    public int ref_number = 0;
    public int work_mode;
    public int defaultSampleRate = 16000;
    public int defaultChannel = 4;
    public int defaultFormat = AudioFormat.ENCODING_PCM_16BIT;

    public ECP_P2C_START_CAR_MICRECORD(@NonNull Context context) {
        super(context);
    }

    public static ECP_P2C_START_CAR_MICRECORD sInstance;

    /**
     * Creates one shared instance on first use, under the class lock; the context from the first
     * call is kept and later contexts are ignored.
     */
    public static synchronized ECP_P2C_START_CAR_MICRECORD getInstance(@NonNull Context context){
        if(sInstance == null){
            sInstance = new ECP_P2C_START_CAR_MICRECORD(context);
        }
        return sInstance;
    }

    public int getMic_number() {
        return mic_number;
    }

    public int getRef_number() {
        return ref_number;
    }

    public int getWork_mode() {
        return work_mode;
    }

    public int getDefaultSampleRate() {
        return defaultSampleRate;
    }

    public int getDefaultChannel() {
        return defaultChannel;
    }

    public void setDefault(int defaultSampleRate, int defaultChannel, int defaultFormat) {
        // A zero or negative rate falls back to 16000 instead of being rejected.
        if(defaultSampleRate > 0){
            this.defaultSampleRate = defaultSampleRate;
        }else{
            L.e(TAG, "set sampleRate " + defaultSampleRate + " invalid, use stand sample");
            this.defaultSampleRate = 16000;
        }
        // Only the two listed channel masks are kept; any other value becomes CHANNEL_OUT_MONO.
        if (defaultChannel == AudioFormat.CHANNEL_OUT_MONO || defaultChannel == AudioFormat.CHANNEL_IN_STEREO) {
            this.defaultChannel = defaultChannel;
        } else {
            L.e(TAG, "set channel " + defaultChannel + " invalid,use stand channel");
            this.defaultChannel = AudioFormat.CHANNEL_OUT_MONO;
        }
        // Only 16-bit, 8-bit and float PCM encodings are kept; any other value falls back to
        // 16-bit.
        if (defaultFormat == AudioFormat.ENCODING_PCM_16BIT || defaultFormat == AudioFormat.ENCODING_PCM_8BIT
                || defaultFormat == AudioFormat.ENCODING_PCM_FLOAT) {
            this.defaultFormat = defaultFormat;
        } else {
            L.e(TAG, "set format " + defaultFormat + " invalid, use stand format");
            this.defaultFormat = AudioFormat.ENCODING_PCM_16BIT;
        }
    }

    @Override
    public int preRequest() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("sampleRate", defaultSampleRate);
            jsonData.put("channel", ECP_P2C_AUDIO_START.convertToECPChannel(defaultChannel));
        } catch (Exception e) {
            try {
                jsonData.put("channel", 1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            L.e(TAG, e);
        }
        try {
            jsonData.put("format", ECAudioFormatType.getFromAudioFormat(defaultFormat).val);
        } catch (Exception e) {
            try {
                jsonData.put("format", ECAudioFormatType.ECP_AUDIO_FORMAT_S16_LE.val);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        mCmdBaseReq.setByteData(jsonData.toString().getBytes());
        L.d(TAG, "json:" + jsonData);
        return 0;
    }

    @Override
    public int onResponse() {
        byte[] data = mCmdResp.getByteData();
        if (data != null && mCmdResp.getByteDataLength() > 0) {
            String jsonStr = new String(data, 0, mCmdResp.getByteDataLength(), StandardCharsets.UTF_8);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                L.d(TAG, "receive:" + jsonObject);
                // Only a status of "true", in any letter case, counts as success; a missing status
                // reads as an empty string and fails.
                boolean status = "true".equalsIgnoreCase(jsonObject.optString("status"));
                if (!status) {
                    PXCService.getInstance(mContext).getPXCForCar().onStartMicRecordError(-1);
                } else {
                    // 开始录音成功
                    String micNumStr = jsonObject.optString("mic_number");
                    if (micNumStr != null && !micNumStr.isEmpty()) {
                        // On success ref_number is set equal to mic_number, so "4" gives 4 and 4,
                        // while a missing mic_number gives 1 and 0.
                        mic_number = Integer.parseInt(micNumStr, 10);
                        ref_number = mic_number;
                    } else {
                        mic_number = 1;
                        ref_number = 0;
                    }
                    String workModeStr = jsonObject.optString("work_mode");
                    if (workModeStr != null && !workModeStr.isEmpty()) {
                        // work_mode is parsed in base 10, and a missing value gives 0.
                        work_mode = Integer.parseInt(workModeStr, 10);
                    } else {
                        work_mode = 0;
                    }
                    PXCService.getInstance(mContext).getPXCForCar().onStartMicRecordSucceed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                PXCService.getInstance(mContext).getPXCForCar().onStartMicRecordError(-1);
            }
        } else {
            PXCService.getInstance(mContext).getPXCForCar().onStartMicRecordError(-1);
        }
        return 0;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        L.e(TAG, e);
        PXCService.getInstance(mContext).getPXCForCar().onStartMicRecordError(-1);
    }

    @Override
    public int getCMD() {
        return CMD;
    }


}
