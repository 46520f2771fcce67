package net.fennora.sytaren.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;

/**
 * Icons of the apps installed on the phone, as bitmaps, kept in a memory cache by package name.
 * Icons for the car are drawn at CAR_ICON_PX; a package that is not installed gives the fallback.
 */
public class AppIconCacheContainer {

    public static final int CAR_ICON_PX = 96;
    private static final AppIconCacheContainer INSTANCE = new AppIconCacheContainer();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppIconCacheContainer getInstance() {
        return INSTANCE;
    }

    /** The icon now, read on the calling thread. */
    @Nullable
    public Bitmap getLocalAppIconWithBitmap(Context context, String packageName, boolean forCar, @Nullable Bitmap fallback) {
        String key = packageName + (forCar ? "#car" : "");
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            bitmap = toBitmap(icon, forCar ? CAR_ICON_PX : 0);
            cache.put(key, bitmap);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            return fallback;
        }
    }

    /**
     * The icon later, on the main thread. An app that is not on the phone (a twin-space app) gives
     * the icon file at iconPath, if any; the listener hears nothing when there is none.
     */
    public void getLocalAppIconWithBitmap(Context context, String packageName, @NonNull AppIconLoadListener listener,
                                          boolean forCar, @Nullable String iconPath) {
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            Bitmap fallback = iconPath == null || iconPath.isEmpty() ? null : BitmapFactory.decodeFile(iconPath);
            Bitmap bitmap = getLocalAppIconWithBitmap(context, packageName, forCar, fallback);
            if (bitmap != null) {
                mainHandler.post(() -> listener.onAppIconLoad(bitmap));
            }
        });
    }

    private static Bitmap toBitmap(Drawable drawable, int sizePx) {
        if (sizePx <= 0 && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = sizePx > 0 ? sizePx : Math.max(1, drawable.getIntrinsicWidth());
        int h = sizePx > 0 ? sizePx : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
