package net.fennora.sytaren.stats;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Where the app keeps its own files.
 */
public class FennoraProp {

    /** The car unit's update notice (JSON with its "version_name") the OTA check leaves. */
    @NonNull
    public static String getEcUpdateFile(@NonNull Context context) {
        return new File(context.getFilesDir(), "ec_update.json").getAbsolutePath();
    }
}
