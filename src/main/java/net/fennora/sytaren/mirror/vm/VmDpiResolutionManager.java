/*
 * Changes an app's resolution ratio and DPI ratio in VM mode: each new value goes to VMBridge and
 * into the VmDBHelper table, and the row is then read back to report it. Each modify call first
 * tries an update keyed by package name, and inserts a full row with a default for the other
 * column when nothing matched. queryResolutionAndDpi delivers results through the single ICallback
 * set with setCallback and records the type in resolutionType. queryResolutionAndDpiIsSave returns
 * the stored type directly. The instance is a holder singleton whose constructor registers a
 * bridge callback that only logs.
 */
package net.fennora.sytaren.mirror.vm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.trinea.android.common.util.FileUtils;

import java.io.File;
import java.math.BigDecimal;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;

/**
 * VM模式下，分辨率的显示动态改变.
 */
public class VmDpiResolutionManager {

protected static final String TAG = "VmDpiResolutionManager";

/**
 * Receives the stored or default settings after each queryResolutionAndDpi; with no row it gets
 * full screen and a ratio of 1.
 */
public interface ICallback {

    /**
     * @param packageName    应用的包名.
     * @param resolutionType 分辨率.
     * @param dpiType        投屏的DPI倍率.
     */
    void onQueryResolutionDpiEnd(String packageName, ResolutionType resolutionType, BigDecimal dpiType);
}

/**
 * Registered with the bridge in the constructor; both results are only logged and change no state
 * here.
 */
private VMBridge.ResolutionCallback resolutionCallback = new VMBridge.ResolutionCallback() {
    @Override
    public void onGetResolution(@NonNull String packageName, final String ratio, final String dpi) {
        L.d(TAG, "onGetResolution: "
                + "packageName=" + packageName
                + " ,resolutionType=" + ratio
                + " ,dpiRatio=" + dpi);
    }

    @Override
    public void onSetResolution(@NonNull String packageName, final String ratio, final String dpi) {
        L.d(TAG, "onSetResolution: "
                + "packageName=" + packageName
                + " ,resolutionType=" + ratio
                + " ,dpiRatio=" + dpi);
    }
};

/**
 * FULL_SCREEN and DEFAULT share the ratio "0:0", so a stored ratio cannot tell them apart; reading
 * an existing row maps every value other than "4:3" to FULL_SCREEN.
 */
public enum ResolutionType {

    RESOLUTION_TYPE_FULL_SCREEN("0:0", "全屏"),         //全屏比例
    RESOLUTION_TYPE_4X3("4:3", "4:3"),                  //4：3 比例
    RESOLUTION_TYPE_DEFAULT("0:0", "全屏");             //默认比例是 全屏
    ;

    private final String ratio;
    private final String describe;

    ResolutionType(String ratio, String describe) {
        this.ratio = ratio;
        this.describe = describe;
    }

    /**
     * Static form of getRatio used when writing to the bridge and the table; a null type throws
     * NullPointerException.
     */
    public static String ratioOf(ResolutionType type) {
        return type.ratio;
    }

    public String getDescribe() {
        return describe;
    }

    public String getRatio() {
        return ratio;
    }

    @NonNull
    @Override
    public String toString() {
        return "ResolutionType" +
                "(" +
                ratio +
                " ," + describe +
                ')';
    }
}


public static class VmDpiResolutionManagerHolder {

    private static final VmDpiResolutionManager INSTANCE = new VmDpiResolutionManager();

