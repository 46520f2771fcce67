package net.fennora.sytaren.navi.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.navi.database.model.Destination;

/**
 * The home and company addresses in young.db's common_destination table, one row per type.
 */
public class UserDestinationsDao {
    public static final int TYPE_HOME = 0;
    public static final int TYPE_COMPANY = 1;
    private static final UserDestinationsDao instance = new UserDestinationsDao();

    public static UserDestinationsDao get() {
        return instance;
    }

    /** Stores the address of a type, replacing the one stored before. */
    public synchronized void saveItem(Context context, int type, String name, String address, double latitude, double longitude) {
        SQLiteDatabase db = YoungSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("order_id", type);
        values.put("dest_name", name);
        values.put("dest_address", address);
        values.put("latitude", String.valueOf(latitude));
        values.put("longitude", String.valueOf(longitude));
        values.put("time", System.currentTimeMillis());
        db.beginTransaction();
        try {
            db.delete("common_destination", "order_id = ?", new String[]{String.valueOf(type)});
            db.insert("common_destination", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Nullable
    public synchronized Destination queryItem(Context context, int type) {
        SQLiteDatabase db = YoungSQLiteOpenHelper.getInstance(context).getReadableDatabase();
        try (Cursor c = db.query("common_destination", new String[]{"_id", "dest_name", "dest_address", "latitude", "longitude", "time"},
                "order_id = ?", new String[]{String.valueOf(type)}, null, null, "time DESC", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            Destination d = new Destination();
            d._id = c.getInt(0);
            d.orderId = type;
            d.name = c.getString(1);
            d.address = c.getString(2);
            d.latitude = Double.parseDouble(c.getString(3));
            d.longitude = Double.parseDouble(c.getString(4));
            d.time = c.getLong(5);
            return d;
        }
    }
}
