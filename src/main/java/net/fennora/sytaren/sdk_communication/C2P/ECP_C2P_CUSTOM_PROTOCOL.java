/*
 * Receives command 0x00010600, which carries a sub-protocol message. init() parses a
 * CustomDataHead from the start of the payload to get a request sequence and a sub-command type.
 * process() then hands the whole processor to the PxcCustomProtocolHandler held by the
 * PXCBasePair. The body accessors return the payload after a 16-byte header as a byte array, a
 * String or a ByteBuffer view. cloneSelf() gives a copy with new request and response heads filled
 * through cloneTo.
 */
package net.fennora.sytaren.sdk_communication.C2P;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import net.fennora.sytaren.sdk_communication.CmdBaseHead;
import net.fennora.sytaren.sdk_communication.CustomDataHead;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PxcCustomProtocolHandler;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * 自定义协议接收类
 */

public class ECP_C2P_CUSTOM_PROTOCOL extends ReceiveCmdProcessor {
    /**
     * Supplies the handler that process() dispatches to. It is also passed on to every copy made
     * by cloneSelf().
     */
    public PXCBasePair mPxcBasePair;
    /**
     * Set from the CustomDataHead by init() or cloneSelf(). It stays 0 until one of them has run.
     */
    public int mRequestSeq;
    public int mSubCmd;

    public ECP_C2P_CUSTOM_PROTOCOL(PXCBasePair pxcBasePair, @NonNull IPxcCallback mCallBack) {
        super(mCallBack);
        mPxcBasePair = pxcBasePair;
    }

    @Override
    public void init(@NonNull Context context, @NonNull CmdBaseHead request, @NonNull OutputStream outputStream) {
        // The CustomDataHead is built only after super.init, from the payload of the request head
        // held in mCmdBaseReqWithData.
        super.init(context, request, outputStream);
        CustomDataHead customDataHead = new CustomDataHead(mCmdBaseReqWithData.getByteData());
        mRequestSeq = customDataHead.getSendReq();
        mSubCmd = customDataHead.getCmdType();
    }

    public int getSubCmd() {
        return mSubCmd;
    }

    @Override
    public final int getCMD() {
        return 0x00010600;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + " subCmd :0x" + Integer.toHexString(mSubCmd) + ",requestReq:" + mRequestSeq;
    }

    @Override
    public final int process() {
        // process() returns 0 whatever the handler does with the message.
        getHandler().onReceiveCmd(this);
        return 0;
    }

    public ECP_C2P_CUSTOM_PROTOCOL cloneSelf() {
        ECP_C2P_CUSTOM_PROTOCOL copyProcesser = new ECP_C2P_CUSTOM_PROTOCOL(mPxcBasePair, mPxcCallback);

        // Without a request head, the copy keeps mRequestSeq and mSubCmd at 0. With one, both are
        // re-read from the copied payload rather than taken from this instance.
        if (mCmdBaseReqWithData != null) {
            copyProcesser.mCmdBaseReqWithData = new CmdBaseHead();
            this.mCmdBaseReqWithData.cloneTo(copyProcesser.mCmdBaseReqWithData);

            // fill the custom data
            CustomDataHead cdh = new CustomDataHead(copyProcesser.mCmdBaseReqWithData.getByteData());
            copyProcesser.mRequestSeq = cdh.getSendReq();
            copyProcesser.mSubCmd = cdh.getCmdType();
        }

        if (mCmdResp != null) {
            copyProcesser.mCmdResp = new CmdBaseHead();
            this.mCmdResp.cloneTo(copyProcesser.mCmdResp);
        }

        return copyProcesser;
    }

    public int getRequestSeq() {
        return mRequestSeq;
    }

    @NonNull
    public byte[] getBody() {
        byte[] uselessBody = null;
        if (null != mCmdBaseReqWithData) {
            byte[] _data = mCmdBaseReqWithData.getByteData();
            // Bytes 0 to 15 are the header, so the body starts at offset 16. For example, a
            // 40-byte array gives a 24-byte body. This uses the array length, not
            // getByteDataLength(). A payload of 16 bytes or fewer returns an empty array, not
            // null.
            if (null != _data && _data.length > 16) {
                uselessBody = new byte[_data.length - 16];
                System.arraycopy(_data, 16, uselessBody, 0, _data.length - 16);
            }
        }

        if (null == uselessBody) {
            uselessBody = new byte[0];
        }
        return uselessBody;
    }

    public String getRequestBody() {
        String uselessBody = "";
        if (null != mCmdBaseReqWithData) {
            // Unlike getBody, this uses getByteDataLength() and decodes with the platform default
            // charset. A payload of 16 bytes or fewer gives "".
            if (mCmdBaseReqWithData.getByteDataLength() > 16) {
                uselessBody = new String(mCmdBaseReqWithData.getByteData(), 16, mCmdBaseReqWithData.getByteDataLength() - 16, Charset.defaultCharset());
            }
        }
        return uselessBody;
    }

    public ByteBuffer getRequestBodyByteBuffer() {
        if (null == mCmdBaseReqWithData) {
            return null;
        }
        int length = mCmdBaseReqWithData.getByteDataLength();
        ByteBuffer byteBuffer;
        // wrap shares the payload array. Position starts at 16 and the limit is length, for
        // example 16 and 40 for a 40-byte payload, so writes through the buffer change the request
        // data. The method returns null when there is no request head or no body.
        if (length > 16) {
            byteBuffer = ByteBuffer.wrap(mCmdBaseReqWithData.getByteData(), 16, length - 16);
        } else {
            byteBuffer = null;
        }
        return byteBuffer;

    }

    public PxcCustomProtocolHandler getHandler() {
        return mPxcBasePair.getCustomProtocolHandler();
    }
}
