/*
 * Stores and resolves two channel identifiers in the private preferences file
 * net.fennora.sytaren.chanel: a link channel under "LinkChannel" and a build channel under
 * "chanel". The build channel comes from preferences or, failing that, from the manifest meta-data
 * UMENG_CHANNEL. The link channel comes from preferences, build flags or the build channel. The
 * is...Channel checks compare the resolved link channel with fixed codes, taking either a given
 * Context or MainApplication.getInstance(). Static fields cache both values; initLinkChannel
 * stores a new link channel and clears its cache, while setLinkChannel alone leaves mLinkChannel
 * as it was.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import net.fennora.sytaren.CrashReport;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;

public class ChannelUtil {
    public static final String FORD = "43501";
    public static final String FORD03 = "43503";
    public static final String FORD04 = "43504";
    public static final String FORD05 = "43505";
    public static final String FORD06 = "43506";
    public static final String SHLK01 = "47601";
    public static final String JSBD28 = "29128";
    public static final String NJFORD01 = "47501";
    public static final String JSBD30 = "29130";
    public static final String JSBD31 = "29131";
    public static final String JSBD45 = "29145";
    public static final String JSBD49 = "29149";
    public static final String HYTY126 = "99126";
    public static final String HYTY136 = "99136";
    public static final String XF06 = "16206";
    public static final String YXWL14 = "23714";

    /**
     * Membership is exact string equality via List.contains, so null or any code not listed gives
     * false in isWLChannel.
     */
    public static final List<String> CHANNEL_WULING = Arrays.asList("32802", "32803", "32804", "33803"
            , "32807", "30311", "2807", "2812", "2814");

    /**
     * Written with apply(), so later reads in this process see the value at once while the disk
     * write happens asynchronously; the cached mLinkChannel is not touched here.
     */
    public static void setLinkChannel(@NonNull Context context, String channel) {
        SharedPreferences share = context.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("LinkChannel", channel);
        editor.apply();
    }

    public static String getLinkChannel(@NonNull Context context) {
        SharedPreferences share = context.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE);
        // Resolution order: a stored value wins. If it is empty, a neutral build yields "neutral"
        // and a ford build yields "ford". Otherwise, when the HAS_CHANNEL flag is false, a
        // positive numeric build channel is used. If none of these apply, the result is the empty
        // string.
        String channel = share.getString("LinkChannel", "");
        if (TextUtils.isEmpty(channel)) {
            if (BuildConfigBridge.getImpl().isNeutral()) {
                channel = "neutral";
            } else if (BuildConfigBridge.getImpl().isFord()) {
                channel = "ford";
            } else if (!SpUtil.getBoolean(context, "HAS_CHANNEL", true))  {
                String temp = getBuildChannelBySp(context);
                if (tryParseInt(temp)) {
                    channel = temp;
                }
            }
        }
        return channel;
    }

    public static String getBuildChannel(Context context) {
        String channel = getBuildChannelBySp(context);
        // An empty or "Unknown" stored value is replaced by the manifest meta-data and written
        // back, so later calls read preferences only. A null from getMetaDataChannel is passed
        // through and returned.
        if (channel.length() == 0 || "Unknown".equalsIgnoreCase(channel)) {
            channel = getMetaDataChannel(context);
            setBuildChannel(context, channel);
        }
        return channel;
    }

    public static boolean isLinked (Context context) {
        String channel = getLinkChannel(context);
        try {
            // Any integer counts, including 0 and negatives, unlike tryParseInt. "ford", "neutral"
            // or "" give false plus a log entry.
            Integer.parseInt(channel);
            return true;
        } catch (Exception e) {
            L.e("ChannelUtil","not linked before channel = " + channel);
        }
        return false;
    }


    @NonNull
    public static String getBuildChannelBySp(@Nullable Context context) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE);
            return share.getString("chanel", "");
        }
        return "";
    }

    public static void setBuildChannel(@Nullable Context context, String channel) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putString("chanel", channel);
            editor.apply();
        }
    }

    /**
     * True only for a non-empty string that parses to a value above zero: "29128" gives true. "0",
     * "-5", "abc" or a number beyond int range give false, the last two through the caught
     * NumberFormatException.
     */
    public static boolean tryParseInt(String value) {
        boolean ret = false;
        try {
            if (! TextUtils.isEmpty(value)) {
                ret = Integer.parseInt(value) > 0;
            }
        } catch (NumberFormatException ignore) {
        }
        return ret;
    }

    public static boolean isWLChannel(@NonNull Context context) {
        return isWLChannel(getLinkChannel(context));
    }

    public static boolean isWLChannel(String channel) {
        return CHANNEL_WULING.contains(channel);
    }

    public static boolean isAPFU02Channel(@NonNull Context context) {
        return isAPFU02Channel(getLinkChannel(context));
    }

    public static boolean isAPFU02Channel(String channel) {
        return "31702".equals(channel);
    }

    public static boolean isJieDaChannel(@NonNull Context context) {
        return isJieDaChannel(getLinkChannel(context));
    }

    public static boolean isXG28Channel() {
        return "4728".equals(getLinkChannel(MainApplication.getInstance()));
    }

    public static boolean isJieDaChannel(String channel) {
        return "32809".equals(channel);
    }

    public static boolean isAPFUChannel(@NonNull Context context) {
        return "31701".equalsIgnoreCase(getLinkChannel(context));
    }

    public static boolean isGWM05Channel() {
        return "38601".equals(getLinkChannel(MainApplication.getInstance()));
    }

    public static boolean isYQHQ02Channel() {
        return "43201".equals(getLinkChannel(MainApplication.getInstance()));
    }

    public static boolean isYF08Channel() {
        return "5607".equals(getLinkChannel(MainApplication.getInstance()));
    }

    public static boolean isAHJH01Channel() {
        return "4826".equals(getLinkChannel(MainApplication.getInstance()));
    }

    public static boolean isAHJH01Channel(@NonNull Context context) {
        return "4826".equals(getLinkChannel(context));
    }

    public static boolean isAHJH03Channel() {
        return "43001".equals(getLinkChannel(MainApplication.getInstance()));
    }

    public static boolean isAHJH03Channel(@NonNull Context context) {
        return "43001".equals(getLinkChannel(context));
    }

    public static boolean isJSBD28Channel() {
        return JSBD28.equals(getLinkChannel(MainApplication.getInstance()));
    }

    public static boolean isJSBD28Channel(@NonNull Context context) {
        return JSBD28.equals(getLinkChannel(context));
    }

    public static boolean isJSBD30Channel() {
        return JSBD30.equals(getLinkChannel(MainApplication.getInstance()));
    }

    public static boolean isJSBD30Channel(@NonNull Context context) {
        return JSBD30.equals(getLinkChannel(context));
    }

    /**
     * True for FORD, FORD03, FORD04, FORD05, FORD06 and NJFORD01. The literal "ford" that
     * getLinkChannel can return for a ford build matches none of them.
     */
    public static boolean isFordChannel(String channel) {
        return FORD.equals(channel) || FORD03.equals(channel) || NJFORD01.equals(channel)
                || FORD04.equals(channel) || FORD05.equals(channel) || FORD06.equals(channel);
    }

    public static boolean isFordChannel(Context context) {
        return isFordChannel(getLinkChannel(context));
    }

    public static boolean isSHLK01Channel(String channel) {
        return SHLK01.equals(channel);
    }

    public static boolean isHYTY126Channel(String channel) {
        return HYTY126.equals(channel) || HYTY136.equals(channel);
    }

    /**
     * Matches HYTY126, HYTY136, FORD05 or FORD06. The link channel is resolved once here and
     * reused for all four comparisons.
     */
    public static boolean isCAFTP2PChannel(Context mContext) {
        String channel = getLinkChannel(mContext);
        return HYTY126.equals(channel) || HYTY136.equals(channel) || FORD05.equals(channel) || FORD06.equals(channel);
    }

    public static boolean JSBD45Channel(String channel) {
        return JSBD45.equals(channel);
    }

    public static boolean JSBD49Channel(String channel) {
        return JSBD49.equals(channel);
    }

    /**
     *  其他专有渠道
     */
    public static boolean isForceTTSToBluetooth(@NonNull Context context) {
        return "4711".equalsIgnoreCase(getLinkChannel(context));
    }

    public static boolean isForceMusicToBluetooth(@NonNull Context context) {
        // True for either of two codes; each comparison resolves the link channel afresh from
        // preferences.
        return "33802".equalsIgnoreCase(getLinkChannel(context)) || "1918".equalsIgnoreCase(getLinkChannel(context));
    }

    /**
     * 是否启用QQ音乐
     */
    public static boolean isQQMusicEnable(Context context) {
        // Precedence: when KEY_MUSIC_IS_ENABLE_BY_EC is set, KEY_QQ_MUSIC_IS_ENABLE_BY_EC alone
        // decides. Otherwise the APFU channel check runs next, and only then the onlineMusic
        // preference.
        if (SpUtil.getBoolean(context, "KEY_MUSIC_IS_ENABLE_BY_EC", false)) {
            return SpUtil.getBoolean(context, "KEY_QQ_MUSIC_IS_ENABLE_BY_EC", true);
        } else if (isAPFUChannel(context)) {    // APFU渠道关闭QQ音乐
            return false;
        } else {
            boolean spValue = SpUtil.getBoolean(context, "onlineMusic", true);
            L.d("ChannelUtil", "isQQMusicEnable spValue is: " + spValue);
            return spValue;
        }
    }

    public static boolean initLinkChannel(Context context, String linkChannel) {
        L.v("ChannelUtil", "initLinkChannel() linkChannel: " + linkChannel);
        // Null, empty, negative or non-numeric input is rejected with false and nothing is stored.
        // 0 and positive integers are stored and the link-channel cache is cleared, so the next
        // getCachedLinkChannel rereads preferences. Example: "29128" is stored and returns true;
        // "-1" returns false.
        if (linkChannel != null && linkChannel.length() > 0) {
            try {
                int iCh = Integer.parseInt(linkChannel);
                if (iCh >= 0) {
                    setLinkChannel(context, linkChannel);
                    clearCacheLinkChannel();
                    return true;
                }
            } catch (Exception e) {
                L.e("ChannelUtil", "convert linkChannel error linkChannel: " + linkChannel);
            }
        }
        return false;
    }

    @Nullable
    public static String mBuildChannel;


    @Nullable
    public static String getCachedChannel() {
        if (mBuildChannel == null || mBuildChannel.isEmpty()) {
            mBuildChannel = getBuildChannel(MainApplication.getInstance());
        }
        return mBuildChannel;
    }

    @Nullable
    public static String mLinkChannel;

    @NonNull
    public static String getCachedLinkChannel() {
        // Falls back from the resolved link channel to the cached build channel and finally to "",
        // so the method never returns null. An empty result is recomputed on the next call.
        if (mLinkChannel == null || mLinkChannel.isEmpty()) {
            mLinkChannel = getLinkChannel(MainApplication.getInstance());
            if (mLinkChannel == null || mLinkChannel.isEmpty()) {
                mLinkChannel = getCachedChannel();
            }
            if (mLinkChannel == null) {
                mLinkChannel = "";
            }
        }
        return mLinkChannel;
    }

    public static void clearCacheLinkChannel() {
        mLinkChannel = null;
    }

    /**
     * Returns null for a null context, a missing meta-data bundle or key, or an unknown package
     * name; the last case is also reported through CrashReport. Synchronized on the class, so
     * concurrent callers run the lookup one at a time.
     */
    public static synchronized String getMetaDataChannel(@Nullable Context ctx) {
        if (ctx == null) {
            return null;
        }
        String trackingChannel = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                if (metaData != null && metaData.containsKey("UMENG_CHANNEL")) {
                    trackingChannel = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

        return trackingChannel;
    }

}
