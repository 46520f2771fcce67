package net.fennora.sytaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once for this install and kept.
 */
public class MyUuid {

    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("my_uuid", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
