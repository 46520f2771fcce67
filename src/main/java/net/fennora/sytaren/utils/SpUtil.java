/*
 * Wraps Android SharedPreferences for the app. Most settings go through put and the typed getters
 * into the private file "share_data". Channel, speech-engine and build-flavor values live in a
 * separate channel file, and car-control strings live in "carcontrol_file". Getters fall back to
 * their default when the context is null; put, remove and clear commit synchronously, while the
 * channel-file and car-control setters use apply. Several accessors take no context and call
 * MainApplication.getInstance(), so the application must exist first, and getPSNActivateDeviceId
 * combines stored channel and HUID values with live client info.
 */
package net.fennora.sytaren.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ApplySharedPref"})
public class SpUtil {
    public static final String TAG = SpUtil.class.getSimpleName();
    // Same name as the literal file used by getChannel, setChannel and the speech-engine and
    // build-flavor accessors, so changing this constant alone does not move those values.
    public static final String CHANEL_FILE = "net.fennora.sytaren.chanel";
    // Used by getPSNActivateDeviceId as a key inside "share_data", not as a file name, even though
    // its value looks like one.
    public static final String BLE_CHANEL_FILE = "net.fennora.sytaren.ble.chanel";
    public static String CurrentApp;


    // Returns the private "share_data" file that put and the typed getters share, or null for a
    // null context, which the getters turn into their default value.
    @Nullable
    public static SharedPreferences getSharedPreferences(@Nullable Context ctx) {
        if (ctx == null) return null;
        return ctx.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    // Editor for "share_data"; it is null for a null context, and the writers then silently do
    // nothing.
    @Nullable
    public static SharedPreferences.Editor getSharedPreferencesEditor(@Nullable Context ctx) {
        if (ctx == null) return null;
        return ctx.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
    }

    // Writes a string with no key check, so unlike put it accepts all-digit keys such as "42"; the
    // write is committed synchronously.
    public static void putWithIntegerKey(@NonNull Context ctx, String key, String val) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(ctx);
        if (editor != null) {
            editor.putString(key, val);
            editor.commit();
        }
    }

    // Matches keys made of two digit runs joined by a hyphen, for example "12-34".
    public static final Pattern key_pattern = Pattern.compile("\\d+-\\d+");
    // Matches keys made only of digits; put rejects such keys.
    public static final Pattern playing_key_pattern = Pattern.compile("\\d+");
    // Matches three digit runs joined by "===", for example "1===2===3".
    public static final Pattern value_pattern = Pattern.compile("\\d+===\\d+===\\d+");


    // Stores the value through the setter for its type and commits synchronously. A key made only
    // of digits, like "123", raises an AssertionError before anything is written, while "12-3"
    // passes. Reads must use the getter for the same type, because SharedPreferences throws
    // ClassCastException when, for example, getInt reads a key stored as a String.
    public static void put(@NonNull Context ctx, @NonNull String key, Object strval) {
        Matcher playingMatcher = playing_key_pattern.matcher(key);
        if (playingMatcher.matches()) {
            throw new AssertionError("key must not integer value!");
        }

        SharedPreferences.Editor editor = getSharedPreferencesEditor(ctx);
        if (editor != null) {
            if (strval instanceof String) {
                editor.putString(key, (String) strval);
            } else if (strval instanceof Integer) {
                editor.putInt(key, (Integer) strval);
            } else if (strval instanceof Boolean) {
                editor.putBoolean(key, (Boolean) strval);
            } else if (strval instanceof Float) {
                editor.putFloat(key, (Float) strval);
            } else if (strval instanceof Long) {
                editor.putLong(key, (Long) strval);
            } else if (strval == null) {
                editor.putString(key, "");
            } else {
                // Any other type, such as a Double or an enum, is kept only as its toString() text
                // and must be read back with getString.
                editor.putString(key, strval.toString());
            }
            editor.commit();
        }

    }

