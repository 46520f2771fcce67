/*
 * Reports the app coming to the foreground using exactly the same screen-geometry and option
 * payload as the background command; only the command code differs. Both constructors pass
 * straight through to the parent, and the short form passes -1 for no forced orientation.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @ 通知CP ，HU APP切换至前台
 */
public class ECP_P2C_APPSTATUS_FOREGROUND extends ECP_P2C_APPSTATUS_BACKGROUND {
    /**
     * Hides the parent's TAG and CMD. The parent's constructor and setMode still log under the
     * parent's TAG, while getCMD returns this class's code.
     */
    public static final String TAG = ECP_P2C_APPSTATUS_FOREGROUND.class.getSimpleName();

    public static final int CMD = 0x20020;

    public ECP_P2C_APPSTATUS_FOREGROUND(@NonNull Context context,
                                 boolean isAccessibilityServiceEnabled,
                                 boolean enableOpenAoaHid,
                                 @Nullable MirrorOverlayPos mirrorOverlayPos) {
        this(context, isAccessibilityServiceEnabled,
                enableOpenAoaHid, mirrorOverlayPos, -1);
    }

    public ECP_P2C_APPSTATUS_FOREGROUND(@NonNull Context context,
                                         boolean isAccessibilityServiceEnabled,
                                         boolean enableOpenAoaHid,
                                         @Nullable MirrorOverlayPos mirrorOverlayPos,  int forceOriention) {
        super(context, isAccessibilityServiceEnabled,
                enableOpenAoaHid, mirrorOverlayPos, forceOriention);
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
