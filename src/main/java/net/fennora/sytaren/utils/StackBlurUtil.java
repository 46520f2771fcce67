/*
 * Produces blurred bitmaps by shrinking an image and running RenderScript's ScriptIntrinsicBlur on
 * the small copy. Blurred portrait and landscape background images are cached in static fields.
 * loadBitmap fills that cache on a worker thread, and getBitmap triggers the load and returns
 * whatever is cached at that moment. release recycles both images and clears the fields, so the
 * next getBitmap loads them again.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.ec.R;

public class StackBlurUtil {

    @Nullable
    public static Bitmap landBlurBitmap;

    @Nullable
    public static Bitmap portBlurBitmap;

    /**
     * 按比例缩放后用 RenderScript 做高斯模糊
     */
    public static Bitmap blurScaled(Context mContext, Bitmap sentBitmap, float radius, float scale) {
        // Scaling first makes the blur cheaper and wider in effect: at scale 0.125 a 1920x1080
        // image becomes 240x135 before blurring. Width and height are truncated, so a scale that
        // leaves either at 0 makes createScaledBitmap throw, and ScriptIntrinsicBlur accepts only
        // radii above 0 and up to 25.
        int width = (int) (sentBitmap.getWidth() * scale);
        int height = (int) (sentBitmap.getHeight() * scale);
        L.d("StackBlurUtil", "rsBlur: radius=" + radius + " ," +
                "scale=" + scale + " ,scaleWidth=" + width + " ," +
                "scaleHeight=" + height);
        sentBitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);
        L.i("StackBlurUtil", "rsBlur: size:" + sentBitmap.getWidth() + "," + sentBitmap.getHeight());
        RenderScript rs = RenderScript.create(mContext);
        final Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());

        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);//半径设置
        script.forEach(output);

        // The result is written back into the scaled bitmap, which is returned; the caller's
        // original bitmap is not recycled here.
        output.copyTo(sentBitmap);

        rs.destroy();
        return sentBitmap;
    }

    @Nullable
    public static Bitmap getBitmap(boolean landscape) {
        // The load is asynchronous, so the first call usually returns null, and later calls get
        // the cached image once the worker has finished.
        if (portBlurBitmap == null || landBlurBitmap == null) {
            loadBitmap();
        }
        return landscape ? landBlurBitmap : portBlurBitmap;
    }

    public static void loadBitmap() {
        if (portBlurBitmap == null || landBlurBitmap == null) {
            CBThreadPoolExecutor.runOnSubThread(() -> {
                long s = System.currentTimeMillis();
                Resources resources = MainApplication.getInstance().getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme_ivi_home_img_verticalbg);
                // Portrait is assigned before landscape, so getBitmap(false) can become non-null
                // while getBitmap(true) is still null.
                portBlurBitmap = StackBlurUtil.blurScaled(MainApplication.getInstance(), bitmap, 20, 0.125f);
                L.d("StackBlurUtil", "loadBitmap: port bitmap cost: " + (System.currentTimeMillis() - s));

                s = System.currentTimeMillis();
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme_ivi_home_img_horizontalbg);
                landBlurBitmap = StackBlurUtil.blurScaled(MainApplication.getInstance(), bitmap, 20, 0.125f);
                L.d("StackBlurUtil", "loadBitmap: land bitmap cost: " + (System.currentTimeMillis() - s));


            });
        }
    }

    /**
     * Recycled bitmaps cannot be drawn afterwards, so callers must drop any references they got
     * from getBitmap before calling this.
     */
    public static void release() {
        if (landBlurBitmap != null) {
            landBlurBitmap.recycle();
            landBlurBitmap = null;
        }
        if (portBlurBitmap != null) {
            portBlurBitmap.recycle();
            portBlurBitmap = null;
        }
    }


    /**
     * renderScript图片高斯处理，会回收传入的 bmp
     */
    public static Bitmap rsBlur(Context context, int radius, float scaleSize, Bitmap bmp) {
        // Unlike blurScaled, this recycles the caller's bitmap, but only when scaling produced a
        // new object. With scaleSize 1, createScaledBitmap may hand back the same instance, which
        // is then blurred in place and returned.
        long start = System.currentTimeMillis();
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scaleSize), (int) (bmp.getHeight() * scaleSize), false);
        if (bitmap != bmp) {
            bmp.recycle();
        }

        RenderScript rs = RenderScript.create(context);
        final Allocation input = Allocation.createFromBitmap(rs, bitmap);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);
        output.copyTo(bitmap);
        rs.destroy();
        L.d("StackBlurUtil", "rsBlur() cost:" + (System.currentTimeMillis() - start));
        return bitmap;
    }
}
