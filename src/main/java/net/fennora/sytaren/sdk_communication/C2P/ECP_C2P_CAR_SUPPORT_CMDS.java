package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice commands the car supports. Payload {"cmds": [...], "global": [...], "page": [...]}, each
 * entry {"regCmd", "pauseMusic"}; absent lists leave PXCForCar's list as it is.
 */
public class ECP_C2P_CAR_SUPPORT_CMDS extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_CAR_SUPPORT_CMDS.class.getSimpleName();
    public static final int CMD = 0x00010370;

    public ECP_C2P_CAR_SUPPORT_CMDS(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    public static class CMDS_DATA {
        public final String regCmd;
        public final boolean pauseMusic;

        public CMDS_DATA(String regCmd, boolean pauseMusic) {
            this.regCmd = regCmd;
            this.pauseMusic = pauseMusic;
        }

        public String getRegCmd() {
            return regCmd;
        }

        public boolean getPauseMusic() {
            return pauseMusic;
        }

        @NonNull
        @Override
        public String toString() {
            return "CMDS_DATA{" + regCmd + "}";
        }
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            PXCForCar pxcForCar = PXCService.getInstance(mContext).getPXCForCar();
            if (json.has("cmds")) {
                pxcForCar.setCmdsDataList(toList(json.optJSONArray("cmds")));
            }
            if (json.has("global")) {
                pxcForCar.setCmdsDataListForGlobal(toList(json.optJSONArray("global")));
            }
            if (json.has("page")) {
                pxcForCar.setCmdsDataListForpage(toList(json.optJSONArray("page")));
            }
            mPxcCallback.onReceiveCarSupportCmds(json);
        } catch (JSONException e) {
            L.e(TAG, e);
            mProcessException = e;
            return Integer.MIN_VALUE + 1;
        }
        return 0;
    }

    @NonNull
    public static List<CMDS_DATA> toList(@Nullable JSONArray array) {
        List<CMDS_DATA> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new CMDS_DATA(item.optString("regCmd"), item.optBoolean("pauseMusic")));
            }
        }
        return list;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
