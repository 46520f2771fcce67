/*
 * Builds the command that opens an audio stream of a given type. The JSON body gives the sample
 * rate, channel layout, sample format, maximum chunk size and cache time. The defaults are 16000
 * Hz, mono, 16-bit PCM and a cache time of 500. Each music-type request that is built leaves a
 * copy in a static field, which getLastMusicStartConfig returns. The channel helpers translate
 * between Android's AudioFormat.CHANNEL_OUT_* masks and the protocol values 1 and 2.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.media.AudioFormat;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.CmdBaseHead;
import net.fennora.sytaren.sdk_communication.ECAudioFormatType;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;

public class ECP_P2C_AUDIO_START extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_AUDIO_START.class.getSimpleName();
    public static final int CMD = 0x20090;
    /**
     * ECP_AUDIO_TYPE
     */
    public ECP_AUDIO_TYPE mAudioType;

    public static final int SampleRateInHz = 16000;
    /**
     * enum ECPAudioChannel
     */
    public static final int ECP_CHANNEL_MONO = 1;
    public int mSampleRateInHz = SampleRateInHz;

    /**
     * AudioFormat#CHANNEL_OUT_*
     */
    public int mChannelCnt = AudioFormat.CHANNEL_OUT_MONO;
    public int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int mCacheTime = 500;
    /**
     * Sent as maxDataSize; it stays 0 unless setBufferSize is called.
     */
    public int mBufferSize;
    /**
     * Shared by all instances and replaced by a fresh copy on each music-type preRequest; null
     * until the first one.
     */
    public static ECP_P2C_AUDIO_START sLastMusicStartConfig;

    /**
     * 获取上次音乐播放音频配置
     */
    public static ECP_P2C_AUDIO_START getLastMusicStartConfig() {
        return sLastMusicStartConfig;
    }

    public ECP_P2C_AUDIO_START(@NonNull Context context) {
        super(context);
    }

    public void setSampleRateInHz(int sampleRateInHz) {
        mSampleRateInHz = sampleRateInHz;
    }

    public void setChannelCnt(int channelCnt) {
        mChannelCnt = channelCnt;
    }

    public void setAudioFormat(int audioFormat) {
        mAudioFormat = audioFormat;
    }

    public void setAudioType(ECP_AUDIO_TYPE type) {
        mAudioType = type;
    }

    public void setBufferSize(int sizeInBytes) {
        mBufferSize = sizeInBytes;
    }

    public void setCacheTime(int cacheTime) {
        mCacheTime = cacheTime;
    }


    @Override
    public int preRequest() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // Because preRequest declares Exception, a null type and an unsupported channel propagate
        // to the caller instead of being logged. With a TTS type, the default mono mask and
        // setBufferSize(3200), the body holds sampleRate 16000, channel 1, maxDataSize 3200 and
        // cacheTime 500.
        jsonObject.put("type", mAudioType.val());
        jsonObject.put("sampleRate", mSampleRateInHz);
        int channel = convertToECPChannel(mChannelCnt);
        jsonObject.put("channel", channel);
        jsonObject.put("format", ECAudioFormatType.getFromAudioFormat(mAudioFormat).val);
        jsonObject.put("maxDataSize", mBufferSize);
        jsonObject.put("cacheTime", mCacheTime);
        L.d(TAG, "send:" + jsonObject);
        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        // The copy is taken after setByteData, so its cloned request header already has the body
        // attached. Its setting fields are separate, so later setter calls on this instance leave
        // the saved settings unchanged.
        if (mAudioType == ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC ) {
            sLastMusicStartConfig = this.deepClone() ;
        }
        return 0;
    }

    /**
     * Copies every setting field and, when they are present, clones the request and response
     * headers into new CmdBaseHead objects. The copy is built with the same context.
     */
    public final ECP_P2C_AUDIO_START deepClone() {
        ECP_P2C_AUDIO_START clone = new ECP_P2C_AUDIO_START(mContext);

        clone.mAudioType = mAudioType;
        clone.mAudioFormat = mAudioFormat;
        clone.mBufferSize = mBufferSize;
        clone.mCacheTime = mCacheTime;
        clone.mChannelCnt = mChannelCnt;
        clone.mSampleRateInHz = mSampleRateInHz;
        if(mCmdBaseReq != null) {
            clone.mCmdBaseReq = new CmdBaseHead();
            mCmdBaseReq.cloneTo(clone.mCmdBaseReq);
        }
        if(mCmdResp != null) {
            clone.mCmdResp = new CmdBaseHead();
            mCmdResp.cloneTo(clone.mCmdResp);
        }
        return clone;
    }

    /**
     * Inverse of convertToECPChannel: 1 maps to CHANNEL_OUT_MONO and 2 to CHANNEL_OUT_STEREO; any
     * other count throws.
     */
    public static int convertFromECPChannel(int ecpChannelCount) throws Exception {
        int channelCount;
        switch (ecpChannelCount) {
            case ECP_CHANNEL_MONO:
                channelCount = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelCount = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            default:
                throw new Exception("unsupport channel count:" + ecpChannelCount);
        }
        return channelCount;
    }

    public static int convertToECPChannel(int channelConfig) throws Exception {
        int ecpChannelConfig ;
        switch (channelConfig) {
            case AudioFormat.CHANNEL_OUT_MONO:
                ecpChannelConfig = ECP_CHANNEL_MONO;
                break;
            case AudioFormat.CHANNEL_OUT_STEREO:
                ecpChannelConfig = 2;
                break;
            default:
                throw new Exception("unsupport channel config:" + channelConfig);
        }
        return ecpChannelConfig;
    }

    @Override
    public @NonNull String toString() {
        return super.toString() + "send " + mAudioType;
    }
    @Override
    public int getCMD() {
        return CMD;
    }

}
