package net.fennora.sytaren.sdk_communication.mcu.C2P;

import androidx.annotation.NonNull;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.ECTinyPlus;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MCU-Lite unit lists its firmware resources (ECTinyPlus.OTAStart, resList only) so the phone
 * can look for updates.
 */
public class MCU_C2P_CHECK_OTA extends ReceiveCmdProcessor {

    public MCU_C2P_CHECK_OTA(@NonNull IPxcCallback pxc) {
        super(pxc);
    }

    @Override
    public int process() {
        if (mCmdBaseReqWithData.getByteData() == null || mCmdBaseReqWithData.getByteDataLength() <= 0) {
            return 0;
        }
        List<JSONObject> jsonList = new ArrayList<>();
        try {
            ECTinyPlus.OTAStart info = ECTinyPlus.OTAStart.parseFrom(getWrappedData(mCmdBaseReqWithData.getByteData(), mCmdBaseReqWithData.getByteDataLength()));
            for (ECTinyPlus.OTAStart.Resource res : info.getResListList()) {
                JSONObject resObj = new JSONObject();
                resObj.put("sid", res.getSid());
                resObj.put("vc", res.getVc());
                jsonList.add(resObj);
            }
        } catch (InvalidProtocolBufferException | JSONException e) {
            L.e("MCU_C2P_CHECK_OTA", e);
            mProcessException = e;
            return Integer.MIN_VALUE + 1;
        }
        mPxcCallback.onReceiveMCUCheckOTA(jsonList);
        return 0;
    }

    @Override
    public int getCMD() {
        return 17301552;
    }
}
