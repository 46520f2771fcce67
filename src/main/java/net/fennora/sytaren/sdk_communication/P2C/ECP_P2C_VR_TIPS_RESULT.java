/*
 * Gathers VR tip strings from wake-word lists and scene arrays into one list and sends them as
 * JSON, with a tips array and its count, under command 0x20350. Both add methods append and never
 * clear, so tips build up across calls on the same instance in the order they were added.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VR技能提示
 */
public class ECP_P2C_VR_TIPS_RESULT extends SendCmdProcessor {
    public static final int CMD = 0x20350;
    public static final String TAG = ECP_P2C_VR_TIPS_RESULT.class.getSimpleName();
    @NonNull
    public List<String> sTips = new ArrayList<>();

    public ECP_P2C_VR_TIPS_RESULT(@NonNull Context mContext) {
        super(mContext);
    }

    /**
     * Null or empty lists add nothing, but the current list is still logged.
     */
    public void addMvwWords(List<String> words) {
        if (words != null && words.size() > 0) {
            sTips.addAll(words);
        }
        L.d(TAG, "words = " + sTips.toString());
    }

    public void addSceneArray(String[] scenes) {
        if (scenes != null) {
            // Null elements inside the array are appended as they stand and end up in the tips
            // array.
            Collections.addAll(sTips, scenes);
        }
    }

    @Override
    public int preRequest() {
        JSONObject json = new JSONObject();
        try {
            // cnt is the list size, so duplicates are kept and counted; e.g. two words plus one
            // scene give cnt 3 and a three-element tips array.
            int cnt = sTips.size();
            JSONArray jsonArray = new JSONArray(sTips);
            json.put("tips", jsonArray);
            json.put("cnt", cnt);
            L.d(TAG, "request: " + json.toString());
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(json.toString().getBytes());
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
