/*
 * Sends the phone's list of OTA files to the MCU as command 17367056. preRequest() maps each
 * OtaUpdateData into an OTAResult.Data entry and puts the built message in the request body.
 */
package net.fennora.sytaren.sdk_communication.mcu.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.protobuf.GeneratedMessageV3;

import java.util.List;

import net.fennora.sytaren.ECTinyPlus;
import net.fennora.sytaren.sdk_communication.OtaUpdateData;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

public class MCU_P2C_OTA_RESULT extends SendCmdProcessor {

    @Nullable
    public List<OtaUpdateData> dataList;

    public MCU_P2C_OTA_RESULT(@NonNull Context mContext) {
        super(mContext);
    }

    public void setDataList(@Nullable List<OtaUpdateData> dataList) {
        this.dataList = dataList;
    }


    @Override
    public int preRequest() throws Exception {
        // With a null or empty list no payload is set, and 0 is still returned.
        if (this.dataList == null || this.dataList.size() == 0) {
            return 0;
        }

        ECTinyPlus.OTAResult.Builder builder = ECTinyPlus.OTAResult.newBuilder();
        // The status sent is always 0; only the entries vary.
        builder.setStatus(0);

        for (int i = 0; i < this.dataList.size(); i++) {
            OtaUpdateData ota = dataList.get(i);
            ECTinyPlus.OTAResult.Data.Builder dataBuilder = ECTinyPlus.OTAResult.Data.newBuilder();
            dataBuilder.setSid(ota.getSid());
            dataBuilder.setVc(ota.getVc());
            // The size is narrowed to int for the proto field, so only its low 32 bits are sent.
            dataBuilder.setSize((int) ota.getSize());
            dataBuilder.setVcDesc(ota.getVcDesc());
            dataBuilder.setVcTitle(ota.getVcTitle());
            dataBuilder.setVcDetail(ota.getVcDetail());
            dataBuilder.setName(ota.getName());
            dataBuilder.setMd5(ota.getMd5());
            // Entries keep the list's order, so the MCU sees files in the same order as dataList.
            builder.addData(dataBuilder.build());
        }

        GeneratedMessageV3 req = builder.build();

        L.d("MCU_P2C_OTA_RESULT", "send ota file info: " + req);
        mCmdBaseReq.setByteData(req.toByteArray());
        return 0;
    }


    @Override
    public int getCMD() {
        return 17367056;
    }

}
