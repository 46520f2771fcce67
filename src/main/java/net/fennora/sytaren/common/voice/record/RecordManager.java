package net.fennora.sytaren.common.voice.record;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.common.RecordCallBack;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.asr.EngineASR;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.utils.BlueToothPhoneTools;
import net.fennora.sytaren.utils.ByteUtils;
import net.fennora.sytaren.utils.L;

/**
 * The microphones of speech: the phone's (Recorder) or the car's (relayed over the car link).
 * While a recognition turn listens, their audio goes to the engine's recognizer; the wake-word
 * callback gets the audio while wake-word listening is on. Also the Bluetooth discovery the car's
 * microphone and audio need: the car finds the phone to pair.
 */
public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final int DISCOVERABLE_SECONDS = 120;

    /**
     * While the car waits for the phone's Bluetooth (the pair cover is due) and Bluetooth is on,
     * asks once per car session to make the phone visible to the car.
     */
    public static void startBluetoothDiscoverIfNeed() {
        BluetoothAutoLinkHelper helper = BluetoothAutoLinkHelper.getInstance();
        if (helper.isStartDiscoverable || !BlueToothPhoneTools.isBlueToothOpen() || !helper.isShowBluetoothCover()) {
            return;
        }
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity == null) {
            L.d(TAG, "startBluetoothDiscoverIfNeed: no activity");
            return;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_SECONDS);
        try {
            activity.startActivity(intent);
            helper.isStartDiscoverable = true;
        } catch (ActivityNotFoundException e) {
            L.e(TAG, e);
        }
    }

    private static final RecordManager INSTANCE = new RecordManager();

    private final RecordCallBack asrFeed = new RecordCallBack() {
        @Override
        public void OnRecordError(int errorType) {
            L.e(TAG, "record error " + errorType);
        }

        @Override
        public void onVolumeChange(int volume) {
        }

        @Override
        public void recordStart(int sampleRate, int channel) {
        }

        @Override
        public void recordEnd() {
        }

        // The recorders hand on (buffer, length, sample rate, channels or bits).
        @Override
        public void recordBuffer(short[] buffer, int length, int sampleRate, int channel) {
            byte[] bytes = ByteUtils.getShortsBytes(buffer, length);
            feed(bytes, 0, bytes.length);
        }

        @Override
        public void recordBuffer(@Nullable byte[] buffer, int length, int sampleRate, int channel) {
            feed(buffer, 0, length);
        }

        @Override
        public void recordBufferByCar(byte[] bytes, int length, int sampleRate, int channel) {
            feed(bytes, 0, length);
        }

        @Override
        public boolean isReadShort() {
            return false;
        }
    };

    public static RecordManager getManager() {
        return INSTANCE;
    }

    private static PXCForCar car() {
        return PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
    }

    private static void feed(@Nullable byte[] buffer, int offset, int size) {
        EngineASR asr = EngineManager.getASR();
        if (buffer != null && asr.isASR()) {
            asr.setMVWBuffer(buffer, offset, size);
        }
    }

    /**
     * The phone records for the voice session.
     */
    public void startRecorder(Context context) {
        Recorder recorder = Recorder.getRecorder();
        recorder.addCallBack(asrFeed);
        recorder.startRecorder();
    }

    public void startCarRecorder() {
        startCarRecorder(false);
    }

    /**
     * The car records (16 kHz mono 16-bit); forAsr also hands its audio to the recognizer.
     */
    public void startCarRecorder(boolean forAsr) {
        PXCForCar car = car();
        if (forAsr) {
            car.setCarMicRecordCallBack(asrFeed);
        }
        car.startCarMICRecord(16000, 1, 16);
    }

    public void stopRecorder(boolean isAlexa, String reason) {
        L.d(TAG, "stopRecorder: " + reason);
        Recorder recorder = Recorder.getRecorder();
        recorder.removeCallBack(asrFeed);
        recorder.stopRecorder();
        car().stopCarMICRecord(isAlexa);
    }

    /**
     * The wake-word listener gets the phone's and the car's audio.
     */
    public void addMVMCallBack(RecordCallBack callBack) {
        Recorder.getRecorder().addMVMCallBack(callBack);
        car().setRecordMVMCallBack(callBack);
    }

    public void removeCallBack(RecordCallBack callBack) {
        Recorder.getRecorder().removeCallBack(callBack);
    }

    public void setMVMStatus(boolean status) {
        Recorder.getRecorder().setMVMStatus(status);
    }
}
