/*
 * Builds a JSON body carrying a list of OTA update entries. setDataList stores the list, and
 * preRequest serialises it as {cnt, data}. The string's bytes are written onto the request, and
 * preRequest returns 0 without calling the base preRequest.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import net.fennora.sytaren.sdk_communication.OtaUpdateData;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_OTA_DOWNLOAD_FROM_PHONE extends SendCmdProcessor {

    public List<OtaUpdateData> dataList;

    public ECP_P2C_OTA_DOWNLOAD_FROM_PHONE(@NonNull Context context) {
        super(context);
    }


    public void setDataList(List<OtaUpdateData> list){
        dataList = list;
    }

    @Override
    public int preRequest() throws Exception {
        JSONObject requestBody = new JSONObject();
        try{
            // A null or empty list still produces a body, with cnt 0 and an empty data array.
            if (dataList == null || dataList.size() == 0) {
                requestBody.put("cnt", 0);
                requestBody.put("data", new JSONArray());
            }else {
                requestBody.put("cnt", dataList.size());
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < dataList.size(); i++) {
                    OtaUpdateData data = dataList.get(i);
                    JSONObject jsonObj = data.convertJson();
                    // Entries whose convertJson returns null are skipped, but cnt was already set
                    // to the full list size. So with 3 entries and one null conversion, cnt is 3
                    // while data holds 2.
                    if (jsonObj != null) {
                        jsonArray.put(jsonObj);
                    }
                }
                requestBody.put("data", jsonArray);
            }
        }catch (JSONException e){
            // A JSON failure is only logged, and whatever fields were already put are still sent.
            L.e(TAG, e);
        }
        L.d(TAG, "ECP_P2C_OTA_DOWNLOAD_FROM_PHONE send pxc: "+ requestBody.toString(2));
        mCmdBaseReq.setByteData(requestBody.toString().getBytes());
        return 0;
    }

    @Override
    public int getCMD() {
        return 131936;
    }
}
