package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car's info (JSON). Its "drivingMode" (see CarDrivingModeStatus) is kept for
 * PXCForCar.getDrivingMode(); the whole object goes to the callback.
 */
public class ECP_C2P_CAR_INFO extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_CAR_INFO.class.getSimpleName();
    public static final int CMD = 0x00010160;
    @NonNull
    public volatile CarDrivingModeStatus mDrivingMode = CarDrivingModeStatus.Undefine;

    public enum CarDrivingModeStatus {
        Undefine, Parking, Driving;

        @NonNull
        public static CarDrivingModeStatus convert(int value) {
            for (CarDrivingModeStatus status : values()) {
                if (status.ordinal() == value) {
                    return status;
                }
            }
            return Undefine;
        }
    }

    public ECP_C2P_CAR_INFO(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            if (json.has("drivingMode")) {
                mDrivingMode = CarDrivingModeStatus.convert(json.optInt("drivingMode"));
            }
            mPxcCallback.onReceiveCarInfo(json);
        } catch (JSONException e) {
            L.e(TAG, e);
            mProcessException = e;
            return Integer.MIN_VALUE + 1;
        }
        return 0;
    }

    @NonNull
    public CarDrivingModeStatus getDrivingMode() {
        return mDrivingMode;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