    public static VmDpiResolutionManager get() {
        return VmDpiResolutionManagerHolder.INSTANCE;
    }
}//~ VmDpiResolutionManagerHolder


/**
 * Runs once, when the singleton is first built, which is when the logging callback is handed to
 * the bridge.
 */
private VmDpiResolutionManager() {
    VMBridge.getImpl().setResolutionCallback(resolutionCallback);
}


public static VmDpiResolutionManager getInstance() {
    return VmDpiResolutionManagerHolder.get();
}

/**
 * 当前APP的分辨率类型
 *
 * @see #modifyResolution(String, ResolutionType)
 */
private ResolutionType resolutionType;

/**
 * Null until queryResolutionAndDpi finds a row while a callback is set, or until
 * setmResolutionType is called; the no-row path does not set it.
 */
public ResolutionType getmResolutionType() {
    return resolutionType;
}

/**
 * 修改应用的分辨率，{@link ResolutionType} ...
 *
 * @param packageName    包名
 * @param resolutionType 修改后的分辨率是多少
 */
public void modifyResolution(String packageName, ResolutionType resolutionType) {
    L.d(TAG, "modifyResolution: packageName=" + packageName + " ,resolutionType=" + resolutionType);
    // Only the ratio carries a value and the DPI argument is passed empty; modifyDpi does the
    // reverse.
    VMBridge.getImpl().setResolution(packageName, ResolutionType.ratioOf(resolutionType), "");

    ContentValues values = new ContentValues();
    values.put(VmDBHelper.COLUMN_RESOLUTION_RATIO, ResolutionType.ratioOf(resolutionType));
    SQLiteDatabase sqLiteDatabase = VmDBHelper.getInstance().getWritableDatabase();
    // Update first; a return of 0 means no row exists for this package yet.
    int update = sqLiteDatabase.update(VmDBHelper.TABLE_DYNAMIC_DPI_RESOLUTION, values, VmDBHelper.COLUMN_PKG_NAME + " = ? ", new String[]{packageName});
    if (update == 0) {
        // The same values object gets the key and a DPI of "1" added, so the inserted row holds
        // the new ratio, e.g. (pkg, "1", "4:3").
        values.put(VmDBHelper.COLUMN_PKG_NAME, packageName);
        values.put(VmDBHelper.COLUMN_DPI_RATIO, "1");

        long rawInfo = VmDBHelper.getInstance().getWritableDatabase().insert(VmDBHelper.TABLE_DYNAMIC_DPI_RESOLUTION, null, values);
        L.d(TAG, "modifyResolution: insert finished: rowId=" + rawInfo);

    } else {
        L.d(TAG, "modifyResolution: update finished: rowsAffected=" + update);
    }


    // Reads the row back so the callback, if set, receives the stored state rather than the
    // requested one.
    queryResolutionAndDpi(packageName);
}


/**
 * 修改应用的投屏的分辨率的倍率是多少
 *
 * @param packageName 包名.
 * @param dpiRatio    投屏分辨率的倍率
 */
public void modifyDpi(String packageName, BigDecimal dpiRatio) {
    L.d(TAG, "modifyDpi: packageName=" + packageName + " ,dpiRatio=" + dpiRatio);
    // BigDecimal.toString keeps the scale, so 1.50 is stored as "1.50", not "1.5"; SQLite does not
    // enforce the varchar(8) length.
    String dpiRatioStr = dpiRatio.toString();
    VMBridge.getImpl().setResolution(packageName, "", dpiRatioStr);

    ContentValues values = new ContentValues();
    values.put(VmDBHelper.COLUMN_DPI_RATIO, dpiRatioStr);
    SQLiteDatabase sqLiteDatabase = VmDBHelper.getInstance().getWritableDatabase();
    int update = sqLiteDatabase.update(VmDBHelper.TABLE_DYNAMIC_DPI_RESOLUTION, values, VmDBHelper.COLUMN_PKG_NAME + " = ? ", new String[]{packageName});

    // 当前包名没有此列，则执行插入操作.
    if (update == 0) {
        values.put(VmDBHelper.COLUMN_PKG_NAME, packageName);
        // A new row gets the full-screen ratio "0:0" alongside the requested DPI, e.g. (pkg,
        // "1.5", "0:0").
        values.put(VmDBHelper.COLUMN_RESOLUTION_RATIO, ResolutionType.ratioOf(ResolutionType.RESOLUTION_TYPE_FULL_SCREEN));

        long rawInfo = VmDBHelper.getInstance().getWritableDatabase().insert(VmDBHelper.TABLE_DYNAMIC_DPI_RESOLUTION, null, values);
        L.d(TAG, "modifyDpi: insert finished: rowId=" + rawInfo);

    } else {
        L.d(TAG, "modifyDpi: update finished: rowsAffected=" + update);
    }

    queryResolutionAndDpi(packageName);
}


/**
 * Copies the database file into the directory outPutFile under its own file name, replacing any
 * earlier copy, then opens the copy read-only and logs every row; nothing is copied when the
 * source file is missing.
 */
public void copyVMDB(@NonNull File outPutFile) {
    // Opening through the helper creates the database and its table if they do not exist yet, so a
    // path is available to copy from.
    SQLiteDatabase database = VmDBHelper.getInstance().getReadableDatabase();
    String path = database.getPath();
    Context app = MainApplication.getInstance();
    File src = app.getDatabasePath(path);
    File dest = new File(outPutFile, src.getName());

    L.d(TAG, "copyVMDB: "
            + "src=" + src.getAbsolutePath()
            + " ,dest=" + dest);
    if (src.exists()) {
        // 删除旧的文件
        FileUtils.deleteFile(dest.getAbsolutePath());
        // 生成新文件
        FileUtils.copyFile(src.getAbsolutePath(), dest.getAbsolutePath());

        if (dest.exists()) {
            // 查询下当前数据库更加详细的信息，以及各包名对应的分辨率和DPI.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dest.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            if (db != null) {
                Cursor c = null;
                try {
                    c = db.query(VmDBHelper.TABLE_DYNAMIC_DPI_RESOLUTION, null, null, null, null, null, null);
                    L.d(TAG, "testCopiedDb: cursor.getCount()=" + (c != null ? c.getCount() : null));

                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        int packageIndex = c.getColumnIndex(VmDBHelper.COLUMN_PKG_NAME);
                        int dpiIndex = c.getColumnIndex(VmDBHelper.COLUMN_DPI_RATIO);
                        int resolutionIndex = c.getColumnIndex(VmDBHelper.COLUMN_RESOLUTION_RATIO);
                        String pkgName, dpiRatio, resolutionRatio;
                        int pos;
                        // Each row is logged with its cursor position, package, DPI string and
                        // ratio string; an empty table logs only the count.
                        do {
                            pos = c.getPosition();
                            pkgName = c.getString(packageIndex);
                            dpiRatio = c.getString(dpiIndex);
                            resolutionRatio = c.getString(resolutionIndex);
                            L.d(TAG, String.format("testCopiedDb: [%s] %s %s %s", pos, pkgName, dpiRatio, resolutionRatio));
                        } while (c.moveToNext());
                    }

                } catch (Exception e) {
                    L.e(TAG, "testCopiedDb: " + e);
                } finally {
                    // Cursor and copied database are closed even when the query or a read throws;
                    // such exceptions are logged, not rethrown.
                    if (c != null) {
                        c.close();
                    }
                    db.close();
                }
            }
        }
    }
}

