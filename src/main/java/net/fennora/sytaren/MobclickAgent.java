/*
 * Static entry points for analytics-style event, page, lifecycle and sign-in reporting, all
 * forwarded to one shared MobclickAgent held in mInstance. Each static method checks mInstance for
 * null and goes no further when it is null, so calls made before an instance is stored, or after
 * destroy, are dropped without error. The onAction overloads log their arguments first. Each
 * onActionOnline variant does all of its work only when DebugManager reports the ONLINE
 * environment. The NewMotion overloads take style.value as the action name and hand off to the
 * String overloads.
 */
package net.fennora.sytaren;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.debug.EnvironmentType;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.utils.L;

/**
 * Subclasses supply the reporting back end by implementing the abstract Impl and Imp hooks; the
 * static methods below only route calls to them.
 */
public abstract class MobclickAgent {

    /**
     * Shared back end for every static call; null means reporting is off, and destroy sets it back
     * to null after calling onDestroy.
     */
    protected static MobclickAgent mInstance;

    public abstract void onActionImpl(@NonNull String action, @Nullable String val);

    public abstract void onActionImpl(@NonNull String action, @Nullable String key, @Nullable String val);

    /**
     * Receives the event count; the map overloads of onAction that take no explicit value pass 1
     * here.
     */
    public abstract void onActionImpl(@NonNull String action, @Nullable Map<String, String> map, int value);

    public abstract void onResumeImp(@NonNull Activity activity);

    public abstract void onPauseImp(@NonNull Activity activity);

    public abstract void onPageStartImp(@NonNull String pageName);

    public abstract void onPageEndImp(@NonNull String pageName);

    public abstract void onProfileSignOffImp();

    public abstract void onProfileSignInImp(@NonNull String provider, @NonNull String userId);

    public abstract void onKillProcessImpl(@NonNull Context context);

    public abstract void onDestroy();

    /**
     * The key comes from style.parameterName, so onAction(style, "x") reports action style.value
     * with key parameterName and value "x".
     */
    public static void onAction(@NonNull NewMotion style, @Nullable String val) {
        onAction(style.value, style.parameterName, val);
    }

    /**
     * Unlike the two-argument form, the caller's key replaces style.parameterName.
     */
    public static void onAction(@NonNull NewMotion style, @Nullable String key, @Nullable String val) {
        onAction(style.value, key, val);
    }

    /**
     * The environment is read on every call, so a change of environment at run time takes effect
     * on the next event.
     */
    public static void onActionOnline(@NonNull NewMotion style, @Nullable String key, @Nullable String val) {
        if (DebugManager.get().getEnvironmentType() == EnvironmentType.ONLINE) {
            onAction(style.value, key, val);
        }
    }

    public static void onAction(@NonNull NewMotion style, @Nullable Map<String, String> map) {
        onAction(style.value, map);
    }

    public static void onActionOnline(@NonNull NewMotion style, @Nullable Map<String, String> map) {
        if (DebugManager.get().getEnvironmentType() == EnvironmentType.ONLINE) {
            onAction(style.value, map);
        }
    }

    /**
     * Logging runs before the null check, so events are still written to the log when no back end
     * is set.
     */
    public static void onAction(@NonNull String action, @Nullable String val) {
        L.d("MobclickAgent", String.format("onAction() action:%s, val:%s", action, val));
        if (null != mInstance) {
            mInstance.onActionImpl(action, val);
        }
    }

    /**
     * Repeats the body of onAction instead of delegating to it, so nothing is logged outside the
     * ONLINE environment.
     */
    public static void onActionOnline(@NonNull String action, @Nullable String val) {
        if (DebugManager.get().getEnvironmentType() == EnvironmentType.ONLINE) {
            L.d("MobclickAgent", String.format("onAction() action:%s, val:%s", action, val));
            if (null != mInstance) {
                mInstance.onActionImpl(action, val);
            }
        }
    }

    public static void onAction(@NonNull String action, @Nullable String key, @Nullable String val) {
        L.d("MobclickAgent", String.format("onAction() action:%s, key:%s, val:%s", action, key, val));
        if (null != mInstance) {
            mInstance.onActionImpl(action, key, val);
        }
    }

    public static void onActionOnline(@NonNull String action, @Nullable String key, @Nullable String val) {
        if (DebugManager.get().getEnvironmentType() == EnvironmentType.ONLINE) {
            L.d("MobclickAgent", String.format("onAction() action:%s, key:%s, val:%s", action, key, val));
            if (null != mInstance) {
                mInstance.onActionImpl(action, key, val);
            }
        }
    }

    /**
     * Reports a single occurrence: the count passed to onActionImpl is fixed at 1.
     */
    public static void onAction(@NonNull String action, @Nullable Map<String, String> map) {
        L.d("MobclickAgent", String.format("onAction() action:%s, map:%s", action, map));
        if (null != mInstance) {
            mInstance.onActionImpl(action, map, 1);
        }
    }

    public static void onActionOnline(@NonNull String action, @Nullable Map<String, String> map) {
        if (DebugManager.get().getEnvironmentType() == EnvironmentType.ONLINE) {
            L.d("MobclickAgent", String.format("onAction() action:%s, map:%s", action, map));
            if (null != mInstance) {
                mInstance.onActionImpl(action, map, 1);
            }
        }
    }

    /**
     * For value 3 and map {a=b}, the log line reads map:{a=b}, value:3 and the back end receives
     * count 3.
     */
    public static void onAction(@NonNull String action, @Nullable Map<String, String> map, int value) {
        L.d("MobclickAgent", String.format("onAction() action:%s, map:%s, value:%s", action, map, value));
        if (null != mInstance) {
            mInstance.onActionImpl(action, map, value);
        }
    }

    public static void onActionOnline(@NonNull String action, @Nullable Map<String, String> map, int value) {
        if (DebugManager.get().getEnvironmentType() == EnvironmentType.ONLINE) {
            L.d("MobclickAgent", String.format("onAction() action:%s, map:%s, value:%s", action, map, value));
            if (null != mInstance) {
                mInstance.onActionImpl(action, map, value);
            }
        }
    }

    /**
     * Activity, page and profile hooks are forwarded without logging, unlike the onAction family.
     */
    public static void onResume(@NonNull Activity activity) {
        if (null != mInstance) {
            mInstance.onResumeImp(activity);
        }
    }

    public static void onPause(@NonNull Activity activity) {
        if (null != mInstance) {
            mInstance.onPauseImp(activity);
        }
    }

    public static void onPageStart(@NonNull String pageName) {
        if (null != mInstance) {
            mInstance.onPageStartImp(pageName);
        }
    }

    public static void onPageEnd(@NonNull String pageName) {
        if (null != mInstance) {
            mInstance.onPageEndImp(pageName);
        }
    }

    public static void onProfileSignIn(String provider, @NonNull String userId) {
        if (null != mInstance) {
            mInstance.onProfileSignInImp(provider, userId);
        }
    }

    public static void onProfileSignOff() {
        if (null != mInstance) {
            mInstance.onProfileSignOffImp();
        }
    }

    /**
     * Forwards the Context to the back end; unlike destroy, it leaves mInstance in place.
     */
    public static void onKillProcess(@NonNull Context context) {
        if (null != mInstance) {
            mInstance.onKillProcessImpl(context);
        }
    }

    /**
     * onDestroy is called on the old instance first and the field is cleared after, so every later
     * static call is a no-op until a new instance is stored.
     */
    public static void destroy() {
        if (null != mInstance) {
            mInstance.onDestroy();
            mInstance = null;
        }
    }
}
