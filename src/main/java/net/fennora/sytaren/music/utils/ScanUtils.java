package net.fennora.sytaren.music.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.utils.L;

/**
 * Finds the audio files on the device's storage and has the media scanner index them, so the
 * local music list (read from the media store) shows them; the listener hears when it is done.
 */
public class ScanUtils {
    private static final String TAG = "ScanUtils";
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".flac", ".wav", ".m4a", ".aac", ".ogg", ".ape", ".wma"};
    private static final ScanUtils INSTANCE = new ScanUtils();

    public interface ScanListener {
        void scanFinish();
    }

    private ScanListener listener;
    private boolean scanning;

    @NonNull
    public static ScanUtils get() {
        return INSTANCE;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a scan; while one runs, a new one starts only when force is set.
     */
    public void init(@NonNull Context context, boolean force) {
        synchronized (this) {
            if (scanning && !force) {
                return;
            }
            scanning = true;
        }
        List<String> paths = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), paths, 0);
        L.d(TAG, "audio files found: " + paths.size());
        if (paths.isEmpty()) {
            finish();
            return;
        }
        AtomicInteger left = new AtomicInteger(paths.size());
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, (path, uri) -> {
            if (left.decrementAndGet() == 0) {
                finish();
            }
        });
    }

    private void finish() {
        synchronized (this) {
            scanning = false;
        }
        ScanListener l = listener;
        if (l != null) {
            l.scanFinish();
        }
    }

    private static void collect(File dir, List<String> out, int depth) {
        File[] files = dir == null || depth > 8 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    collect(f, out, depth + 1);
                }
            } else {
                String name = f.getName().toLowerCase(Locale.ROOT);
                for (String ext : AUDIO_EXTENSIONS) {
                    if (name.endsWith(ext)) {
                        out.add(f.getAbsolutePath());
                        break;
                    }
                }
            }
        }
    }
}
