package net.fennora.sytaren.umeng;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bridge.SharePlatform;

import java.util.Map;

/**
 * The outcome of signing in (mode 0) or binding (mode 1) with a third-party account.
 */
public interface UmengLoginListener {

    void onLoginSuccess(@NonNull SharePlatform platform, int mode, @NonNull Map<String, String> result);

    void onLoginFail(SharePlatform platform, int mode, String message);
}
