/*
 * Answers the SDK's service callbacks by relaying them to the car connection and the local
 * display. Audio from the SDK becomes audio start, data and stop commands queued on PXCForCar.
 * Image frames go to the default display's encoder, and microphone requests start or stop
 * recording on the car side. Only the application context is kept, and PXCForCar is fetched once
 * in the constructor.
 */
package net.fennora.sytaren;

import android.content.Context;
import android.media.AudioTrack;
import android.view.View;

import java.nio.ByteBuffer;

import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_STOP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;

public class ThirdAppService implements ECSDKService.ServiceListener {

    public static final String logTag = "ThirdAppService";

    public final Context context;

    public final PXCForCar pxcForCar;

    public ThirdAppService(Context context) {
        this.context = context.getApplicationContext();
        PXCService pxcService = PXCService.getInstance(this.context);
        pxcForCar = pxcService.getPXCForCar();
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public boolean isAppRunningOnTop() {
        return CheckFrontAppUtils.isAppRunningOnTop();
    }

    @Override
    public boolean isNeutral() {
        return Config.isNeutral();
    }

    @Override
    public void postInvalidate() {
        // The default display's root view may be null, and then no redraw is posted.
        View root = IBaseActivityImpl.getInstance(context).getDisplayRootView(MediaProjectService.getInstance().getDefaultDisplayId());
        if (root != null) {
            root.postInvalidate();
        }
    }

    @Override
    public void process(byte[] audio, int len) {
        // Each chunk becomes its own command holding len bytes of audio, queued through
        // addSendCmdIfConnected.
        ECP_P2C_AUDIO_TTS_DATA ttsData = new ECP_P2C_AUDIO_TTS_DATA(context);
        ttsData.setAudioData(audio, len);
        pxcForCar.addSendCmdIfConnected(ttsData);
    }

    @Override
    public void sendImage(ByteBuffer data, int width, int height, int widthStep, int from) {
        int screenID = MediaProjectService.getInstance().getDefaultDisplayId();
        // The frame goes to the default display's encoder with that display's color index and the
        // source tag "third_APP".
        MediaProjectService.getInstance().getEncodingData(screenID)
                .setImage(null, data, width, height, widthStep, from, HardCodec.getInstance(screenID).getColorIndex(), false, screenID, "third_APP");
    }

    @Override
    public void start(int rate, int channel, int format) {
        L.i(logTag, "rate:" + rate + ",channel:" + channel + ",audioFormat:" + format);
        // AudioTrack.getMinBufferSize returns a negative error code for unsupported parameters,
        // and that value is passed on as the buffer size unchanged.
        int bufferSize = AudioTrack.getMinBufferSize(rate, channel, format);
        ECP_P2C_AUDIO_START audioStart = new ECP_P2C_AUDIO_START(context);
        audioStart.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS);
        audioStart.setSampleRateInHz(rate);
        audioStart.setChannelCnt(channel);
        audioStart.setAudioFormat(format);
        audioStart.setBufferSize(bufferSize);
        pxcForCar.addSendCmdIfConnected(audioStart);
    }

    @Override
    public void stop() {
        L.i(logTag, "stop play");
        ECP_P2C_AUDIO_STOP audioStop = new ECP_P2C_AUDIO_STOP(context);
        audioStop.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS);

        pxcForCar.addSendCmdIfConnected(audioStop);
    }

    @Override
    public void startCarMICRecord(boolean startRecord) {
        // Starting always passes true, while stopping passes the current speech-wakeup setting.
        if (startRecord) {
            pxcForCar.startCarMICRecord(true);
            L.i(logTag, "startCarMICRecord");
        } else {
            boolean isSpeechWakeup = EngineManager.getSettings().isSpeechWakeup();
            pxcForCar.stopCarMICRecord(isSpeechWakeup);
            L.i(logTag, "stopCarMICRecord");
        }
    }
}
