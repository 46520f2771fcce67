package net.fennora.sytaren.umeng;

import java.util.Map;

import net.fennora.sytaren.bridge.SharePlatform;

/**
 * Result of a third-party (WeChat, QQ...) sign-in started through UmengAccounts.
 */
public interface UmengLoginListener {
    void onLoginSuccess(SharePlatform plat, int mode, Map<String, String> result);

    void onLoginFail(SharePlatform plat, int mode, String message);
}
