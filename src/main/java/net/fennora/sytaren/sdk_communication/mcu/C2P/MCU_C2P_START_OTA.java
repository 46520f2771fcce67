/*
 * Handles the MCU's request to start an OTA update. It parses the OTAStart payload and turns each
 * resource into a JSON object with its sid and vc. The list is handed to the PXC callback along
 * with the split size and frequency.
 */
package net.fennora.sytaren.sdk_communication.mcu.C2P;

import androidx.annotation.NonNull;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.ECTinyPlus;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;

public class MCU_C2P_START_OTA extends ReceiveCmdProcessor {

    public MCU_C2P_START_OTA(@NonNull IPxcCallback pxc) {
        super(pxc);
    }

    @Override
    public int process() {
        ECTinyPlus.OTAStart info = null;
        if (mCmdBaseReqWithData.getByteData() != null && mCmdBaseReqWithData.getByteDataLength() > 0) {
            try {
                // Logs the payload length and a hex dump of the whole byte array before parsing.
                L.d("MCU_C2P_START_OTA", "data is: " + mCmdBaseReqWithData.getByteDataLength() + ", " + byteArrayToHex(mCmdBaseReqWithData.getByteData()));
                info = ECTinyPlus.OTAStart.parseFrom(getWrappedData(mCmdBaseReqWithData.getByteData(), mCmdBaseReqWithData.getByteDataLength()));
            } catch (InvalidProtocolBufferException e) {
                L.e("MCU_C2P_START_OTA", e);
            }
        }
        L.d("MCU_C2P_START_OTA", "receive: " + info);
        if (info != null) {

            List<JSONObject> jsonList = new ArrayList<>();
            JSONObject resObj;
            try {
                // One exception stops the loop; objects built before it stay in the list, and the
                // callback still gets that partial list.
                for (ECTinyPlus.OTAStart.Resource res : info.getResListList()) {
                    resObj = new JSONObject();
                    resObj.put("sid", res.getSid());
                    resObj.put("vc", res.getVc());
                    jsonList.add(resObj);
                }
            } catch (Exception e) {
                L.e("MCU_C2P_START_OTA", e);
            }

            mPxcCallback.onMCUStartOTA(jsonList, info.getSplitSize(), info.getFrequency());
        }
        // Returns 0 whether or not the payload parsed, so a bad start request is only visible in
        // the log.
        return 0;
    }


    /**
     * 字节数组转换成16进制
     */
    public static String byteArrayToHex(byte[] byteArray) {
        // The array must not be null, because its length is read before the loop.
        L.d("MCU_C2P_START_OTA", "byteArray.length: " + byteArray.length);
        StringBuilder stringBuilder = new StringBuilder();

        // 遍历字节数组，将每个字节转为16进制字符串，并拼接到StringBuilder中
        for (byte b : byteArray) {
            // Each byte becomes two lowercase hex digits, negatives included; for example {0x0A,
            // (byte) 0xFF} gives "0aff".
            stringBuilder.append(String.format("%02x", b));
        }

        // 将StringBuilder中的内容转为字符串并返回
        return stringBuilder.toString();
    }

    @Override
    public int getCMD() {
        return 17301568;
    }
}
