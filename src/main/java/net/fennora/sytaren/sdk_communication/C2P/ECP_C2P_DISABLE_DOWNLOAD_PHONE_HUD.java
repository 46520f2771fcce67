package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car takes no navigation HUD info any more.
 */
public class ECP_C2P_DISABLE_DOWNLOAD_PHONE_HUD extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_DISABLE_DOWNLOAD_PHONE_HUD.class.getSimpleName();
    public static final int CMD = 0x00010090;

    public ECP_C2P_DISABLE_DOWNLOAD_PHONE_HUD(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        PXCForCar pxcForCar = PXCService.getInstance(mContext).getPXCForCar();
        pxcForCar.setPhoneHUDDownload2Car(false);
        pxcForCar.setPhoneHudDownloadRoadPicture(false);
        pxcForCar.setEnableDownloadLaneGuidancePicture(false);
        mPxcCallback.onReceiveDisableDownloadPhoneHud();
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
