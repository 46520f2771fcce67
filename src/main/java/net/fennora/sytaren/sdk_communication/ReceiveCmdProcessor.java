/*
 * Base for handlers of one incoming command type. init binds the received head and prepares a
 * response head on the given stream, with command type getCMD() plus one. handleCmd runs the
 * subclass's process and, when it returns 0 and the command expects a reply, writes and clears
 * that response.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.fennora.sytaren.utils.L;

public abstract class ReceiveCmdProcessor {
    protected Throwable mProcessException;
    public String TAG = getClass().getSimpleName();
    protected CmdBaseHead mCmdBaseReqWithData;
    protected CmdBaseHead mCmdResp;
    protected Context mContext;
    /**
     * A fair lock, so waiting threads acquire it in roughly the order they arrived.
     */
    public Lock mLock = new ReentrantLock(true);
    @NonNull
    protected IPxcCallback mPxcCallback;

    public ReceiveCmdProcessor(@NonNull IPxcCallback pxcCallback) {
        this.mPxcCallback = pxcCallback;
    }

    public void init(@NonNull Context context, @NonNull CmdBaseHead head,
                     @NonNull OutputStream outputStream) {
        this.mCmdBaseReqWithData = head;
        this.mCmdResp = new CmdBaseHead();
        this.mCmdResp.setOutputStream(outputStream);
        this.mCmdResp.setCmdType(this.getCMD() + 1);
        this.mContext = context;
    }

    /**
     * A nonzero result from process is returned without writing a reply. A write failure is only
     * logged and still returns 0. init must run first, since it sets mCmdResp.
     */
    public final int handleCmd() {
        int ret = 0;
        try {
            ret = this.process();
            if (0 != ret) {
                return ret;
            }
            if (this.needReceiveReply()) {
                this.mCmdResp.write();
                this.mCmdResp.clean();
            }
        } catch (IOException e) {
            L.e(TAG, e);
        }
        return 0;
    }

    public abstract int process();

    public abstract int getCMD();

    // Commands that are not answered with a response packet
    public final boolean needReceiveReply() {
        // A command whose top byte is 0x60 also gets no reply: 0x60000123 masked with 0xff000000
        // gives 0x60000000.
        int cmd = this.getCMD();
        if ((0x40010 == cmd) ||
                (0x30030 == cmd) ||
                (0x30020 == cmd) ||
                (0x30040 == cmd) ||
                (0x102B0 == cmd)) {
            return false;
        } else if (0x60000000 == (cmd & 0xff000000)) {
            return false;
        }
        return true;
    }

    public final Throwable getException() {
        return this.mProcessException;
    }

    @NonNull
    @Override
    public String toString() {
        String name = this.getClass().getSimpleName();
        // For getCMD 0x102B0 this gives "0x000102B0:" followed by the class name.
        return String.format("0x%08X:%s", this.getCMD(), name);
    }

    public ByteBuffer getWrappedData(@NonNull byte[] byteData, int dataLength) {
        // The buffer shares byteData and has its limit at dataLength, so bytes past dataLength
        // can't be read through it.
        return ByteBuffer.wrap(byteData, 0, dataLength);
    }
}
