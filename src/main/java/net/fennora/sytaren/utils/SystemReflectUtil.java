/*
 * Adjusts the ViewConfiguration maximum drawing cache size through reflection on API 33 and later,
 * after calling ReflectionU.unseal once when the class loads.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

import me.weishu.reflection.ReflectionU;

import net.fennora.sytaren.common.base.MainApplication;

public class SystemReflectUtil {
    private static final String TAG = "SystemReflectUtil";

    static {
        try {
            L.e(TAG, "ReflectionU.unseal() ret:" + ReflectionU.unseal(MainApplication.getInstance()));
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Writes width × height × 4 bytes, so a 1080×2400 display gives 10,368,000. It finds the
     * private field by name and stops at the first match. Any reflection failure is logged and
     * leaves the value unchanged.
     */
    public static void invokeMaximumDrawingCacheSize(@NonNull Context pageContext, @NonNull Display display) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                for (Field declaredField : ViewConfiguration.class.getDeclaredFields()) {
                    if ("mMaximumDrawingCacheSize".equals(declaredField.getName())) {
                        L.d(TAG, "declaredField " + declaredField.toGenericString());
                        declaredField.setAccessible(true);
                        // Changes only the instance that ViewConfiguration.get returns for this
                        // context.
                        declaredField.set(ViewConfiguration.get(pageContext),
                                display.getWidth() * display.getHeight() * 4);
                        break;
                    }
                }
                L.d(TAG, "reflect ViewConfiguration mMaximumDrawingCacheSize:" +
                        ViewConfiguration.get(pageContext).getScaledMaximumDrawingCacheSize());
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
    }
}
