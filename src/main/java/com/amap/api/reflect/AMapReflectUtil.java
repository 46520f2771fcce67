package com.amap.api.reflect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CrossOverlayOptions;
import com.autonavi.base.ae.gmap.gloverlay.AVectorCrossAttr;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.fennora.sytaren.utils.L;

/**
 * Reaches into the AMap SDK's obfuscated resources class (package prefix + class name, set per SDK
 * build by the licence utils): its static Resources and Context. Until that class is set, every
 * call finds nothing and leaves the SDK as it is.
 */
public class AMapReflectUtil {
    private static final String TAG = "AMapReflectUtil";
    private static String packagePrefix = "";
    private static Class<?> resourcesUtilClass;
    private static int modelCrossRes;

    public static void setPackagePrefix(String prefix) {
        packagePrefix = prefix;
    }

    /** Loads the SDK's resources class at once: an SDK build without it throws here. */
    public static void setResourcesUtilClassName(String className) throws ClassNotFoundException {
        resourcesUtilClass = Class.forName(packagePrefix + className);
    }

    public static void setModelCrossRes(int resId) {
        modelCrossRes = resId;
    }

    private static Field staticField(Class<?> type) {
        if (resourcesUtilClass == null) {
            return null;
        }
        for (Field f : resourcesUtilClass.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && type.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    /** The Resources the SDK loaded for the phone screen, or null. */
    public static Resources getGdPhoneResources() {
        Field f = staticField(Resources.class);
        try {
            return f == null ? null : (Resources) f.get(null);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static void setSdkContext(Context context, String reason) {
        Field f = staticField(Context.class);
        L.d(TAG, "setSdkContext " + context + " by " + reason + ", field = " + f);
        if (f != null) {
            try {
                f.set(null, context);
            } catch (IllegalAccessException e) {
                L.e(TAG, "setSdkContext " + e);
            }
        }
    }

    /** The SDK inflates its views for the car display from now on. */
    public static void change2PresentationContext(Context context, String reason) {
        setSdkContext(context, reason);
    }

    public static void change2AppContext(Context context, String reason) {
        setSdkContext(context.getApplicationContext(), reason);
    }

    /** Drops the SDK's cached Resources so that they are loaded again for the next context. */
    public static void releaseResources(String reason) {
        Field f = staticField(Resources.class);
        L.d(TAG, "releaseResources by " + reason + ", field = " + f);
        if (f != null) {
            try {
                f.set(null, null);
            } catch (IllegalAccessException e) {
                L.e(TAG, "releaseResources " + e);
            }
        }
    }

    public static int getMapShadowColor(boolean isMapNight) {
        return isMapNight ? Color.parseColor("#1B2430") : Color.parseColor("#EEF1F4");
    }

    /** Options for the 3D model cross drawn in rect, or null when the SDK's cross image is missing. */
    public static CrossOverlayOptions getModelCrossOverlayOptions(Context context, AMap aMap, Rect rect) {
        Resources res = getGdPhoneResources();
        if (res == null || modelCrossRes == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(res, modelCrossRes);
        if (bitmap == null) {
            return null;
        }
        AVectorCrossAttr attr = new AVectorCrossAttr();
        attr.stAreaRect = rect;
        attr.stAreaColor = Color.argb(217, 95, 95, 95);
        attr.fArrowBorderWidth = 22;
        attr.stArrowBorderColor = Color.argb(0, 0, 50, 20);
        attr.fArrowLineWidth = 18;
        attr.stArrowLineColor = Color.argb(255, 255, 253, 65);
        attr.dayMode = false;
        return new CrossOverlayOptions().setAttribute(attr).setRes(bitmap);
    }
}
