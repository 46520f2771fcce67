package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car takes no phone audio any more: every audio flag of PXCForCar is cleared.
 */
public class ECP_C2P_DISABLE_DOWNLOAD_PHONE_AUDIO extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_DISABLE_DOWNLOAD_PHONE_AUDIO.class.getSimpleName();
    public static final int CMD = 0x00010070;

    public ECP_C2P_DISABLE_DOWNLOAD_PHONE_AUDIO(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        PXCForCar pxcForCar = PXCService.getInstance(mContext).getPXCForCar();
        pxcForCar.setPhoneTTSAudioDownload2Car(false);
        pxcForCar.setPhoneVRAudioDownload2Car(false);
        pxcForCar.setPhoneIMAudioDownload2Car(false);
        pxcForCar.setPhoneMusicAudioDownload2Car(false);
        mPxcCallback.onReceiveDisableDownloadPhoneAudio();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
