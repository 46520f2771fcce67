/*
 * Base for one request/reply command. sendCmd() writes a header whose type is getCMD() after the
 * preRequest() hook runs. waitResponse() reads the reply header into mCmdResp unless the command
 * expects no reply. The connection loop then calls onResponse(), unsupported(), onResponseError(),
 * onSendSuccess(), onSendFailed() or onRemove(). The two header objects are reused, so each send
 * overwrites the previous request and reply state.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.utils.L;

public abstract class SendCmdProcessor {
    public static final String TAG = "SendCmdProcessor";

    @NonNull
    protected CmdBaseHead mCmdBaseReq  = new CmdBaseHead();
    @NonNull
    protected CmdBaseHead mCmdResp     = new CmdBaseHead();
    protected        Context        mContext;

    /**
     * A reply code is the request code plus one, the same rule handleResponse() checks.
     */
    public final int getResponseCMD() {
        return getCMD() + 1;
    }


    public SendCmdProcessor(@NonNull Context context) {
        mContext = context;
    }

    public abstract int getCMD();

    /**
     * Hook run after the stream and type are set and before the header is written; its return
     * value is ignored.
     */
    public int preRequest() throws Exception {
        return 0;
    }

    /**
     * Always returns 0, so failures can only surface as exceptions.
     */
    public int sendCmd(@NonNull OutputStream os) throws Exception {
        mCmdBaseReq.setOutputStream(os);
        mCmdBaseReq.setCmdType(getCMD());
        preRequest();
        mCmdBaseReq.write();
        return 0;
    }

    public int onResponse() {
        CmdBaseHead rsp = mCmdResp;
        // The payload is logged as UTF-8 only when its length is positive and a data array is
        // present.
        if (rsp.getByteDataLength() > 0 && rsp.getByteData() != null) {
            String msg = new String(rsp.getByteData(), 0, rsp.getByteDataLength(), StandardCharsets.UTF_8);
            L.d(TAG, "receive:" + msg);
        }
        return 0;
    }

    public void onResponseError() {
        String msg = null;
        if (mCmdResp.getByteDataLength() > 0 && mCmdResp.getByteData() != null) {
            msg = new String(mCmdResp.getByteData(), 0, mCmdResp.getByteDataLength(), StandardCharsets.UTF_8);
            L.d(TAG, "receive:" + msg);
        }
        // The message is null when the reply carried no payload.
        onError(new Exception(msg));
    }

    public void onError(Throwable e) {
        L.e(TAG, e);
    }

    @Nullable
    public Runnable getResponseRunnable() {
        return null;
    }

    /**
     * The listed codes, and any code whose top byte masks to 1610612736 (0x60000000), send without
     * reading a reply. All other codes read a reply that is handled on the loop's thread, and this
     * base never returns AsyncExecute.
     */
    @NonNull
    public ResponseExecute getResponseProcessType() {
        switch (getCMD()) {
            case 262160:
            case 196656:
            case 196640:
            case 196672:
            case 17170464:
            case 17170480:
            case 1610612816:
            case 17367072:
                return ResponseExecute.None;
            default:
                if ((getCMD() & 0xFF000000) == 1610612736) {
                    return ResponseExecute.None;
                }
                break;
        }
        return ResponseExecute.SyncExecute;
    }

    @NonNull
    public final Status waitResponse(@NonNull InputStream is) {
        mCmdResp.setInputStream(is);
        if (getResponseProcessType() != ResponseExecute.None)
            return mCmdResp.read();
        else
            return Status.OK;
    }

    public void unsupported() {
        L.d(TAG, "unsupported:" + this);
    }

    public enum ResponseExecute {
        None,
        SyncExecute,
        AsyncExecute
    }

    public int getResponseCmdType() {
        return mCmdResp.getCmdType();
    }

    @NonNull
    @Override
    public String toString() {
        // Code 0x101 prints as 0x00000101: followed by the simple class name, which is empty for
        // an anonymous subclass.
        return String.format("0x%08X:%s", getCMD(), getClass().getSimpleName());
    }

    public void onRemove() {
        L.d(TAG, "remove:" + this);
    }

    /** The command was written to the car and its reply (if one is expected) was read. */
    public void onSendSuccess() {
        L.v(TAG, "send success:" + this);
    }

    /** The link failed while this command was being sent or answered. */
    public void onSendFailed() {
        L.d(TAG, "send failed:" + this);
    }
}
