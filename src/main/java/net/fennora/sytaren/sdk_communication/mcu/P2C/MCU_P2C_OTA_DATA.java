/*
 * Sends one OTA data packet from the phone to the MCU as command 17367072. Callers set the device
 * sid, a chunk of bytes and whether it is the last packet. preRequest() then wraps them in an
 * OTAData protobuf and places it in the request body.
 */
package net.fennora.sytaren.sdk_communication.mcu.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageV3;

import java.util.Arrays;

import net.fennora.sytaren.ECTinyPlus;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_START_OTA;
import net.fennora.sytaren.utils.L;

/**
 * 电话发送MCU是数据
 */
public class MCU_P2C_OTA_DATA extends SendCmdProcessor {

    public String mSid;

    public boolean mEnd;

    public byte[] mSendDataByte;


    public MCU_P2C_OTA_DATA(@NonNull Context mContext) {
        super(mContext);
    }

    /**
     * 设置需要发送的数据
     *
     * @param sid 升级设备的sid
     * @param data 数据
     */
    public void setData(String sid, byte[] data) {
        // Plain chunks are marked as not last.
        this.setData(sid, data, false);
    }

    /**
     * 设置需要发送的数据
     *
     * @param sid 升级设备的sid
     * @param data 数据
     * @param isEnd 是否是分包数据的最后一包
     */
    public void setData(String sid, byte[] data, boolean isEnd) {
        this.mSid = sid;
        this.mSendDataByte = data;
        this.mEnd = isEnd;
    }

    /**
     * Marks the end without changing mSendDataByte, so any earlier chunk still set on this
     * instance would be sent again with the end flag.
     */
    public void setEndData(String sid) {
        this.mSid = sid;
        this.mEnd = true;
    }


    @Override
    public int preRequest() throws Exception {
        // Without a sid no payload is set, yet 0 is still returned.
        if (mSid != null) {
            ECTinyPlus.OTAData.Builder builder = ECTinyPlus.OTAData.newBuilder();
            builder.setSid(mSid);
            if (mSendDataByte != null) {
                builder.setData(ByteString.copyFrom(mSendDataByte));
            } else {
                L.d("MCU_P2C_OTA_DATA", "data is null");
            }
            // The proto tag field carries the last-packet flag.
            builder.setTag(mEnd);
            GeneratedMessageV3 req = builder.build();

            // Only the first 4 bytes are logged; a chunk shorter than that is padded with zeros
            // for the log.
            byte[] bytes = mSendDataByte != null ? Arrays.copyOf(mSendDataByte, 4) : new byte[0];

            L.d("MCU_P2C_OTA_DATA", "send ota data : " + mSid + ", end: " + mEnd + ", " + MCU_C2P_START_OTA.byteArrayToHex(bytes));
            mCmdBaseReq.setByteData(req.toByteArray());
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return 17367072;
    }

}
