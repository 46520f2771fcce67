package net.fennora.sytaren.umeng;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.utils.L;

/**
 * Signing in and binding with a WeChat or QQ account. That goes through the third-party share
 * SDK, a sign-in service this build does not carry (see README): every attempt reports a failure
 * to its listener, and the user keeps the phone-number sign-in.
 */
public class UmengAccounts {

    public static final int MODE_LOGIN = 0;
    public static final int MODE_BIND = 1;
    private static final UmengAccounts INSTANCE = new UmengAccounts();

    @Nullable
    private UmengLoginListener listener;

    public static UmengAccounts getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, SharePlatform platform, UmengLoginListener listener, Context host) {
        this.listener = listener;
        fail(platform, MODE_LOGIN);
    }

    public void bind(Activity activity, SharePlatform platform, UmengLoginListener listener) {
        this.listener = listener;
        fail(platform, MODE_BIND);
    }

    /** Back from the sign-in app: nothing is pending, since no attempt leaves the program. */
    public void onResume() {
        L.d("UmengAccounts", "onResume");
    }

    public void clearListener() {
        listener = null;
    }

    private void fail(SharePlatform platform, int mode) {
        L.e("UmengAccounts", "third-party sign-in unavailable: " + platform);
        if (listener != null) {
            listener.onLoginFail(platform, mode, "third-party sign-in unavailable");
        }
    }
}
