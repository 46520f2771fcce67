/*
 * Runs the RV channel on PXCBasePair, registers five receive commands and holds mirror state,
 * mirror size, peer version and control type set by callers. setMirrorState reports changes to the
 * callback: turning mirroring on reports each time with the stored size, while turning it off
 * reports only if mirroring was on. isMirroring also requires isConnecting(), so it reads false
 * once the link drops even if the flag is still set. dump adds the mirroring status and the first
 * lines of an rv.cfg file, looked up in two fixed paths, to the base dump text.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_AUTH_HUID;
import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_MIRROR_START;
import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_MIRROR_STOP;
import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_RVINFO;
import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_SCREEN_TOUCH;

public class PXCForRV extends PXCBasePair {
    public static final String TAG = "PXCForRV";
    public boolean mMirroring;
    /**
     * Holds -1 until setControlType is called.
     */
    public int mRV_ControlType = -1;
    public int mRV_Version;
    public int mMirrorWidth;
    public int mMirrorHeight;
    /**
     * Read by isStartImageCover; with no setter it is assigned directly through the public field.
     */
    public boolean mStartImageCover;

    public PXCForRV(Context context, IPxcCallback pxcCallback) {
        super(context, TAG, pxcCallback);
        registerReceiveCommand(new ECP_R2A_AUTH_HUID(pxcCallback));
        registerReceiveCommand(new ECP_R2A_MIRROR_START(pxcCallback));
        registerReceiveCommand(new ECP_R2A_MIRROR_STOP(pxcCallback));
        registerReceiveCommand(new ECP_R2A_RVINFO(pxcCallback));
        registerReceiveCommand(new ECP_R2A_SCREEN_TOUCH(pxcCallback));
    }

    public boolean isMirroring() {
        return mMirroring && isConnecting();
    }


    public boolean isStartImageCover() {
        return mStartImageCover;
    }


    @Override
    public void release() {
        // The base release runs first, then setMirrorState(false) fires onRVSetMirrorStateOff only
        // if mirroring was on.
        super.release();
        setMirrorState(false);
    }

    public int getMirrorWidth() {
        return mMirrorWidth;
    }

    public int getMirrorHeight() {
        return mMirrorHeight;
    }

    /**
     * Call this before setMirrorState(true), which passes the stored size to the callback;
     * setMirrorSize(1280, 720) followed by setMirrorState(true) reports 1280x720.
     */
    public void setMirrorSize(int width, int height) {
        mMirrorWidth = width;
        mMirrorHeight = height;
    }

    public void setMirrorState(boolean mirror) {
        boolean needStopMirror = false;
        // Captured before mMirroring is overwritten: true then false gives needStopMirror true and
        // one Off callback, while false then false gives no callback.
        if (mMirroring && !mirror) { needStopMirror = true; }
        if (mirror) {
            // The flag is set before the callback so handlers that query isMirroring see true
            // while connected; a repeated true still calls onRVSetMirrorStateOn again.
            mMirroring = mirror;
            mPxcCallback.onRVSetMirrorStateOn(mMirrorWidth, mMirrorHeight);
        } else if (needStopMirror) {
            mPxcCallback.onRVSetMirrorStateOff();
        }
        mMirroring = mirror;
    }

    @Override
    @NonNull
    public String dump() {
        StringBuilder sb;
        // The first path is tried, then the rv_new directory; if neither exists the dump says so.
        File file = new File("/data/local/tmp/rv.cfg");
        sb = new StringBuilder("RV:" + super.dump() + "\nMirroring:" + isMirroring());
        sb.append("\n");
        if (!file.exists()) {
            // 如果第一个文件不存在，尝试读取第二个文件
            file = new File("/data/local/tmp/rv_new/" + "rv.cfg");
        }
        if (!file.exists()) {
            sb.append("RV4X not install!\n");
        } else {
            BufferedReader br;
            try {
                br = new BufferedReader(new FileReader(file));
                try {
                    String line;
                    // Copies lines up to and including the first one containing RV_VERSION, or the
                    // whole file if no line matches.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append('\n');
                        if (line.contains("RV_VERSION")) {
                            break;
                        }
                    }
                } finally {
                    // The reader is closed in finally even if readLine throws, and any IOException
                    // is dropped, so dump still returns the header and any lines already read.
                    br.close();
                }
            } catch (IOException ignore) {
            }
        }
        return sb.toString();
    }

    @Override
    public void onConnect() {
        // The base connect runs before the callback, so listeners see the base state already
        // updated.
        super.onConnect();
        mPxcCallback.onPxcForRvConnectChanged(true);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        mPxcCallback.onPxcForRvConnectChanged(false);
    }

    @Override
    public String toString() {
        return TAG;
    }

    public void setVersion(int version) {
        mRV_Version = version;
    }

    public int getVersion() {
        return mRV_Version;
    }

    public void setControlType(int ctrlType) {
        mRV_ControlType = ctrlType;
    }

    public int getControlType() {
        return mRV_ControlType;
    }

}
