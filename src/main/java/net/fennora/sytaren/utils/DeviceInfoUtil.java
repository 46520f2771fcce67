/*
 * Collects a device profile from system properties, /proc files and Build fields, caches it,
 * reports it to a server and keeps the returned capability level in shared preferences.
 * getDeviceInfo calls getprop once to gather bracket-wrapped property pairs. getDeviceName,
 * getCpuName and getVersionCode read from those pairs, and getTotalMemory reads /proc/meminfo, to
 * build a VmDeviceInfo held in mVmDeviceInfo. checkUpload passes that profile to upload, which
 * posts it as JSON; on success the server's level goes to setVmDeviceServerLevel and to any
 * LevelCallback. getVmDeviceLevel reads a locally stored level first and falls back to the stored
 * server level.
 */
package net.fennora.sytaren.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.RecordValidDevice;
import net.fennora.sytaren.common.httpapi.response.RecordValidDeviceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtil {

    private static final String TAG = "DeviceInfoUtil";

    /**
     * Level values as read by getVmDeviceLevel. The javadoc there treats any negative level as
     * unsupported and 0 as not yet known, and 0 is also what is returned when nothing is stored.
     */
    public static final int LEVEL_NOT_AVAILABLE = -1;
    public static final int LEVEL_UNKNOWN = 0;
    /**
     * 最小高清机型，level 1
     */
    public static final int LEVEL_AVAILABLE = 1;
    /**
     * 中级高清机型，level 20
     */
    public static final int LEVEL_AVAILABLE_MIDDLE = 20;
    /**
     * 高级高清机型，level 30
     */
    public static final int LEVEL_AVAILABLE_HIGH = 30;

    /**
     * Category passed to upload. Only CATEGORY_ABROAD maps to "abroad"; every other value,
     * including unknown ones, is sent as "home".
     */
    public static final int CATEGORY_HOME = 1;
    public static final int CATEGORY_ABROAD = 2;

    /**
     * Bytes per GiB. Because GB is a long, multiples such as 2048 * GB (2^41 bytes) are computed
     * as long and do not overflow int.
     */
    private static final Long GB = 1024 * 1024 * 1024L;
    /**
     * Capacity buckets in ascending order. getFormatGB returns the first bucket at least as large
     * as a size, so any new entry must keep the ascending order.
     */
    public static final List<Long> FORMAT_GB = new ArrayList<>();
    static {
        FORMAT_GB.add(2 * GB);
        FORMAT_GB.add(3 * GB);
        FORMAT_GB.add(4 * GB);
        FORMAT_GB.add(6 * GB);
        FORMAT_GB.add(8 * GB);
        FORMAT_GB.add(10 * GB);
        FORMAT_GB.add(12 * GB);
        FORMAT_GB.add(16 * GB);
        FORMAT_GB.add(32 * GB);
        FORMAT_GB.add(64 * GB);
        FORMAT_GB.add(128 * GB);
        FORMAT_GB.add(256 * GB);
        FORMAT_GB.add(512 * GB);
        FORMAT_GB.add(1024 * GB);
        FORMAT_GB.add(2048 * GB);
    }


    /**
     * 获取设备是否为高清机型等级
     * @return 返回设备等级
     *      等级<0, 不支持高清功能
     *      等级0, 未知
     *      等级1, 表示高清功能适中分辨率
     *      等级20, 表示高清功能中等分辨率
     *      等级30, 表示高清功能极致分辨率
     */
    public static int getVmDeviceLevel() {
        // A debug switch short-circuits everything and reports the minimum supported level without
        // reading or changing stored values.
        if (DebugManager.get().ignoreDeviceLevel()) {
            return LEVEL_AVAILABLE;
        }
        int level = SpUtil.getInt(MainApplication.getInstance(), "VmDeviceLocalLevel", LEVEL_UNKNOWN);
        L.d(TAG, "getVmDeviceLevel: KEY_VM_DEVICE_LOCAL_LEVEL=" + level);
        // The server level is consulted only when the local level is 0 or absent. A stored local
        // level of any other value, even a negative one, wins.
        if (level == LEVEL_UNKNOWN) {
            level = SpUtil.getInt(MainApplication.getInstance(), "VmDeviceServerLevel", LEVEL_UNKNOWN);
            L.d(TAG, "getVmDeviceLevel: KEY_VM_DEVICE_SERVER_LEVEL=" + level);
        }
        L.d(TAG, "getVmDeviceLevel: final level=" + level);
        return level;
    }

    /**
     * 保存服务器返回的等级
     * @param level 等级
     */
    public static void setVmDeviceServerLevel(int level) {
        // Stored under the key getVmDeviceLevel falls back to. A later getVmDeviceLevel returns
        // this value as long as no non-zero local level exists.
        SpUtil.put(MainApplication.getInstance(), "VmDeviceServerLevel", level);
        L.d(TAG, "setVmDeviceServerLevel: KEY_VM_DEVICE_SERVER_LEVEL=" + level);
    }

    /**
     * 返回服务器返回等级
     * @return 等级,未保存时为0
     */
    public static int getVmDeviceServerLevel() {
        return SpUtil.getInt(MainApplication.getInstance(), "VmDeviceServerLevel", LEVEL_UNKNOWN);
    }


    /**
     * Cache filled by the first getDeviceInfo call that gets a Properties object. Once set it is
     * returned as is, so later property or OS changes are not picked up.
     */
    @Nullable
    public static VmDeviceInfo mVmDeviceInfo = null;

    /**
     * getprop命令获取
     */
    @Nullable
    public static Properties getprop() {
        // Each key is queried with its own getprop process, and only the first output line is
        // read. Results are stored as "[key]" -> "[value]", so lookups elsewhere use bracketed
        // keys and strip the value brackets with getPatternValue. Keys with empty output are left
        // out, and a failure on one key is logged without stopping the loop.
        String[] itemArr = new String[] {
                "ro.product.model", "ro.board.platform", "ro.hardware", "ro.soc.model",
                "ro.build.version.release", "ro.huawei.build.display",
                "ro.huawei.build.display.id", "ro.build.display.id", "ro.vivo.os.build.display.id",
                "ro.build.version.emui", "ro.build.version.opporom", "ro.build.version.oplusrom",
                "ro.vendor.oplus.market.name", "ro.product.vendor.name", "ro.config.marketing_name",
                "ro.vivo.market.name", "ro.product.vendor.marketname",};
        Properties prop = new Properties();
        for (String item : itemArr) {
            BufferedReader br = null;
            Process p = null;
            try {
                String command = "getprop";
                p = Runtime.getRuntime().exec(new String[] { command, item }, null);
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = br.readLine();
                if (!TextUtils.isEmpty(line)) {
                    prop.setProperty("[" + item + "]", "[" + line + "]");
                }
            } catch (Throwable e) {
                L.e(TAG, e);
            } finally {
                // The reader is closed and the process destroyed for every key, whether the query
                // succeeded or threw.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignore) {
                    }
                }
                if (p != null) {
                    p.destroy();
                }
            }
        }

        return prop;
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    @Nullable
    public static VmDeviceInfo getDeviceInfo() {
        // Returning the cached profile means the getprop processes are launched at most once while
        // the cache holds.
        if (mVmDeviceInfo != null) {
            return mVmDeviceInfo;
        }
        Properties properties = getprop();
        if (properties != null) {
            //设备名称
            String name = getDeviceName(properties);

            //设备品牌
            String brand = Build.BRAND;

            //设备型号
            String model = Build.MODEL;

            //CPU型号
            String chip = getCpuName(properties);

            //操作系统
            String os = getVersionName();

            //操作系统版本
            String osVersion = getVersionCode(properties);

            //运行内存
            long memory = getTotalMemory();

            // Memory is kept here as raw bytes; rounding to GB buckets happens only in upload.
            mVmDeviceInfo = new VmDeviceInfo(name, brand, model, chip, os, osVersion, memory);
        }
        return mVmDeviceInfo;
    }

    @Nullable
    public static String getDeviceName() {
        VmDeviceInfo info = getDeviceInfo();
        if (info != null) {
            return info.name;
        }
        return null;
    }


    public static String getDeviceVersion() {
        VmDeviceInfo info = getDeviceInfo();
        if (info != null) {
            return info.osVersion;
        }
        return null;
    }

    public static String getDeviceOs() {
        VmDeviceInfo info = getDeviceInfo();
        if (info != null) {
            return info.os;
        }
        return null;
    }

    /**
     * Only two values are possible, and isHarmonyOs decides between them with a class lookup.
     */
    public static String getVersionName() {
        return isHarmonyOs() ? "Harmony" : "Android";
    }

    /**
     * 获取GB格式, 规则
     * 如果容量值在指定容量的大小范围内, 使用指定容量表示
     * 超过指定容量, 使用最大容量的商表示
     *
     * @return 格式后的存储容量
     */
    public static int getFormatGB(long size) {
        // Walks the ascending buckets and returns the first one that holds the size. Examples: 7.5
        // GB gives 8, exactly 4 GB gives 4, and 0 (what getTotalMemory returns on failure) gives
        // 2. Above 2048 GB no bucket matches and the size is truncated to whole GB, so 3000.7 GB
        // gives 3000.
        for (Long f : FORMAT_GB) {
            if (size <= f) {
                return (int) (f / GB);
            }
        }
        return (int) (size / GB);
    }

    //[ro.huawei.build.display.id]:比如 [HarmonyOS 4.2.0.160 (12D3C92R1P3CUSTOM)]
    //如果是非鸿蒙 走正常的Os.RELEASE拿取OS版本
    //鸿蒙的版本是:4.2.0.160
    public static String getVersionCode(@NonNull Properties prop) {
        //获取OS版本
        String versionCode = Build.VERSION.RELEASE;
        // 华为os版本
        if (isHarmonyOs()) {
            //首先取 [ro.huawei.build.display.id]
            String huaweiBuildId = getWithProperties(prop, "[ro.huawei.build.display.id]");
            L.d(TAG, "getVersionCode: isHarmonyOs [ro.huawei.build.display.id]: " + huaweiBuildId);
            //如果没有再去找 [ro.build.display.id]
            if (TextUtils.isEmpty(huaweiBuildId)) {
                huaweiBuildId = getWithProperties(prop, "[ro.build.display.id]");
                L.d(TAG, "getVersionCode: isHarmonyOs [ro.build.display.id]: " + huaweiBuildId);
            }
            if (!TextUtils.isEmpty(huaweiBuildId)) {
                huaweiBuildId = extractHarmonyOsVersion(huaweiBuildId);
                L.d(TAG, "getVersionCode: isHarmonyOs extractHarmonyOsVersion: " + huaweiBuildId);
            }
            if (!TextUtils.isEmpty(huaweiBuildId)) {
                versionCode = huaweiBuildId;
            }
        }
        L.d(TAG, "getVersionCode: " + versionCode);
        return versionCode;
    }


    public static boolean isHarmonyOs() {
        try {
            // Whether this class can be loaded is the only test. The lookup runs again on every
            // call because the result is not cached.
            Class.forName("ohos.utils.system.SystemCapability");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    //用一个正则从
    //HarmonyOS 4.2.0.160 (12D3C92R1P3CUSTOM) 里面提取出 4.2.0.160
    @Nullable
    public static String extractHarmonyOsVersion(String input) {
        // 准备正则表达式
        Pattern pattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
        // 匹配输入字符串
        Matcher matcher = pattern.matcher(input);

        // 查找并返回匹配结果
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null; // 如果没有找到匹配项则返回 null
        }
    }


    /**
     * 获取总内存
     *
     * @return 返回 long 类型的内存信息
     */
    public static long getTotalMemory() {
        long size = 0;
        try {
            // Reads only the first line of /proc/meminfo, which is MemTotal on Linux, and takes
            // its second whitespace-separated field as kilobytes. For example, "MemTotal: 7812345
            // kB" gives 7812345 * 1024 bytes. Any exception, such as a missing field or a
            // non-numeric value, is printed and leaves the result at 0.
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 1024);
            String meminfo = br.readLine();
            String[] meminfos = meminfo.split("\\s+");
            if (meminfos[1] != null) {
                size = Long.parseLong(meminfos[1]) * 1024;
            }
            br.close();
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.d(TAG, "getTotalMemory: " + size);

        return size;
    }

    /**
     * 获取数据分区的总容量
     * @return 总容量(字节)
     */
    public static long getExternalStorageSize() {
        // Measures the partition behind Environment.getDataDirectory(). For example, 4096-byte
        // blocks × 31,250,000 blocks = 128,000,000,000 bytes.
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();

        return blockSize * blockCount;
    }

    /**
     * 上传设备信息并保存服务器返回的等级
     */
    public static void checkUpload() {
        // Unlike the callback overloads, this uploads without checking the current level and only
        // stores the returned level.
        checkUpload(CATEGORY_HOME);
    }

    public static void checkUpload(int category) {
        L.d(TAG, "checkUpload() category:" + category);
        VmDeviceInfo info = getDeviceInfo();
        if (info != null) {
            // Nothing is sent when no profile could be built.
            upload(info, category, DeviceInfoUtil::setVmDeviceServerLevel);
        }
    }

    /**
     * 检查本地等级
     * 指定回调
     * @param callback 回调
     */
    public static void checkUpload(@NonNull LevelCallback callback) {
        checkUpload(CATEGORY_HOME, callback);
    }

    public static void checkUpload(int category, @NonNull LevelCallback callback) {
        L.d(TAG, "checkUpload() category:" + category + ", callback:" + callback);
        // A request is made only when no level is known yet. A known level, including a negative
        // one or the debug override, is delivered to the callback at once.
        int level = getVmDeviceLevel();
        if (level == LEVEL_UNKNOWN) {
            VmDeviceInfo info = getDeviceInfo();
            if (info != null) {
                // On success the level is persisted before the callback sees it, so
                // getVmDeviceLevel called inside the callback already returns it when no local
                // level is set. On request failure or a null response, the callback is never
                // called.
                upload(info, category, l -> {
                    setVmDeviceServerLevel(l);
                    callback.onLevelChanged(l);
                });
            } else {
                // Without a profile no request is made, and the callback gets LEVEL_UNKNOWN at
                // once.
                callback.onLevelChanged(level);
            }
        } else {
            callback.onLevelChanged(level);
        }
    }

    public static void upload(@NonNull VmDeviceInfo info,
                              int category,
                              @NonNull DeviceInfoUtil.LevelCallback callback) {
        L.d(TAG, "upload: ");
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("device_name", info.name);
            deviceInfo.put("device_brand", info.brand);
            deviceInfo.put("device_model", info.model);
            deviceInfo.put("device_chip", info.chip);
            deviceInfo.put("device_os", info.os);
            deviceInfo.put("device_os_version", info.osVersion);
            // Memory is sent as a bucket string; for example, 7.5 GB of bytes becomes "8GB".
            int mem = getFormatGB(info.memory);
            deviceInfo.put("device_memory", mem + "GB");
            deviceInfo.put("category", category == CATEGORY_ABROAD ? "abroad" : "home");

            L.d(TAG, "upload: deviceInfo=" + deviceInfo);
            JSONObject body = new JSONObject();
            body.put("action_name", "record_valid_device");
            body.put("data", deviceInfo);

            HttpApiBase<Object, RecordValidDeviceResponse> request = new RecordValidDevice();
            request.setBody(body);
            request.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<RecordValidDeviceResponse>() {
                @Override
                public void onSuccess(RecordValidDeviceResponse response, String rawJsonData) {
                    L.d(TAG, "upload: onSuccess response=" + response);
                    if (response != null) {
                        // This is the only place upload invokes its callback, with the level taken
                        // from the server response.
                        callback.onLevelChanged(response.getDevice_level());
                    }

                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    L.d(TAG, "upload: onFailure");
                }
            });
            request.post();
        } catch (JSONException e) {
            // If building the body throws JSONException, the error is printed, no request is sent
            // and the callback is not called.
            e.printStackTrace();
        }

    }

    /**
     * 设备名称, 优先取市场名称, 没有则取型号
     *
     * @return 设备名称
     */
    @NonNull
    public static String getDeviceName(@NonNull Properties prop) {

        // Prefers any property whose key names a market name. Build.MODEL is the fallback, so the
        // result is never null.
        String name = getMarketName(prop);
        if (name != null && name.length() > 0) {
            return name;
        }
        return Build.MODEL;
    }

    /**
     * 市场名称
     * @param prop 属性
     * @return 市场名称
     */
    @Nullable
    public static String getMarketName(@NonNull Properties prop) {
        // Scans every stored key that contains both "market" and "name" and returns the first
        // non-empty unbracketed value. Properties enumerates keys in hash order, so when several
        // such keys have values, the one returned does not follow getprop's key list.
        Enumeration<?> propertiesNames = prop.propertyNames();
        while(propertiesNames.hasMoreElements()){
            Object key = propertiesNames.nextElement();
            if (key instanceof String) {
                String keyStr = (String) key;
                if (keyStr.contains("market") && keyStr.contains("name")) {
                    Object val = prop.get(key);
                    if (val instanceof String) {
                        String valStr = (String) val;
                        if (valStr.length() > 0) {
                            valStr = getPatternValue(valStr);
                            if (valStr != null && valStr.length() > 0) {
                                return valStr;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 返回方括号中提取出的值
     * @param prop 属性值
     *             <br/>
     *             <br/>
     *             例如 [vivo X80]
     * @return 名称
     *
     */
    @Nullable
    public static String getPatternValue(String prop) {
        // The non-greedy group takes only the text inside the first bracket pair. "[a] [b]" gives
        // "a", "[]" gives an empty string, and text without brackets gives null. The loop returns
        // on its first match.
        Pattern p = Pattern.compile("\\[(.*?)\\]");
        Matcher m = p.matcher(prop);
        while(m.find()){
            return m.group(1);
        }
        return null;
    }

    @NonNull
    public static String getCpuName(@NonNull Properties prop) {
        // The Hardware line from /proc/cpuinfo is used first; properties are consulted only when
        // it is absent or empty.
        String cpuName = getCpuInfo();
        if (cpuName == null || cpuName.length() == 0) {
            if (isHarmonyOs()) {
                // When isHarmonyOs is true, ro.hardware is tried first but is replaced by
                // ro.soc.model if it contains no digit. Other systems try ro.soc.model first and
                // fall back to ro.hardware only if it is empty. On this path the result may be an
                // empty string but is not null, because getWithProperties returns "".
                cpuName = getWithProperties(prop, "[ro.hardware]");
                if (!hasNumber(cpuName)) {
                    cpuName = getWithProperties(prop, "[ro.soc.model]");
                }
            } else {
                cpuName = getWithProperties(prop, "[ro.soc.model]");
                if (cpuName.length() == 0){
                    cpuName = getWithProperties(prop, "[ro.hardware]");
                }
            }
        }
        return cpuName;
    }

    public static boolean hasNumber(@NonNull String prop) {
        // True when at least one digit 0-9 is present; an empty string gives false.
        if (prop.length() > 0) {
            Pattern pattern = Pattern.compile("[0-9]");
            Matcher matcher = pattern.matcher(prop);
            return matcher.find();
        }
        return false;
    }

    @NonNull
    public static String getWithProperties(@NonNull Properties propertyItem, String keyItem) {
        // Returns "" rather than null when the key is missing, the value is not a String, or the
        // brackets hold nothing. This lets callers call length() directly.
        String result = "";
        Object val = propertyItem.get(keyItem);
        if (val instanceof String) {
            String valStr = (String) val;
            if (valStr.length() > 0) {
                valStr = getPatternValue(valStr);
                if (valStr != null && valStr.length() > 0) {
                    result = valStr;
                }
            }
        }
        return result;
    }

    /**
     * 获取CPU型号
     *
     * @return CPU型号
     */
    public static String getCpuInfo() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // Returns the text after the first colon-plus-whitespace on the first line whose key
            // contains "Hardware". For example, "Hardware\t: ABC123" gives "ABC123". Lines without
            // that separator are skipped, and null comes back if no line matches or reading fails.
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text;
            while ((text = br.readLine()) != null) {
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                String[] array = text.split(":\\s+");
                if (array.length >= 2) {
                    String key = array[0];
                    String value = array[1];
                    if (key.contains("Hardware")) {
                        return value;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both closes run even after the early return inside the loop, because finally
            // executes before the value is handed back.
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Receives a device level. upload calls it only on a successful response, and checkUpload also
     * calls it directly when the level is already known or no profile exists.
     */
    public interface LevelCallback {
        void onLevelChanged(int level);
    }
}
