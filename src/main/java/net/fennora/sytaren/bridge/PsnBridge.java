package net.fennora.sytaren.bridge;

import android.text.TextUtils;

import net.fennora.sytaren.common.HttpResponseCallback;
import net.fennora.sytaren.common.HttpResponseCallbackImpl;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.utils.L;

/**
 * The answer side of a PSN rights check: a refused check is logged and its message shown to the user.
 */
public class PsnBridge {
    private static final String TAG = "PsnBridge";
    private static final PsnBridge sInstance = new PsnBridge();

    private final HttpResponseCallback callback = new HttpResponseCallbackImpl() {
        @Override
        public void onError(int which, String msg) {
            L.e(TAG, "psn check refused: " + which + " " + msg);
            if (!TextUtils.isEmpty(msg)) {
                MToast.show(msg);
            }
        }
    };

    public static PsnBridge getImpl() {
        return sInstance;
    }

    public HttpResponseCallback getCallback() {
        return callback;
    }
}
