/*
 * Maps a channel string to a DPI value read from the asset file ec_dpi.json. getDpiFromChannel
 * fills the shared static dpiMap through geFileFromAssets on first use, then answers each lookup
 * from the map, with -1 meaning no value.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fennora.sytaren.common.base.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDpiUtils {

    /**
     * Filled lazily from the asset file. Entries whose value is 0 are left out, so a key present
     * with 0 behaves like a missing key.
     */
    public final static Map<String,Integer> dpiMap = new HashMap<>();

    public static int getDpiFromChannel(String channel) {
        // The load runs whenever the map is empty, not just once: if the file yields no non-zero
        // entries, every call reads and parses it again. On malformed JSON the parse fails before
        // any put, so the map stays empty.
        if (dpiMap.isEmpty()) {
            String json = geFileFromAssets(MainApplication.getInstance(), "ec_dpi.json");
            if (TextUtils.isEmpty(json)) {
                return -1;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
                        String key = iterator.next();
                        // optInt gives 0 for a value that is missing or not a number, and those
                        // are skipped; for example {"a": 160, "b": "x"} stores only a→160.
                        int dpi = jsonObject.optInt(key);
                        if (dpi != 0) {
                            dpiMap.put(key, dpi);
                        }
                    }
                    L.d("CarDpiUtils", "getDpiFromChannel: dpiMap=" + dpiMap.size());
                } catch (JSONException e) {
                    L.e("CarDpiUtils", e);
                }
            }
        }
        Integer dpi = dpiMap.get(channel);
        if (dpi == null) {
            return -1;
        } else {
            return dpi;
        }
    }

    @Nullable
    public static String geFileFromAssets(@Nullable Context context, @NonNull String fileName){
        // Null comes back for a null context, an empty name or a read failure. Lines are joined
        // without newline characters, which does not matter for JSON.
        if (context == null || "".equals(fileName)) return null;

        StringBuilder s = new StringBuilder("");
        try {
            InputStreamReader in = new InputStreamReader(
                    context.getResources().getAssets().open(fileName)
            );

            try {
                BufferedReader br = new BufferedReader(in);
                String line;
                while ((line = br.readLine()) != null) {
                    s.append(line);
                }
            } finally {
                in.close();
            }

            return s.toString();

        } catch (IOException e) {
            L.e("CarDpiUtils", e);
        }

        return null;
    }

}
