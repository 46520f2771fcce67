/*
 * Keeps one shared notification state for the app and a binding to PXCKeepAliveService. init binds
 * the service only once the connect-device permission callback runs. The ServiceConnection then
 * stores the returned binder as stub and sets serviceBind, and the connection and projection
 * callbacks forward events to that stub only while it is present. A synchronized set of NotifyType
 * values collects the active reasons. The add, remove and create calls rebuild one notification
 * text from their string resources, notifyNotification posts it under a fixed id, and its content
 * intent reopens the last remaining activity or the activity that handles the home action.
 */
package net.fennora.sytaren.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk.IPxcConnectServiceInterface;
import net.fennora.sytaren.sdk_communication.PXCKeepAliveService;

public class SystemNotifyManager {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    @SuppressLint("StaticFieldLeak")
    public static SystemNotifyManager sInstance;

    public boolean serviceBind = false;
    /**
     * Set only when the binder is a local Stub, which happens when the service runs in this
     * process; a proxy from another process leaves it null, so every forwarding call is skipped.
     */
    public IPxcConnectServiceInterface.Stub stub;
    /**
     * Serves as both the active reason set and the lock for every read and write of it; adding a
     * type that is already present has no effect.
     */
    @NonNull
    public final Set<NotifyType> mNotificationTypes = new HashSet<>();

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            L.d(TAG, "onServiceConnected()");
            serviceBind = true;
            // The instanceof check avoids a ClassCastException if the binder is not a local Stub;
            // stub then keeps its previous value.
            if (service instanceof IPxcConnectServiceInterface.Stub) {
                stub = (IPxcConnectServiceInterface.Stub) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing stub first stops later forwarding calls from using a dead binder.
            stub = null;
            serviceBind = false;
            L.d(TAG, "onServiceDisconnected()");
        }
    };

    private static final String TAG = "SystemNotifyManager";

    /**
     * Builds the instance once under the class lock; later calls return the same object.
     */
    public static synchronized SystemNotifyManager getInstance() {
        if (sInstance == null) {
            synchronized (SystemNotifyManager.class) {
                if (sInstance == null) {
                    sInstance = new SystemNotifyManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Binding waits until runOnConnectDevicePermissionGrant runs the callback; BIND_AUTO_CREATE
     * starts the service if it is not running. Exceptions from the bridge are only logged.
     */
    public void init() {
        L.d(TAG, "init() " + "isForeground = " + ActivityStackManager.getInstance().isAppStarted());
        Context context = MainApplication.getInstance();
        try {
            BuildConfigBridge.getImpl().runOnConnectDevicePermissionGrant(() -> {
                Intent intent = new Intent(context, PXCKeepAliveService.class);
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            });
        } catch (Exception e) {
            L.d(TAG, "init() error = " + e);
        }
    }

    /**
     * If not yet bound, starts a bind first. bindService reports back asynchronously, so a bind
     * started here has usually not set stub yet, and the following null check then skips
     * onPXCConnect.
     */
    public void onEcConnected() {
        L.d(TAG, "onEcConnected()");
        try {
            if (!serviceBind) {
                init();
            }
            if (stub != null) {
                stub.onPXCConnect();
            }
        } catch (Exception e) {
            L.d(TAG, "onEcConnected() stub is null");
        }
    }

    /**
     * Checks only stub, not serviceBind; remote exceptions are logged and swallowed.
     */
    public void onEcDisconnected() {
        L.d(TAG, "onEcDisconnected()");
        try {
            if (stub != null) {
                stub.onPXCDisconnect();
            }
        } catch (Exception e) {
            L.d(TAG, "onEcDisconnected() stub is null");
        }
    }

    public void onProjectionConnected() {
        try {
            L.d(TAG, "onProjectionConnected()");
            // Both flags must hold, so the event is dropped while unbound.
            if (serviceBind && stub != null) {
                stub.onProjectionConnected();
            }
        } catch (Exception e) {
            L.d(TAG, "onProjectionConnected() e = " + e);
        }
    }

    public void onProjectionDisconnected() {
        try {
            L.d(TAG, "onProjectionDisconnected()");
            if (serviceBind && stub != null) {
                stub.onProjectionDisconnected();
            }
        } catch (Exception e) {
            L.d(TAG, "onProjectionDisconnected() e = " + e);
        }
    }

    /**
     * Passes the text straight to the bound service; it is a no-op while stub is null.
     */
    public void setNotificationContent(String content) {
        try {
            if (stub != null) {
                stub.onNotificationContent(content);
            }
        } catch (Exception e) {
            L.d(TAG, "e = " + e);
        }
    }

    /**
     * Joins the string resource of each active type with a full-width comma, in HashSet iteration
     * order, so the order is not fixed. For types A and B the loop builds "A，B，", and the trailing
     * separator is then removed to give "A，B".
     */
    @NonNull
    public final String getNotificationContent() {
        StringBuilder builder = new StringBuilder();
        synchronized (mNotificationTypes) {
            for (NotifyType notifyType : mNotificationTypes) {
                builder.append(MainApplication.getInstance().getString(notifyType.stringRes()));
                builder.append("，");
            }
        }
        if (builder.length() > 0) {
            // The separator is one char long, so deleting the last char drops it; an empty set
            // skips this and returns "".
            builder.delete(builder.length() - 1, builder.length());
            return builder.toString();
        }
        return "";
    }

    /**
     * Adds the given types, if any, and rebuilds the text. With no arguments it only rebuilds, and
     * it returns null once no type is left.
     */
    @Nullable
    public NotificationCompat.Builder createNotification(NotifyType... type) {
        if (type != null && type.length > 0) {
            synchronized (mNotificationTypes) {
                mNotificationTypes.addAll(Arrays.asList(type));
            }
        }
        synchronized (mNotificationTypes) {
            L.d(TAG, "createNotification() mNotificationTypes: " + mNotificationTypes);
        }
        String content = getNotificationContent();
        return content.length() > 0 ? createNotification(content) : null;
    }

    /**
     * Synchronizes on the manager, which is a lock separate from the set lock used inside.
     */
    public synchronized NotificationCompat.Builder addNotification(NotifyType... types) {
        L.d(TAG, "addNotification() type: " + Arrays.toString(types));
        return createNotification(types);
    }

    /**
     * Removes each given type, then rebuilds from what remains, returning null if nothing is left.
     */
    public NotificationCompat.Builder removeNotification(NotifyType... type) {
        L.d(TAG, "removeNotification() type: " + Arrays.toString(type));
        if (type != null && type.length > 0) {
            synchronized (mNotificationTypes) {
                for (NotifyType notifyType : type) {
                    mNotificationTypes.remove(notifyType);
                }
            }
        }
        return createNotification();
    }

    /**
     * Empties the set and always returns null; it does not cancel a notification that was already
     * posted.
     */
    public NotificationCompat.Builder clearNotification() {
        L.d(TAG, "clearNotification() ");
        synchronized (mNotificationTypes) {
            mNotificationTypes.clear();
        }
        return null;
    }

    /**
     * Every post uses this same id, so a new notification replaces the one shown before.
     */
    public static int getNotificationId() {
        return 555;
    }

    public void notifyNotification(Notification notification) {
        NotificationManager notificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(getNotificationId(), notification);
        }
    }

    /**
     * onServiceDisconnected is not called for an explicit unbind, so serviceBind is reset here by
     * hand.
     */
    public void destroy() {
        if (serviceBind) {
            try {
                MainApplication.getInstance().unbindService(connection);
                serviceBind = false;
                L.d(TAG, "destroy() unbindService");
            } catch (Exception e) {
                L.d(TAG, "destroy() unbindService error");
            }
        }
    }

    public final NotificationCompat.Builder createNotification(String content) {
        return NotificationCreator.createFennoraNotification(content)
                .setContentIntent(getNotificationPendingIntent());
    }

    public NotificationCompat.Builder createLocationNotification(String content) {
        return NotificationCreator.createLocationNotification(content)
                .setContentIntent(getNotificationPendingIntent());
    }

    /**
     * Points the intent at the component from getComponentName; NEW_TASK is needed because the
     * intent starts from outside an activity.
     */
    public static PendingIntent getNotificationPendingIntent() {
        Intent intent = new Intent();
        intent.setComponent(getComponentName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntentUtil.getActivity(MainApplication.getInstance(), 0, intent);
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static ComponentName getComponentName() {
        // Prefers the activity that ActivityStackManager reports as last remaining, so tapping
        // returns to it.
        Activity topActivity = ActivityStackManager.getInstance().getLastRemainActivity();
        L.d(TAG, "getComponentName() topActivity:" + topActivity);
        if (topActivity == null) {
            // 没有存活的页面时，解析首页 action 对应的组件
            Context context = MainApplication.getInstance();
            // Resolution is limited to this package; it yields null when no activity here handles
            // the action.
            Intent intent = new Intent("net.fennora.sytaren.action.home");
            intent.setPackage(context.getPackageName());
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            L.d(TAG, "componentName" + componentName);
            return componentName;
        }
        return topActivity.getComponentName();
    }

    /**
     * True on API 34 and above.
     */
    public static boolean isAndroid14() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true;
        } else {
            return false;
        }
    }
}
