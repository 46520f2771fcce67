package net.fennora.sytaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.umeng.UmengAccounts;

/**
 * The signed-in user: the server's token and user id, kept in preferences; clearing them signs
 * the user out.
 */
public class Accounts {

    private static final String PREFS = "accounts";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";

    /** Third-party sign-in and binding (WeChat, QQ). */
    public static UmengAccounts getInstance() {
        return UmengAccounts.getInstance();
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    public static void putUserId(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    /** Signs out: the token, the user id and the stored user details go. */
    public static void clearUserInfo() {
        prefs(MainApplication.getInstance()).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
