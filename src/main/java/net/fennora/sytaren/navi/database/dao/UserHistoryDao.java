package net.fennora.sytaren.navi.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.navi.database.model.SearchAddress;

/**
 * Places navigated to, in young.db's history table. A place already there moves to the top
 * instead of being stored twice.
 */
public class UserHistoryDao {
    private static final UserHistoryDao instance = new UserHistoryDao();

    public static UserHistoryDao get() {
        return instance;
    }

    public synchronized void addHistory(Context context, SearchAddress address) {
        if (address == null || address.point == null) {
            return;
        }
        SQLiteDatabase db = YoungSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        String lat = String.valueOf(address.point.latitude);
        String lng = String.valueOf(address.point.longitude);
        ContentValues values = new ContentValues();
        values.put("name", address.name);
        values.put("district", address.district);
        values.put("poi_id", address.poiId);
        values.put("ad_code", address.ad_code);
        values.put("type", address.type);
        values.put("point_latitude", lat);
        values.put("point_longitude", lng);
        values.put("time", System.currentTimeMillis());
        db.beginTransaction();
        try {
            db.delete("history", "name = ? AND point_latitude = ? AND point_longitude = ?",
                    new String[]{String.valueOf(address.name), lat, lng});
            db.insert("history", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
