/*
 * Sends only the play state, as the status key of a JSON payload under CMD. Callers set it with
 * setPlayStats before preRequest; otherwise 0 is sent.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONObject;

public class ECP_P2C_MUSIC_STATUS extends SendCmdProcessor {
    public static final String TAG = "ECP_P2C_MUSIC_STATUS";
    public static final int CMD = 131584;

    public static final int ECP_MUSIC_STATUS_PLAYING = 1;
    public static final int ECP_MUSIC_STATUS_PAUSED = 2;
    public static final int ECP_MUSIC_STATUS_STOPPED = 3;
    public static final int ECP_MUSIC_STATUS_PENDING = 4;
    public int mPlayStatus;

    public ECP_P2C_MUSIC_STATUS(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int preRequest() throws Exception {
        JSONObject musicStatusBody = new JSONObject();
        // A JSONException is not caught here; it leaves preRequest through its throws Exception
        // clause.
        musicStatusBody.put("status", mPlayStatus);
        mCmdBaseReq.setByteData(musicStatusBody.toString().getBytes());
        return 0;
    }

    public void setPlayStats(int playStats) {
        this.mPlayStatus = playStats;
    }
}
