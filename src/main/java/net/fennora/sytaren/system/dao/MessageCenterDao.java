package net.fennora.sytaren.system.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.response.MessageCenterItem;
import net.fennora.sytaren.utils.GsonUtils;

/**
 * The message center's news per user: which are known, read, and shown as new.
 */
public class MessageCenterDao extends SQLiteOpenHelper {
    public static final String DB_NAME = "message_center.db";
    public static final String TABLE = "news";

    public interface SQLMessageNotReadListener {
        /**
         * @param notReadIds   ids of the user's news not read yet
         * @param lastReadTime the highest news id stored for the user, 0 when none
         */
        void findMessageNotRead(List<String> notReadIds, long lastReadTime);
    }

    private static MessageCenterDao sInstance;

    private MessageCenterDao(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized MessageCenterDao getInstance() {
        if (sInstance == null) {
            sInstance = new MessageCenterDao(MainApplication.getInstance());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT NOT NULL, news_id TEXT NOT NULL, is_read INTEGER DEFAULT 0,"
                + " visible INTEGER DEFAULT 1, content TEXT, PRIMARY KEY (user_id, news_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String user(@Nullable Object userId) {
        return String.valueOf(userId);
    }

    public synchronized void putAllMessage(Collection<MessageCenterItem> items, Object userId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MessageCenterItem item : items) {
                ContentValues values = new ContentValues();
                values.put("user_id", user(userId));
                values.put("news_id", String.valueOf(item.getNewsId()));
                values.put("is_read", item.getRead() == 1 ? 1 : 0);
                values.put("content", GsonUtils.toJson(item));
                if (db.update(TABLE, values, "user_id = ? AND news_id = ?", new String[]{user(userId), String.valueOf(item.getNewsId())}) == 0) {
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Records news the server reports as unread; news already stored keep their state. */
    public synchronized void putAllNotRead(List<String> newsIds, Object userId) {
        SQLiteDatabase db = getWritableDatabase();
        for (String id : newsIds) {
            ContentValues values = new ContentValues();
            values.put("user_id", user(userId));
            values.put("news_id", id);
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public synchronized void updateRead(Object newsId, Object userId) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        getWritableDatabase().update(TABLE, values, "user_id = ? AND news_id = ?", new String[]{user(userId), String.valueOf(newsId)});
    }

    /** The given news stay marked new; the user's other news are no longer. */
    public synchronized void updateVisbilisy(Collection<String> newIds, Object userId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues hidden = new ContentValues();
        hidden.put("visible", 0);
        db.update(TABLE, hidden, "user_id = ?", new String[]{user(userId)});
        ContentValues shown = new ContentValues();
        shown.put("visible", 1);
        for (String id : newIds) {
            db.update(TABLE, shown, "user_id = ? AND news_id = ?", new String[]{user(userId), id});
        }
    }

    public synchronized void delete(@Nullable String[] newsIds, Object userId) {
        if (newsIds == null) {
            return;
        }
        for (String id : newsIds) {
            getWritableDatabase().delete(TABLE, "user_id = ? AND news_id = ?", new String[]{user(userId), id});
        }
    }

    public synchronized void getLastRead(Object userId, SQLMessageNotReadListener listener) {
        List<String> notRead = new ArrayList<>();
        long last = 0;
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"news_id", "is_read"},
                "user_id = ?", new String[]{user(userId)}, null, null, null)) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                if (cursor.getInt(1) == 0) {
                    notRead.add(id);
                }
                try {
                    last = Math.max(last, Long.parseLong(id));
                } catch (NumberFormatException ignored) {
                    // ids that are not numbers do not count for the last one
                }
            }
        }
        listener.findMessageNotRead(notRead, last);
    }
}
