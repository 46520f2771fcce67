/*
 * Wraps an arbitrary payload behind a 16-byte custom header and sends it under one fixed command
 * code. The constructor builds the byte array, and customDataHead is created over it so the
 * setters can fill header fields such as sequence numbers, sub-command and channel. Error,
 * unsupported and removal events go to the base class first, then to an optional
 * IOnCustomDataResponse.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.CustomDataHead;
import net.fennora.sytaren.sdk_communication.IOnCustomDataResponse;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * 自定义数据
 */
public class ECP_P2C_CUSTOM_PROTOCOL extends SendCmdProcessor {

    public static final String TAG = "ECP_P2C_CUSTOM_PROTOCOL";
    public CustomDataHead customDataHead;
    public IOnCustomDataResponse responseCallBack;

    public ECP_P2C_CUSTOM_PROTOCOL(@NonNull Context context, byte[] datas) {
        super(context);
        // 16-byte header followed by the payload
        int lenght = datas != null ? datas.length + 16 : 16;

        // For a 5-byte payload this is 21 bytes: indices 0 to 15 are left zero for the header and
        // the payload fills 16 to 20. A null payload gives a header-only 16-byte array.
        byte[] bytes = new byte[lenght];
        mCmdBaseReq.setByteData(bytes);
        if (datas != null) {
            System.arraycopy(datas, 0, bytes, 16, datas.length);
        }
        // The header object is built from the same array given to the request, so the setters
        // below act on this header.
        customDataHead = new CustomDataHead(bytes);
    }

    /**
     * These accessors only delegate to customDataHead. Call them after construction and before
     * sending.
     */
    public void setSendReq(int req) {
        customDataHead.setSendReq(req);
    }

    public void setResponseSeq(int response) {
        customDataHead.setResponseSeq(response);
    }

    public void setSubCmd(int cmd){
        customDataHead.setCmdType(cmd);
    }

    public void setChannel(int channel){
        customDataHead.setChannel(channel);
    }

    public int getSendReq() {
        return customDataHead.getSendReq();
    }

    public int getSubCmd() {
        return customDataHead.getCmdType();
    }

    public void setResponseCallBack(IOnCustomDataResponse responseCallBack) {
        this.responseCallBack = responseCallBack;
    }

    @Override
    public void onError(Throwable throwable) {
        // The base handling runs first, then the callback, and only if one was registered.
        super.onError(throwable);
        if (responseCallBack != null) {
            responseCallBack.onError(throwable);
        }
    }

    @Override
    public void unsupported() {
        super.unsupported();
        if (responseCallBack != null) {
            responseCallBack.unsupported();
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        if (responseCallBack != null) {
            responseCallBack.onRemove();
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the sub-command in hex alongside the sequence number, which makes it easier to
        // match requests in logs.
        return super.toString() + " subCmd :0x" + Integer.toHexString(customDataHead.getCmdType()) +
                ",requestReq:" + customDataHead.getSendReq();
    }

    /**
     * Declared final, so subclasses cannot change the command code. The sub-command in the header
     * distinguishes the kinds of custom data.
     */
    @Override
    public final int getCMD() {
        return 131824;
    }
}
