/*
 * Opens VmDB.db through one lazily created SQLite helper and defines a single table that stores,
 * per package name, a DPI ratio and a resolution ratio as short strings.
 */
package net.fennora.sytaren.mirror.vm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;

public class VmDBHelper extends SQLiteOpenHelper {

private static final Integer DATABASE_VERSION = 1;

public static final String TABLE_DYNAMIC_DPI_RESOLUTION = "dynamic_dpi_resolution";
public static String COLUMN_PKG_NAME = "pkg_name";

//分辨率显示 and dpi 显示

//1. DPI的倍率
public static String COLUMN_DPI_RATIO = "dpi_ratio";

//2. 分辨率比例
//   4：3 or 全屏
public static String COLUMN_RESOLUTION_RATIO = "resolution_ratio";

private static class DBHelperHolder {

    /**
     * Holder idiom: the instance is built with the application context on the first getInstance
     * call, and class initialisation makes that creation thread-safe.
     */
    private static final VmDBHelper INSTANCE = new VmDBHelper(MainApplication.getInstance());

    static VmDBHelper get() {
        return DBHelperHolder.INSTANCE;
    }
}

private VmDBHelper(@Nullable Context context) {
    super(context, "VmDB.db", null, DATABASE_VERSION);
}

@NonNull
public static VmDBHelper getInstance() {
    return DBHelperHolder.get();
}

@Override
public void onCreate(SQLiteDatabase db) {

    // The package name is the primary key, so each package has at most one row; IF NOT EXISTS
    // keeps a repeated create harmless.
    String createT = "CREATE TABLE IF NOT EXISTS " + TABLE_DYNAMIC_DPI_RESOLUTION
            + " ("
            + COLUMN_PKG_NAME + " TEXT PRIMARY KEY, "
            + COLUMN_DPI_RATIO + " varchar(8), "
            + COLUMN_RESOLUTION_RATIO + " varchar(8)"
            + ")";

    db.execSQL(createT);
}

@Override
public void onUpgrade(SQLiteDatabase db, int __, int ___) {
}
}
