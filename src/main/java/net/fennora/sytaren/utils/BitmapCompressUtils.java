package net.fennora.sytaren.utils;

import android.graphics.Bitmap;

import net.fennora.sytaren.common.base.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes pictures smaller before they go to the car.
 */
public class BitmapCompressUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** The bitmap as a JPEG file named name.jpg in the app's cache. */
    public static File convertJpg(Bitmap bitmap, String name) {
        File file = new File(MainApplication.getInstance().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            L.e("BitmapCompressUtils", e);
            file.delete();
            return null;
        }
        return file;
    }
}
