package net.fennora.sytaren.common.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.fennora.sytaren.common.database.model.NativeSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings table (settings.db): one row per key with a number and a text. Switches are
 * stored as 1 or 0; a key never stored reads as its default.
 */
public class SettingsDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "settings.db";
    private static final String TABLE = "settings";
    private static final String KEY_SPEECH_WEAK = "key_speech_weak";
    private static final String KEY_SPEECH_WAKEUP = "key_speech_wakeup";
    private static final String KEY_CURRENT_TRAFFIC = "current_traffic";
    private static final String KEY_MVW_KEYWORDS = "key_mvw_keywords";
    private static SettingsDao sInstance;

    private SettingsDao(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized SettingsDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsDao(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (setting_key TEXT PRIMARY KEY, setting_value INTEGER NOT NULL DEFAULT 0, setting_text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Map<String, NativeSetting> queryAllSettings(Context context) {
        Map<String, NativeSetting> settings = new HashMap<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"setting_key", "setting_value", "setting_text"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                settings.put(cursor.getString(0), new NativeSetting(cursor.getString(0), cursor.getInt(1), cursor.getString(2)));
            }
        }
        return settings;
    }

    /** Stores a switch as 1/0, a number as it is, anything else as text. */
    public void update(Context context, String key, Object value) {
        ContentValues values = new ContentValues();
        values.put("setting_key", key);
        if (value instanceof Boolean) {
            values.put("setting_value", (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            values.put("setting_value", ((Number) value).intValue());
        } else {
            values.put("setting_text", value == null ? null : value.toString());
        }
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private boolean queryBoolean(String key, boolean defValue) {
        NativeSetting setting = queryAllSettings(null).get(key);
        return setting == null ? defValue : setting.getBooleanValue();
    }

    /** Whether speech may wake on the phone's own microphone. */
    public boolean querySpeechByLocal(Context context) {
        return queryBoolean(KEY_SPEECH_WEAK, true);
    }

    /** Whether the user keeps the wake word on. */
    public boolean querySpeechWakeUp(Context context) {
        return queryBoolean(KEY_SPEECH_WAKEUP, true);
    }

    public boolean queryCurrentTraffic(Context context) {
        return queryBoolean(KEY_CURRENT_TRAFFIC, true);
    }

    public String getMvwKeywords(String defValue) {
        NativeSetting setting = queryAllSettings(null).get(KEY_MVW_KEYWORDS);
        return setting == null || setting.getSetting_text() == null ? defValue : setting.getSetting_text();
    }

    /** A switch by its key; off when never stored. */
    public boolean querySettings(Context context, String key) {
        return queryBoolean(key, false);
    }

    /** Whether the tips shown while projecting inside the car are on (on when never stored). */
    public boolean queryInnerProjectTipsEnable(Context context) {
        return queryBoolean("key_inner_project_tips1", true);
    }
}