/**
 * Only one listener is kept; a new call replaces the previous one, and null turns delivery off.
 */
public void setCallback(ICallback callback) {
    this.callback = callback;
    L.d(TAG, "setCallback: " + callback);
}

public void setmResolutionType(ResolutionType resolutionType) {
    this.resolutionType = resolutionType;
}

private ICallback callback;


/**
 * Looks up the single row for the package and reports it through the callback; on any exception it
 * only logs and no callback fires.
 */
public void queryResolutionAndDpi(String packageName) {
    L.d(TAG, "queryResolutionAndDpi: " + packageName);
    Cursor c = null;
    try {
        SQLiteDatabase sqLiteDatabase = VmDBHelper.getInstance().getWritableDatabase();
        c = sqLiteDatabase.query(VmDBHelper.TABLE_DYNAMIC_DPI_RESOLUTION, new String[]{VmDBHelper.COLUMN_DPI_RATIO, VmDBHelper.COLUMN_RESOLUTION_RATIO}, VmDBHelper.COLUMN_PKG_NAME + " = ? ", new String[]{packageName}, null, null, null);
        L.d(TAG, "queryResolutionAndDpi: cursor.getCount()=" + (c != null ? c.getCount() : null));
        // No row: the callback gets full screen and a DPI ratio of 1, the same defaults the modify
        // methods write when inserting.
        if (c == null || c.getCount() <= 0) {
            // 当前APP无记录, 设置默认的分辨率和倍率
            if (callback != null) {
                callback.onQueryResolutionDpiEnd(packageName, ResolutionType.RESOLUTION_TYPE_FULL_SCREEN, new BigDecimal("1"));
            }
            return;
        }

        c.moveToFirst();
        String dpiRatioStr = c.getString(0);
        String resolutionType = c.getString(1);
        // A null or non-numeric DPI string throws here, and the catch below skips the callback.
        BigDecimal dpiRatio = new BigDecimal(dpiRatioStr);
        ResolutionType resResolutionType = ResolutionType.RESOLUTION_TYPE_FULL_SCREEN;
        // Only "4:3" selects the 4:3 type; any other ratio, including null, falls back to full
        // screen.
        if (TextUtils.equals(resolutionType, ResolutionType.ratioOf(ResolutionType.RESOLUTION_TYPE_4X3))) {
            resResolutionType = ResolutionType.RESOLUTION_TYPE_4X3;
        }

        if (callback != null) {
            // The type is remembered only when a callback is set.
            setmResolutionType(resResolutionType);
            callback.onQueryResolutionDpiEnd(packageName, resResolutionType, dpiRatio);
        }

    } catch (Exception e) {
        L.e(TAG, "queryResolutionAndDpi: " + e);

    } finally {
        if (c != null) {
            c.close();
        }
    }
}

