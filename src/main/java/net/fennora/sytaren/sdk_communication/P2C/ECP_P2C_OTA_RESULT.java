/*
 * Reports OTA results. preRequest wraps each entry's JSON form in a {result: [...]} object and
 * sets its bytes on the request. It then returns whatever the base preRequest returns, on every
 * path.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.sdk_communication.OtaUpdateData;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECP_P2C_OTA_RESULT extends SendCmdProcessor {

    @Nullable
    public List<OtaUpdateData> dataList;

    public ECP_P2C_OTA_RESULT(@NonNull Context context) {
        super(context);
    }

    public void setDataList(@Nullable List<OtaUpdateData> list) {
        dataList = list;
    }

    @Override
    public int preRequest() throws Exception {
        // With a null or empty list no body is set at all, whereas the download-from-phone command
        // sends cnt 0 in that case.
        if(dataList != null && !dataList.isEmpty()){
            try {
                JSONObject requestBody = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for(int i = 0; i < dataList.size(); i++){
                    OtaUpdateData data = dataList.get(i);
                    JSONObject jsonObj = data.convertJson();
                    // Null conversions are dropped, and there is no count field here, so the array
                    // length is the only count.
                    if(jsonObj != null){
                        jsonArray.put(jsonObj);
                    }
                }
                requestBody.put("result", jsonArray);
                mCmdBaseReq.setByteData(requestBody.toString().getBytes());
            }catch (Exception e){
                // Any exception while building is logged and the body is left unset, but the base
                // preRequest still runs.
                L.e(TAG, e);
            }
        }
        return super.preRequest();
    }

    @Override
    public int getCMD() {
        return 132304;
    }
}
