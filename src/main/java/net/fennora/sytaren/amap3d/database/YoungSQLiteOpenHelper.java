/*
 * Opens the SQLite file young.db at schema version 12 through one shared helper and defines its
 * history, favorite, common_destination, foot_mark and moto_path tables. onCreate builds all five
 * tables in their latest shape on a fresh file. onUpgrade brings an older file forward by dropping
 * and recreating tables or by adding columns. The create statements use IF NOT EXISTS and the drop
 * statements use IF EXISTS, so calling them on a table that is already present or already gone
 * does not fail.
 */
package net.fennora.sytaren.amap3d.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;

public class YoungSQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String TAG = "YoungSQLiteOpenHelper";
    @Nullable
    public static SQLiteOpenHelper instance;

    public YoungSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is not passed on; null makes SQLite use its default cursor factory.
        super(context, name, null, version);
    }

    /**
     * Synchronized, so two threads calling at once cannot each build a helper for the same file.
     */
    public synchronized static @NonNull
    SQLiteOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the helper does not hold
            // on to an Activity. The version 12 given here decides which onUpgrade blocks can
            // match.
            instance = new YoungSQLiteOpenHelper(context.getApplicationContext(), "young.db", null, 12);
        }
        return instance;
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // Runs only when the database file is new. The tables already contain the columns that
        // onUpgrade adds, such as favorite.new_name and common_destination.service_id, so a fresh
        // install skips every ALTER.
        createHistoryTable(db);
        createFavoriteTable(db);
        createCommonDestinationTable(db);
        createFootMarkTable(db);
        createMotoPathTable(db);
    }

    public final void createMotoPathTable(@NonNull SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS moto_path(_id integer primary key autoincrement, path_file_name text, average_speed float, range float, use_time float, max_speed float, start_time long, end_time long)";
        L.d(TAG, "sql - " + sql);
        db.execSQL(sql);
    }

    public final void createFootMarkTable(@NonNull SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS foot_mark(_id integer primary key autoincrement, est_distance float, est_toll_cost integer, est_time float, route_type text, route_start_location text, route_end_location text, re_plan_count integer DEFAULT 0, sync_service integer DEFAULT 0, recording integer DEFAULT 0, strategy integer DEFAULT -1, uuid text, user_id text, order_id integer, complete_type text, navigation_code text, origin_name text, destination_name text, distance float, max_speed float, navigation_start_time long, navigation_end_time long)";
        L.d(TAG, "sql - " + sql);
        db.execSQL(sql);
    }

    /**
     * Dropping deletes every stored row of the table, so the upgrade steps that drop and then
     * recreate a table leave it empty.
     */
    public final void dropCommonDestinationTable(@NonNull SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS common_destination";
        L.e(TAG, "sql - " + sql);
        db.execSQL(sql);
    }

    public final void createCommonDestinationTable(@NonNull SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS common_destination(_id integer primary key autoincrement, uuid text, user_id text, time long, order_id integer, dest_name text, dest_address text, sync_service integer DEFAULT 0, service_id text, key_points text, strategy integer DEFAULT -1, latitude text, longitude text)";
        L.d(TAG, "sql - " + sql);
        db.execSQL(sql);
    }

    public final void createFavoriteTable(@NonNull SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS favorite(_id integer primary key autoincrement, id integer, uuid text, user_id text, time long, type integer, sync_service integer DEFAULT 0, ad_code text, edit_status integer, district text, poi_id text, point_latitude text, point_longitude text, new_name text, is_sticky integer DEFAULT 0, sticky_time long, name text)";
        L.d(TAG, "sql - " + sql);
        db.execSQL(sql);
    }

    public final void createHistoryTable(@NonNull SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS history(_id integer primary key autoincrement, uuid text, user_id text, time long, type integer, sync_service integer DEFAULT 0, ad_code text, district text, poi_id text, point_latitude text, point_longitude text, name text)";
        L.d(TAG, "sql - " + sql);
        db.execSQL(sql);
    }

    public final void dropFootMarkTable(@NonNull SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS foot_mark";
        L.e(TAG, "sql - " + sql);
        db.execSQL(sql);
    }

    public final void dropFavoriteTable(@NonNull SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS favorite";
        L.e(TAG, "sql - " + sql);
        db.execSQL(sql);
    }

    public final void dropHistoryTable(@NonNull SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS history";
        L.e(TAG, "sql - " + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this once with (stored version, 12). So with version 12, only the
        // newVersion == 12 block and the version 10 and 11 range blocks can match. The other
        // blocks matched only when the helper's version equalled their number.
        L.e(TAG, "onUpgrade oldVersion " + oldVersion + " newVersion " + newVersion);
        // The first three blocks need an exact old/new pair. Blocks 7 to 9 and 12 check newVersion
        // alone and run for any older version. Blocks 10 and 11 run when oldVersion is below and
        // newVersion is at or above their number; block 10 alters the favorite table, which the
        // 5 to 6 step creates, so it runs from version 6 on.
        if (oldVersion == 3 && newVersion == 4) {
            dropFootMarkTable(db);
            createFootMarkTable(db);
        }
        if (oldVersion == 4 && newVersion == 5) {
            dropHistoryTable(db);
            createHistoryTable(db);
            // Existing rows get the new column with the value -1; no table is dropped by this
            // statement.
            String addColumnSql = "ALTER TABLE foot_mark ADD COLUMN strategy integer DEFAULT -1";
            db.execSQL(addColumnSql);
        }
        if (oldVersion == 5 && newVersion == 6) {
            dropHistoryTable(db);
            dropCommonDestinationTable(db);
            dropFootMarkTable(db);
            createHistoryTable(db);
            createCommonDestinationTable(db);
            createFootMarkTable(db);
            createFavoriteTable(db);
        }
        if (newVersion == 7) {
            dropCommonDestinationTable(db);
            dropFavoriteTable(db);
            createCommonDestinationTable(db);
            createFavoriteTable(db);
        }
        if (newVersion == 8) {
            dropHistoryTable(db);
            dropCommonDestinationTable(db);
            dropFavoriteTable(db);
            dropFootMarkTable(db);
            // onCreate recreates all five tables; moto_path is not dropped first, and IF NOT
            // EXISTS leaves it as it is if present.
            onCreate(db);
        }
        if (newVersion == 9) {
            dropHistoryTable(db);
            createHistoryTable(db);
        }
        // Example: a file at version 9 opened as 12 gets the three favorite columns here, then
        // service_id in the next block, then the block for 12. A file at version 11 skips both
        // this block and the next.
        if (oldVersion >= 6 && oldVersion < 10 && newVersion >= 10) {
            // These ALTERs are not wrapped in try/catch, so a failure propagates out of onUpgrade
            // and the open fails without the new version being recorded.
            String addColumnSql1 = "ALTER  TABLE favorite ADD new_name text";
            db.execSQL(addColumnSql1);

            String addColumnSql2 = "ALTER  TABLE favorite ADD is_sticky integer DEFAULT 0";
            db.execSQL(addColumnSql2);

            String addColumnSql3 = "ALTER  TABLE favorite ADD sticky_time long";
            db.execSQL(addColumnSql3);
        }
        if (oldVersion < 11 && newVersion >= 11) {
            String addColumnSql1 = "ALTER  TABLE common_destination ADD service_id text";
            db.execSQL(addColumnSql1);
        }
        if (newVersion == 12) {
            // On the moto variant the column may already exist, for instance when the block above
            // has just added it. SQLite then rejects the duplicate column with an SQLException,
            // which is logged so the upgrade still reaches createMotoPathTable.
            try {
                if (Config.isMotoOrEasyRide()) {
                    String addColumnSql1 = "ALTER  TABLE common_destination  ADD service_id text";
                    db.execSQL(addColumnSql1);
                }
            } catch (SQLException e) {
                L.e(TAG, "e = " + e);
            }
            // Runs on every upgrade to 12; IF NOT EXISTS keeps an existing moto_path table with
            // its rows.
            createMotoPathTable(db);
        }
    }
}
