package net.fennora.sytaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.request.LoginResponseUser;
import net.fennora.sytaren.common.httpapi.response.UserInfoEntity;
import net.fennora.sytaren.common.httpapi.response.UserRewardInfoEntity;
import net.fennora.sytaren.umeng.UmengAccounts;

/**
 * The signed-in user: the server's token and user id, kept in preferences; clearing them signs
 * the user out.
 */
public class Accounts {

    private static final String PREFS = "accounts";
    private static final String KEY_USER_ID = "user_id";

    /** Third-party sign-in and binding (WeChat, QQ). */
    public static UmengAccounts getInstance() {
        return UmengAccounts.getInstance();
    }

    /** The token every signed request carries (HttpApiBase reads "X-TOKEN"). */
    public static String getToken(Context context) {
        return SpUtil.getString(context, "X-TOKEN", "");
    }

    public static void setToken(Context context, String token) {
        SpUtil.put(context, "X-TOKEN", token);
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
        for (String key : new String[]{"nick_name", "avatar", "gender", "total_distance", "third_party_info",
                "integral", "after_experience", "level", "X-TOKEN"}) {
            SpUtil.remove(MainApplication.getInstance(), key);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps the user's details where the settings pages read them ("nick_name", "avatar", ...). */
    public static void saveUserInfo(UserInfoEntity user) {
        if (user != null) {
            saveUser(user.getUser_id(), user.getNick_name(), user.getUser_avatar(), user.getGender(), user.getTotal_distance());
        }
    }

    public static void saveUserInfo(LoginResponseUser user) {
        if (user != null) {
            saveUser(user.getUser_id(), user.getNick_name(), user.getUser_avatar(), user.getGender(), user.getTotal_distance());
        }
    }

    private static void saveUser(String userId, String nickName, String avatar, String gender, String distance) {
        Context context = MainApplication.getInstance();
        if (userId != null) {
            putUserId(context, userId);
        }
        SpUtil.put(context, "nick_name", nickName);
        SpUtil.put(context, "avatar", avatar);
        SpUtil.put(context, "gender", gender);
        SpUtil.put(context, "total_distance", distance);
    }

    /** The third-party accounts bound to the user, as the server sent them (null: none). */
    public static void saveUserThirdPartyInfo(Object thirdPartyInfo) {
        SpUtil.put(MainApplication.getInstance(), "third_party_info", thirdPartyInfo == null ? "" : GsonUtils.toJson(thirdPartyInfo));
    }

    /** Keeps the credits, experience and level after a reward; action names what earned it (-1: none). */
    public static void saveUserRewardInfo(UserRewardInfoEntity reward, int action) {
        if (reward == null || reward.getAfter() == null) {
            return;
        }
        Context context = MainApplication.getInstance();
        SpUtil.put(context, "integral", String.valueOf(reward.getAfter().getCredits()));
        SpUtil.put(context, "after_experience", String.valueOf(reward.getAfter().getExperience()));
        SpUtil.put(context, "level", String.valueOf(reward.getAfter().getLevel()));
    }
}
