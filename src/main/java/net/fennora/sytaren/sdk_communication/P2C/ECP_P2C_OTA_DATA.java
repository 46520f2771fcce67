/*
 * Sends one chunk of OTA data for a given sid. setData stores the sid, the payload and a callback.
 * preRequest packs the sid and payload into one byte array on the request, then defers to the base
 * class. The base class is told to handle the response asynchronously with the stored callback.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

public class ECP_P2C_OTA_DATA extends SendCmdProcessor {

    public String mSid;
    public byte[] mSendDataByte;

    public Runnable mRunnable;

    public ECP_P2C_OTA_DATA(@NonNull Context context) {
        super(context);
    }

    public void setData(String sid, byte[] dataByte, Runnable runnable) {
        mSid = sid;
        mSendDataByte = dataByte;
        mRunnable = runnable;
    }

    @Override
    public int preRequest() throws Exception {
        // When either the sid or the payload is null, nothing is set on the request, but the base
        // preRequest still runs.
        if (mSid != null && mSendDataByte != null){
            // 16-byte sid header followed by the payload
            int size = 16 + mSendDataByte.length;
            // Example: a 3-byte sid and a 100-byte payload give a 116-byte buffer. Bytes 3 to 15
            // keep the zero that array creation puts there, and the payload fills bytes 16 to 115.
            byte[] temp = new byte[size];
            byte[] byteSid = mSid.getBytes();
            System.arraycopy(byteSid, 0, temp, 0, byteSid.length);
            System.arraycopy(mSendDataByte, 0, temp, 16, mSendDataByte.length);
            mCmdBaseReq.setByteData(temp);
            L.d(TAG,"send ota data: "+mSid+", length: "+size);
        }
        return super.preRequest();
    }

    @NonNull
    @Override
    public ResponseExecute getResponseProcessType() {
        return ResponseExecute.AsyncExecute;
    }

    @Nullable
    @Override
    public Runnable getResponseRunnable() {
        // This is null if setData was never called or was given a null runnable.
        return mRunnable;
    }

    @Override
    public int getCMD() {
        return 132320;
    }
}
