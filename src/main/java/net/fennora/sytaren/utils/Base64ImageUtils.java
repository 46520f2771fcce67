package net.fennora.sytaren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

/**
 * Images as Base64 text, the way the car takes and gives them.
 */
public class Base64ImageUtils {
    private static final String TAG = "Base64ImageUtils";

    /**
     * Scales the bitmap to reqWidth x reqHeight (when both are set), compresses it in the format
     * of Bitmap.CompressFormat's ordinal given (0 JPEG, 1 PNG, 2 WEBP), lowering the quality until
     * it fits in maxSize bytes (0: no limit), and returns it as Base64 without line breaks.
     */
    @Nullable
    public static String convertBitmapToBase64(@Nullable Bitmap bitmap, int format, int maxSize, int reqWidth, int reqHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap scaled = bitmap;
        if (reqWidth > 0 && reqHeight > 0 && (bitmap.getWidth() != reqWidth || bitmap.getHeight() != reqHeight)) {
            scaled = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        Bitmap.CompressFormat[] formats = Bitmap.CompressFormat.values();
        Bitmap.CompressFormat compressFormat = format >= 0 && format < formats.length ? formats[format] : Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(compressFormat, quality, out);
        while (maxSize > 0 && out.size() > maxSize && quality > 10) {
            quality -= 10;
            out.reset();
            scaled.compress(compressFormat, quality, out);
        }
        L.d(TAG, "convertBitmapToBase64 size=" + out.size() + " quality=" + quality);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The image the Base64 text holds; null when it is not an image. */
    @Nullable
    public static Bitmap base64ToBitmap(@Nullable String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            L.e(TAG, e);
            return null;
        }
    }
}
