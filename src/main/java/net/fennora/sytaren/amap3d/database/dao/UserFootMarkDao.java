package net.fennora.sytaren.amap3d.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.amap3d.database.model.FootMarkModel;
import net.fennora.sytaren.amap3d.database.model.FootMarkResult;
import net.fennora.sytaren.common.httpapi.response.FootMarkResponse;

/**
 * The foot marks in young.db's foot_mark table: the server's history stored on the phone, newest
 * first, and which ones still need uploading (sync_service 0).
 */
public class UserFootMarkDao {
    private static final UserFootMarkDao instance = new UserFootMarkDao();

    public static UserFootMarkDao get() {
        return instance;
    }

    /** Stores the server's entries, replacing any with the same navigation code; they count as synced. */
    public synchronized void addFromService(Context context, List<FootMarkResponse.NaviHistory> histories) {
        if (histories == null) {
            return;
        }
        SQLiteDatabase db = YoungSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (FootMarkResponse.NaviHistory h : histories) {
                db.delete("foot_mark", "navigation_code = ?", new String[]{String.valueOf(h.getNavi_code())});
                ContentValues v = new ContentValues();
                v.put("navigation_code", h.getNavi_code());
                v.put("origin_name", h.getStart_name());
                v.put("destination_name", h.getEnd_name());
                v.put("navigation_start_time", h.getStart_time());
                v.put("navigation_end_time", h.getEnd_time());
                v.put("distance", h.getMileage());
                v.put("sync_service", 1);
                db.insert("foot_mark", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The server asks again for the listed codes: they are marked unsynced, the rest synced. */
    public synchronized void disposeFootMarkResponse(Context context, List<String> reupload) {
        SQLiteDatabase db = YoungSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        ContentValues synced = new ContentValues();
        synced.put("sync_service", 1);
        db.update("foot_mark", synced, null, null);
        if (reupload != null) {
            ContentValues again = new ContentValues();
            again.put("sync_service", 0);
            for (String code : reupload) {
                db.update("foot_mark", again, "navigation_code = ?", new String[]{code});
            }
        }
    }

    public synchronized int queryNativeCount(Context context) {
        try (Cursor c = YoungSQLiteOpenHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM foot_mark", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public synchronized FootMarkResult queryAllFromFootMark(Context context) {
        List<FootMarkModel> list = new ArrayList<>();
        float total = 0;
        try (Cursor c = YoungSQLiteOpenHelper.getInstance(context).getReadableDatabase().query("foot_mark",
                new String[]{"_id", "navigation_code", "origin_name", "destination_name", "distance", "max_speed",
                        "navigation_start_time", "navigation_end_time"},
                null, null, null, null, "navigation_start_time DESC")) {
            while (c.moveToNext()) {
                FootMarkModel m = new FootMarkModel();
                m._id = c.getInt(0);
                m.navigation_code = c.getString(1);
                m.origin_name = c.getString(2);
                m.destination_name = c.getString(3);
                m.distance = c.getFloat(4);
                m.max_speed = c.getFloat(5);
                m.navigation_start_time = c.getLong(6);
                m.navigation_end_time = c.getLong(7);
                total += m.distance;
                list.add(m);
            }
        }
        return new FootMarkResult(list, total);
    }
}
