/*
 * Plugs into Glide as a BitmapTransformation. transform re-encodes the incoming bitmap and returns
 * a newly decoded one. updateDiskCacheKey feeds only a fixed ID into the cache key, so every
 * instance adds the same bytes whatever its targetByteSize.
 */
package net.fennora.sytaren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 逐步降低 JPEG 质量（每次减 10，最低到 10），直到压缩后的字节数不超过目标值，再解码为新图
 */
public class CompressBitmapTransformation extends BitmapTransformation {

    public CompressBitmapTransformation(int targetByteSize) {
        this.targetByteSize = targetByteSize;
    }

    private static final String ID = "com.bumptech.glide.load.resource.bitmap.CompressBitmapTransformation";
    public final byte[] cacheIdBytes = ID.getBytes(Key.CHARSET);

    public int targetByteSize;

    /**
     * outWidth and outHeight are not used, and pixel dimensions stay the same. For example, with a
     * target of 50000 and 120000 bytes at quality 100, it tries 90, 80 and so on, stopping at the
     * first size of 50000 or less. Any exception returns null.
     */
    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = null;
        ByteArrayInputStream isBm = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            toTransform.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int quality = 100;
            int bSize = baos.toByteArray().length;

            while (bSize > targetByteSize) {
                quality -= 10;
                // When even quality 10 is too large, the step to 0 breaks out and the quality-10
                // bytes are kept.
                if (quality > 0) {
                    baos.reset();
                    toTransform.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    bSize = baos.toByteArray().length;
                } else {
                    break;
                }
            }
            // Decodes whatever bytes were written last.
            isBm = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm);
        } catch (Exception e) {
            L.e("CompressBitmapTransformation", e.getMessage());
        } finally {
            if (isBm != null) {
                try {
                    isBm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cacheIdBytes);
    }
}