public ResolutionType queryResolutionAndDpiIsSave(String packageName) {
    L.d(TAG, "queryResolutionAndDpiIsSave: " + packageName);
    Cursor c = null;
    // DEFAULT is returned when no row exists or reading throws; it is a different constant from
    // FULL_SCREEN despite the same ratio, so a saved full-screen row and a missing row give
    // different results.
    ResolutionType resResolutionType = ResolutionType.RESOLUTION_TYPE_DEFAULT;
    try {
        SQLiteDatabase sqLiteDatabase = VmDBHelper.getInstance().getWritableDatabase();
        c = sqLiteDatabase.query(VmDBHelper.TABLE_DYNAMIC_DPI_RESOLUTION, new String[]{VmDBHelper.COLUMN_DPI_RATIO, VmDBHelper.COLUMN_RESOLUTION_RATIO}, VmDBHelper.COLUMN_PKG_NAME + " = ? ", new String[]{packageName}, null, null, null);
        L.d(TAG, "queryResolutionAndDpi: cursor.getCount()=" + (c != null ? c.getCount() : null));
        if (c == null || c.getCount() <= 0) {
            // 当前APP无记录, 返回默认的分辨率
            return resResolutionType;
        }

        c.moveToFirst();
        String dpiRatioStr = c.getString(0);
        String resolutionType = c.getString(1);
        // A DPI string that fails to parse throws before the ratio is checked, so such a row also
        // returns DEFAULT.
        BigDecimal dpiRatio = new BigDecimal(dpiRatioStr);
        if (TextUtils.equals(resolutionType, ResolutionType.ratioOf(ResolutionType.RESOLUTION_TYPE_4X3))) {
            resResolutionType = ResolutionType.RESOLUTION_TYPE_4X3;
        } else {
            resResolutionType = ResolutionType.RESOLUTION_TYPE_FULL_SCREEN;
        }

    } catch (Exception e) {
        L.e(TAG, "queryResolutionAndDpi: " + e);

    } finally {
        if (c != null) {
            c.close();
        }
    }

    return resResolutionType;
}

/**
 * true 支持
 * false 不支持.
 */
public boolean supportModifyResolutionDpiFun() {
    float realVmRomVersion = VMBridge.getImpl().getInstalledRomVersionCode();
    boolean isOk = false;
    // Strict comparison: a version code of exactly 10385 gives false.
    if (realVmRomVersion > 10385) {
        isOk = true;
    } else {
        isOk = false;
    }

    L.d(TAG, "supportModifyResolutionDpiFun: " + isOk + " ,realVmRomVersion=" + realVmRomVersion);
    return isOk;
}
}//~VmDpiResolutionManager
