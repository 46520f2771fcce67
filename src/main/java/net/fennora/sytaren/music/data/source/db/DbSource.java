package net.fennora.sytaren.music.data.source.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.music.data.model.HistoryPlayRecord;

/**
 * DbContract over collection.db (DBHelper): a history row per track, a collection row per album.
 */
public class DbSource implements DbContract {
    private static final DbSource INSTANCE = new DbSource();

    @NonNull
    public static DbSource get() {
        return INSTANCE;
    }

    private SQLiteDatabase db() {
        return DBHelper.getInstance().getWritableDatabase();
    }

    @Override
    public synchronized boolean addOrUpdate(@NonNull HistoryPlayRecord record, int code) {
        ContentValues values = new ContentValues();
        values.put("content_type", record.getContent_type());
        values.put("album_id", record.getAlbum_id());
        values.put("track_id", record.getTrack_id());
        values.put("played_secs", record.getPlayed_secs());
        values.put("status", code);
        values.put("started_at", record.getStarted_at());
        values.put("ended_at", record.getEnded_at());
        String[] args = {String.valueOf(record.getTrack_id())};
        if (db().update(DBHelper.HISTORY, values, "track_id = ?", args) > 0) {
            return true;
        }
        return db().insert(DBHelper.HISTORY, null, values) != -1;
    }

    @Override
    public synchronized boolean addOrUpdate(String album_id, int code) {
        ContentValues values = new ContentValues();
        values.put("audio_info_id", album_id);
        values.put("status", code);
        if (db().update(DBHelper.COLLECTION, values, "audio_info_id = ?", new String[]{album_id}) > 0) {
            return true;
        }
        return db().insert(DBHelper.COLLECTION, null, values) != -1;
    }

    @Override
    public synchronized void delete(String id) {
        db().delete(DBHelper.COLLECTION, "audio_info_id = ?", new String[]{id});
    }

    @Override
    public synchronized void deleteAll() {
        db().delete(DBHelper.COLLECTION, null, null);
    }

    @Override
    public synchronized void addOrUpdateHistorys(@NonNull List<HistoryPlayRecord> histories, int contentType) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (HistoryPlayRecord record : histories) {
                addOrUpdate(record, contentType);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void batchAdd(@NonNull Map<String, Integer> map) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            addOrUpdate(entry.getKey(), entry.getValue());
        }
    }

    @NonNull
    @Override
    public synchronized List<String> getNotUploadedList() {
        List<String> ids = new ArrayList<>();
        try (Cursor c = db().query(DBHelper.COLLECTION, new String[]{"audio_info_id"}, "status = ?", new String[]{"0"}, null, null, "_id")) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    @Override
    public synchronized boolean isExist(String id) {
        try (Cursor c = db().query(DBHelper.COLLECTION, new String[]{"_id"}, "audio_info_id = ?", new String[]{id}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    @Override
    public synchronized int getPlayedSeconds(String trackId) {
        try (Cursor c = db().query(DBHelper.HISTORY, new String[]{"played_secs"}, "track_id = ?", new String[]{trackId}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @NonNull
    @Override
    public synchronized List<HistoryPlayRecord> getHistoryList() {
        List<HistoryPlayRecord> list = new ArrayList<>();
        try (Cursor c = db().query(DBHelper.HISTORY, new String[]{"content_type", "album_id", "track_id", "played_secs", "started_at", "ended_at"}, null, null, null, null, "ended_at DESC")) {
            while (c.moveToNext()) {
                HistoryPlayRecord record = new HistoryPlayRecord();
                record.setContent_type(c.getInt(0));
                record.setAlbum_id(c.getInt(1));
                record.setTrack_id(c.getInt(2));
                record.setPlayed_secs(c.getInt(3));
                record.setStarted_at(c.getLong(4));
                record.setEnded_at(c.getLong(5));
                list.add(record);
            }
        }
        return list;
    }
}
