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
 * The car takes navigation HUD info. Payload {"hud", "roadPicture", "laneGuidancePicture", "iconMax"}; iconMax is optional.
 */
public class ECP_C2P_ENABLE_DOWNLOAD_PHONE_HUD extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_ENABLE_DOWNLOAD_PHONE_HUD.class.getSimpleName();
    public static final int CMD = 0x000100A0;

    public ECP_C2P_ENABLE_DOWNLOAD_PHONE_HUD(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            boolean hud = json.optBoolean("hud", true);
            boolean road = json.optBoolean("roadPicture");
            boolean lane = json.optBoolean("laneGuidancePicture");
            PXCForCar pxcForCar = PXCService.getInstance(mContext).getPXCForCar();
            pxcForCar.setPhoneHUDDownload2Car(hud);
            pxcForCar.setPhoneHudDownloadRoadPicture(road);
            pxcForCar.setEnableDownloadLaneGuidancePicture(lane);
            mPxcCallback.onReceiveEnabledDownloadPhoneHud(hud, road, lane);
            if (json.has("iconMax")) {
                pxcForCar.setHudMaxNaviIcon(json.optInt("iconMax"));
                mPxcCallback.onReceiveHudIconMax(json.optInt("iconMax"));
            }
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