    // Reads key "chanel" from the channel file and returns "" for a null context or a missing key.
    @NonNull
    public static String getChannel(@Nullable Context ctx) {
        String chanel = "";
        if (ctx != null) {
            SharedPreferences mSharedPreferences = ctx.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE);
            chanel = mSharedPreferences.getString("chanel", "");
        }
        return chanel;
    }

    // Writes with apply, so getChannel sees the value at once but it reaches disk asynchronously.
    public static void setChannel(@Nullable Context ctx, String channel) {
        if (ctx != null) {
            SharedPreferences.Editor mEditor = ctx.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE).edit();
            mEditor.putString("chanel", channel);
            mEditor.apply();
        }
    }

    // Persists the enum as its int type code; getEncodeQuality reads it back and falls back to
    // HIGH's code when nothing is stored.
    public static void setEncodeQuality(@NonNull EncodeQuality encodeQuality) {
        put(MainApplication.getInstance(), "EncodeQuality", encodeQuality.type());
    }

    @NonNull
    public static EncodeQuality getEncodeQuality() {
        return EncodeQuality.convert(getInt(MainApplication.getInstance(), "EncodeQuality", EncodeQuality.HIGH.type()));
    }

    public static void setEcFps(@NonNull EcFps ecFps) {
        put(MainApplication.getInstance(), "EcFps", ecFps.type());
    }

    public static EcFps getEcFps() {
        return EcFps.convert(getInt(MainApplication.getInstance(), "EcFps", EcFps.MIDDLE.type()));
    }

    // Defaults to true when the key was never written.
    public static boolean isProjectQualityHigh() {
        return getBoolean(MainApplication.getInstance(), "ProjectQuality", true);
    }

    public static void setProjectQualityType(Context context, boolean high) {
        put(context, "ProjectQuality", high);
    }

    public static void setMaxFPSOnPhone(Context ctx, int fps) {
        put(ctx, "sp_key_fps_on_phone", fps);
    }

    public static int getMaxFPSOnPhone(Context ctx, int defaultVal) {
        return getInt(ctx, "sp_key_fps_on_phone", defaultVal);
    }

    public static void setCarHuid(@NonNull Context ctx, String huid) {
        SpUtil.put(ctx, "sp_car_huid", huid);
    }

    public static String getCarHuid(@NonNull Context ctx) {
        return SpUtil.getString(ctx, "sp_car_huid", "");
    }

    public static boolean isDefaultLaunchVirtualMachine(@NonNull Context ctx) {
        return SpUtil.getBoolean(ctx, "KEY_USING_VIRTUAL_MACHINE", false);
    }

    public static void setDefaultLaunchVirtualMachine(@NonNull Context ctx, boolean isVirtual) {
        SpUtil.put(ctx, "KEY_USING_VIRTUAL_MACHINE", isVirtual);
    }

    // Car-control strings use their own file, so clear() on "share_data" leaves them intact;
    // missing keys read as "".
    @NonNull
    public static String getControl(@NonNull Context ctx, String key) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("carcontrol_file", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static void setControl(@NonNull Context ctx, String key, String value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("carcontrol_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // Never returns null: a null context gives "", and a null from SharedPreferences (for instance
    // when defValue is null and the key is missing) also becomes "". For a null context the result
    // is "" rather than defValue.
    @NonNull
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        String result = "";
        if (mSharedPreferences != null) {
            String value = mSharedPreferences.getString(key, defValue);
            if (value != null) {
                result = value;
            }
        }
        return result;
    }

    // A null context yields defValue; the float, long and boolean getters behave the same way.
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        return mSharedPreferences != null ? mSharedPreferences.getInt(key, defValue) : defValue;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        return mSharedPreferences != null ? mSharedPreferences.getBoolean(key, defValue) : defValue;
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        return mSharedPreferences != null ? mSharedPreferences.getFloat(key, defValue) : defValue;
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        return mSharedPreferences != null ? mSharedPreferences.getLong(key, defValue) : defValue;
    }

    // Any non-empty "X-TOKEN" string in "share_data" counts as logged in.
    public static boolean isOnLogin(@Nullable Context ctx) {
        return ctx != null && !TextUtils.isEmpty(SpUtil.getString(ctx, "X-TOKEN", ""));
    }

    // Returns "010" for a null context or an absent key, but an explicitly stored "" comes back as
    // "".
    @NonNull
    public static String getCityCode(@Nullable Context ctx) {
        String result = "010";
        if (ctx != null) {
            result = getString(ctx, "cityCode", "010");
        }
        return result;
    }

    // Removes one key from "share_data" and commits synchronously.
    public static void remove(@NonNull Context context, String key) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        if (editor != null) {
            editor.remove(key)
                    .commit();
        }
    }

    // Wipes every key in "share_data", including tokens, RSA keys and serialized objects, but not
    // the channel or car-control files.
    public static void clear(@NonNull Context context) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        if (editor != null) {
            editor.clear()
                    .commit();
        }
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp != null && sp.contains(key);
    }

    // Looks up Editor.apply() once by reflection when the class initializes. apply() invokes that
    // method when it was found and falls back to a synchronous commit() if the method is absent or
    // the reflective call throws one of the caught exceptions.
    public static class SharedPreferencesCompat {
        @Nullable
        public static final Method sApplyMethod = findApplyMethod();

        public static Method findApplyMethod() {
            Method apply = null;
            try {
                apply = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException ignored) {
            }
            return apply;
        }


        public static void apply(@NonNull SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {

            }
            editor.commit();
        }
    }

    // Stored in the channel file rather than "share_data", so clear() does not reset it; it
    // defaults to false.
    public static boolean getSpeechEngineHighLevel(@NonNull Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("speech_engine_high_level", false);
    }

    public static void setSpeechEngineHighLevel(@NonNull Context context, boolean high) {
        SharedPreferences.Editor mEditor = context.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE).edit();
        mEditor.putBoolean("speech_engine_high_level", high);
        mEditor.apply();
    }

    @NonNull
    public static String getBuildFlavor(@NonNull Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE);
        String buildFlavor = mSharedPreferences.getString("BuildFlavor", "");
        // Guards against a null stored value so callers always receive a string.
        return buildFlavor != null ? buildFlavor : "";
    }

    public static void setBuildFlavor(@NonNull Context context, String flavor) {
        SharedPreferences.Editor mEditor = context.getSharedPreferences("net.fennora.sytaren.chanel", Context.MODE_PRIVATE).edit();
        mEditor.putString("BuildFlavor", flavor);
        mEditor.apply();
    }

    @NonNull
    public static String getRSAPublicKey(Context context) {
        return getString(context, "KEY_RSA_PUBLIC_KEY", "");
    }

    @NonNull
    public static String getRSAPrivateKey(Context context) {
        return getString(context, "KEY_RSA_PRIVATE_KEY", "");
    }

    // Both RSA keys are kept as strings in "share_data" through put, so clear() removes them and
    // the getters then return "".
    public static void putRSAPrivateKey(@NonNull Context context, String key) {
        put(context, "KEY_RSA_PRIVATE_KEY", key);
    }

    public static void putRSAPublicKey(@NonNull Context context, String key) {
        put(context, "KEY_RSA_PUBLIC_KEY", key);
    }

    // Serializes obj with Java object serialization and stores the bytes as an upper-case hex
    // string, so bytes 0x0A 0xFF become "0AFF"; readObject reverses this. If obj is not
    // Serializable, writeObject throws an IOException, which is logged, and nothing is written.
    public static void saveObject(@NonNull Context context, String key, Object obj) {
        try {
            SharedPreferences.Editor sharedata = getSharedPreferencesEditor(context);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            String objectStr = bytesToHexString(byteArrayOutputStream.toByteArray());
            sharedata.putString(key, objectStr);
            sharedata.commit();
        } catch (IOException e) {
            L.e(TAG, e);
        }
    }

    // Stores the map as one JSON object string, and a null map stores "", so getStringMap later
    // returns null. It is synchronized on the class together with getStringMap, so a save and a
    // read do not interleave.
    public synchronized static void saveStringMap(@NonNull Context context, @NonNull String key, @Nullable LinkedHashMap<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                String mapKey = stringStringEntry.getKey();
                String mapValue = stringStringEntry.getValue();
                try {
                    json.put(mapKey, mapValue);
                } catch (JSONException e) {
                    // An entry that JSONObject rejects is logged and skipped, and the remaining
                    // entries are still saved.
                    L.e(TAG, e);
                }
            }
            put(context, key, json.toString());
        } else {
            put(context, key, "");
        }
    }

    // Returns null for a missing or empty value and for any parse failure. An empty map saved as
    // "{}" also reads back as null, because names() returns null for an object without names and
    // the resulting exception lands in the catch.
    public synchronized static LinkedHashMap<String, String> getStringMap(Context context, String key) {
        String str = getString(context, key, "");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = json.names();
            for (int i = 0; i < jsonArray.length(); i++) {
                String itemKey = jsonArray.getString(i);
                String itemValue = json.optString(itemKey);
                map.put(itemKey, itemValue);
            }
            return map;
        } catch (Exception e) {
            L.e(TAG, e);
            return null;
        }
    }

    // Decodes a value written by saveObject: a missing key or an empty string gives null, and
    // otherwise the hex is turned back into bytes and deserialized. Any exception, such as
    // malformed hex making StringToBytes return null or an unknown class, is logged and null is
    // returned.
    public static Object readObject(Context context, String key) {
        try {
            SharedPreferences sharedata = getSharedPreferences(context);
            if (sharedata.contains(key)) {
                String objectVal = sharedata.getString(key, "");
                if (TextUtils.isEmpty(objectVal)) {
                    return null;
                }
                byte[] buffer = StringToBytes(objectVal);
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                ObjectInputStream ois = new ObjectInputStream(bais);
                return ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            L.e(TAG, e);
        } catch (IOException e) {
            L.e(TAG, e);
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return null;
    }

    /**
     * 将16进制字符串转换成二进制数组
     */
    public static byte[] StringToBytes(String data) {
        // Upper-casing lets lower-case hex decode too, and an odd length cannot form whole bytes,
        // so it returns null; an empty string yields an empty array.
        String hexString = data.toUpperCase().trim();
        if (hexString.length() % 2 != 0) {
            return null;
        }
        byte[] retData = new byte[hexString.length() / 2];
        // i advances twice per byte, once in the body and once in the header, so i / 2 at the
        // store is the byte index; for "0AFF", i is 1 and then 3, giving indexes 0 and 1.
        for (int i = 0; i < hexString.length(); i++) {
            int int_ch;  // 两位16进制数转化后的10进制数
            char hex_char1 = hexString.charAt(i); ///两位16进制数中的第一位(高位*16)
            int int_ch3;
            if (hex_char1 >= '0' && hex_char1 <= '9')
                int_ch3 = (hex_char1 - 48) * 16;   //// 0 的Ascll 为 48
            else if (hex_char1 >= 'A' && hex_char1 <= 'F')
                int_ch3 = (hex_char1 - 55) * 16; //// A 的Ascll 为 65，减 55 得 10
            else
                return null;
            i++;
            char hex_char2 = hexString.charAt(i); ///两位16进制数中的第二位(低位)
            int int_ch4;
            if (hex_char2 >= '0' && hex_char2 <= '9')
                int_ch4 = (hex_char2 - 48); //// 0 的Ascll 为 48
            else if (hex_char2 >= 'A' && hex_char2 <= 'F')
                int_ch4 = hex_char2 - 55; //// A 的Ascll 为 65，减 55 得 10
            else
                return null;
            // For the pair "0A" this is 0 * 16 + 10 = 10; for "FF" it is 15 * 16 + 15 = 255, which
            // the cast stores as byte -1.
            int_ch = int_ch3 + int_ch4;
            retData[i / 2] = (byte) int_ch;/////将转化后的数放入Byte里
        }
        return retData;
    }

    /**
     * 将二进制数组转换成16进制大写字符串
     */
    @Nullable
    public static String bytesToHexString(@Nullable byte[] bArray) {
        // Null input gives null and an empty array gives "", which readObject treats as no object.
        if (bArray == null) return null;
        if (bArray.length == 0) return "";
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF removes sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff"; a single-digit result such as "5" is left-padded to "05".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 是否走硬编码通道
     */
    public static boolean isHardCoded(Context context) {
        return CodecTypeUtil.isHardCoded(context);
    }

    /**
     * 切换硬编码通道
     */
    public static void setHardCoded(Context context, boolean hardCoded) {
        CodecTypeUtil.setHardCoded(context, hardCoded);
    }

    public static boolean supportGame(Context context) {
        return supportGame(context, false);
    }

    // Reads key "sp_show_game_1" from "share_data"; the one-argument form uses false as the
    // default.
    public static boolean supportGame(Context context, boolean def) {
        return SpUtil.getBoolean(context, "sp_show_game_1", def);
    }

    public static void setSupportGame(Context context, boolean support) {
        SpUtil.put(context, "sp_show_game_1", support);
    }

    // Chooses between two keys from the build-config bridge flag, so each build variant keeps its
    // own support-function value in the same file; the support-connect key follows the same rule.
    @NonNull
    public static String getSupportFunctionKey() {
        return BuildConfigBridge.getImpl().isFord() ? "support_function_ford" : "support_function";
    }

    public static void putSupportFunction(int function) {
        put(MainApplication.getInstance(), getSupportFunctionKey(), function);
    }

    public static int getSupportFunction(int defaultValue) {
        return getInt(MainApplication.getInstance(), getSupportFunctionKey(), defaultValue);
    }

    @NonNull
    public static String getSupportConnectKey() {
        return BuildConfigBridge.getImpl().isFord() ? "KEY_RECORD_SUPPORT_CONNECT_FORD" : "KEY_RECORD_SUPPORT_CONNECT";
    }

    public static void removeSupportConnect() {
        remove(MainApplication.getInstance(), getSupportConnectKey());
    }

    public static void removeSupportFunction(){
        remove(MainApplication.getInstance(), getSupportFunctionKey());
    }

    public static void putSupportConnect(int connect) {
        put(MainApplication.getInstance(), getSupportConnectKey(), connect);
    }

    public static int getSupportConnect(int defaultValue) {
        return getInt(MainApplication.getInstance(), getSupportConnectKey(), defaultValue);
    }

    // Returns true until setSplashUserAgree stores false.
    public static boolean showSplashUserAgree(Context context) {
        return SpUtil.getBoolean(context,"key_splash_user_agree",true);
    }

    public  static void  setSplashUserAgree(Context context,boolean agree) {
        SpUtil.put(context,"key_splash_user_agree",agree);

    }

    // Only the exact string "ble" counts; the default "pxc" and any other stored type return
    // false.
    public static boolean isActiveByBle(){
        return "ble".equals(getString(MainApplication.getInstance(),"key_active_type","pxc"));
    }

    public static void putActiveType(Context context,String type){
        put(context,"key_active_type",type);
    }

    // Builds "channel.huid" by precedence. The BLE pair from "share_data" is used when both parts
    // are non-empty and the active type is "ble"; otherwise the live client info is used, and its
    // channel is also saved through setChannel; failing both, the stored channel plus
    // "SP_KEY_HUID" is used. For example, BLE channel "7", HUID "H1" and type "ble" give "7.H1".
    public static String getPSNActivateDeviceId(){
        Application context = MainApplication.getInstance();
        // Client info is fetched before the BLE check, so PXCService is reached even when the BLE
        // branch returns.
        ECP_C2P_CLIENT_INFO clientInfo = PXCService.getInstance(context).getPXCForCar().getClientInfo();
        String bleChannel = SpUtil.getString(context, BLE_CHANEL_FILE, "");
        String bleHuid = SpUtil.getString(context, "SP_KEY_BLE_HUID", "");
        if (!TextUtils.isEmpty(bleChannel) && !TextUtils.isEmpty(bleHuid) && isActiveByBle()){
            return bleChannel + "." + bleHuid;
        }
        if(null != clientInfo){
            setChannel(context, clientInfo.getChannel());
            return clientInfo.getChannel() + "." + clientInfo.getHUID();
        }

        // getString turns the null default into "", so with channel "abc" and no stored HUID the
        // result is "abc.", and with nothing stored at all it is ".".
        return getChannel(context) + "." + getString(context, "SP_KEY_HUID", null);
    }
}
