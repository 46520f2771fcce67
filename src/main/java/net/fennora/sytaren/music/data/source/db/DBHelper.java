/*
 * Creates and owns the SQLite database file that holds two tables, collection and history, through
 * one shared helper bound to the application context. onCreate builds both tables. Any version
 * change drops both tables and rebuilds them empty, so stored rows do not survive an upgrade.
 */
package net.fennora.sytaren.music.data.source.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "collection.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing database file go through onUpgrade.
     */
    public static final int DATABASE_VERSION_NEW = 1;
    public static final String COLLECTION = "collection";
    public static final String HISTORY = "history";
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION_NEW);
    }

    @NonNull
    public static DBHelper getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public static class SingletonInstance {
        /**
         * Built on the first getInstance call using MainApplication.getInstance() as context, so
         * the application object must already exist by then.
         */
        public static final DBHelper INSTANCE = new DBHelper(MainApplication.getInstance());
    }


    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade reuse this method after its drops without failing on tables
        // that remain.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + COLLECTION
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "status INTEGER, "
                + "audio_info_id text)";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS "
                + HISTORY
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "content_type INTEGER, "
                + "album_id INTEGER, "
                + "track_id INTEGER, "
                + "played_secs INTEGER, " // 播放秒数
                + "status INTEGER, "
                + "started_at long, " // 开始播放时间
                + "ended_at long)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists " + COLLECTION;
        db.execSQL(sql);
        sql = "drop table if exists " + HISTORY;
        db.execSQL(sql);
        onCreate(db);
    }
}
