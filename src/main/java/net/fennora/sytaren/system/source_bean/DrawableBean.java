package net.fennora.sytaren.system.source_bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import net.fennora.sytaren.system.R;

/**
 * The system pages' shared pictures, read once from the resources.
 */
public class DrawableBean {
    private static DrawableBean sInstance;

    public final Drawable system_offline_downarrow;
    public final Drawable system_offline_rightarrow;

    private DrawableBean(Context context) {
        system_offline_downarrow = ContextCompat.getDrawable(context, R.drawable.system_offline_downarrow);
        system_offline_rightarrow = ContextCompat.getDrawable(context, R.drawable.system_offline_rightarrow);
    }

    public static synchronized DrawableBean getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DrawableBean(context.getApplicationContext());
        }
        return sInstance;
    }
}
