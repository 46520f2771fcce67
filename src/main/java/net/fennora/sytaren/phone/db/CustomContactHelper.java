package net.fennora.sytaren.phone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import net.fennora.sytaren.phone.model.CustomContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts kept for the car (the starred ones are copied here once): one row per number.
 */
public class CustomContactHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "custom_contact.db";
    public static final String TABLE = "custom_contact";
    private static CustomContactHelper helper;

    public static synchronized CustomContactHelper getHelper(Context context) {
        if (helper == null) {
            helper = new CustomContactHelper(context.getApplicationContext());
        }
        return helper;
    }

    private CustomContactHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (number TEXT PRIMARY KEY, name TEXT, starred TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves the contact under its number. With replace false an existing row for that number is kept.
     */
    public void save(@NonNull CustomContact contact, boolean replace) {
        if (contact.getNumber() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("number", contact.getNumber());
        values.put("name", contact.getName());
        values.put("starred", contact.getmStarred());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    @NonNull
    public List<CustomContact> getAll() {
        List<CustomContact> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name", "number", "starred"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                CustomContact contact = new CustomContact();
                contact.setName(cursor.getString(0));
                contact.setNumber(cursor.getString(1));
                contact.setmStarred(cursor.getString(2));
                list.add(contact);
            }
        }
        return list;
    }
}
