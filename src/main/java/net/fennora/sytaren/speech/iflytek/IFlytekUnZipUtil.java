package net.fennora.sytaren.speech.iflytek;

import androidx.annotation.NonNull;

import java.io.File;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * Where the iFlytek engine keeps its activation files (zipped for a debug report).
 */
public class IFlytekUnZipUtil {
    @NonNull
    public static File getActiveDir() {
        File dir = new File(MainApplication.getInstance().getFilesDir(), "iflytek/active");
        if (!dir.exists() && !dir.mkdirs()) {
            return dir.getParentFile();
        }
        return dir;
    }
}
