// Stand-in for the Umeng third-party sign-in (WeChat, QQ...), a sign-in service that is not rebuilt:
// no platform is reachable, so every sign-in or bind ends in onLoginFail.
package net.fennora.sytaren.umeng;

import android.app.Activity;
import android.content.Context;

import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.utils.L;

public class UmengAccounts {
    public static final String TAG = "UmengAccounts";
    /** Mode of a sign-in, as handed to the listener. */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_BIND = 1;

    private static final UmengAccounts INSTANCE = new UmengAccounts();
    private UmengLoginListener mListener;

    public static UmengAccounts getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, SharePlatform plat, UmengLoginListener listener, Context context) {
        authorize(plat, MODE_LOGIN, listener);
    }

    public void bind(Activity activity, SharePlatform plat, UmengLoginListener listener) {
        authorize(plat, MODE_BIND, listener);
    }

    private void authorize(SharePlatform plat, int mode, UmengLoginListener listener) {
        mListener = listener;
        L.w(TAG, "no sign-in service for " + plat);
        if (mListener != null) {
            mListener.onLoginFail(plat, mode, "sign-in service unavailable");
        }
    }

    public void onResume() {
    }

    public void clearListener() {
        mListener = null;
    }
}
