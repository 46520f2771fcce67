/*
 * Runs an Android service that keeps the process in the foreground while connections or projection
 * are active, using notification id 555 for startForeground and for every later notify. Bound
 * clients drive it through mBinder. Connect and projection-start events add a type to
 * SystemNotifyManager and post the result. Disconnect and projection-stop events remove types, and
 * when no builder comes back they leave the foreground state. isForeground tracks whether
 * startForeground has been called and is readable by clients. onCreate and onStartCommand both
 * enter the foreground without checking it, and onDestroy cancels id 555.
 */
package net.fennora.sytaren.sdk_communication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk.IPxcConnectServiceInterface;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NotificationCreator;
import net.fennora.sytaren.utils.NotifyType;
import net.fennora.sytaren.utils.PendingIntentUtil;
import net.fennora.sytaren.utils.SystemNotifyManager;

public class PXCKeepAliveService extends Service {
    private final static String TAG = "PXCKeepAliveService";
    /**
     * Atomic because binder calls may arrive on threads other than the main thread that runs the
     * lifecycle callbacks.
     */
    public final AtomicBoolean isForeground = new AtomicBoolean(false);
    /**
     * Every method posts under id 555, so each one replaces whichever notification was shown,
     * including the foreground one.
     */
    public final IPxcConnectServiceInterface.Stub mBinder = new IPxcConnectServiceInterface.Stub() {
        @Override
        public boolean isForeground() {
            return isForeground.get();
        }

        @Override
        public void onPXCConnect() {
            L.d(TAG, "onPXCConnect");
            Notification notification = SystemNotifyManager.getInstance()
                    .addNotification(NotifyType.EC_RUNNING)
                    .build();
            NotificationManager systemService = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

            // startForeground runs only the first time; after that the same content is pushed with
            // notify under id 555, which updates the foreground notification in place.
            if (!isForeground.get()) {
                startForeground(notification);
                isForeground.set(true);
                L.d(TAG, "onPXCConnect startForeground()");
            }
            // getSystemService may return null, so posting is skipped in that case.
            if (systemService != null) {
                systemService.notify(555, notification);
            }
        }

        @Override
        public void onPXCDisconnect() {
            L.d(TAG, "onPXCDisconnect");
            // Removes both running types in one call; a null builder is treated as nothing left to
            // show, so stopForeground(true) also removes the notification and the flag is cleared.
            NotificationCompat.Builder builder = SystemNotifyManager.getInstance()
                    .removeNotification(NotifyType.EC_RUNNING, NotifyType.TRUE_MIRROR_SERVICE_RUNNING);
            if (builder == null) {
                stopForeground(true);
                isForeground.set(false);
                L.d(TAG, "onPXCDisconnect removeNotification() stopForeground()");
            } else {
                Notification notification = builder.build();
                NotificationManager systemService = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                if (systemService != null) {
                    systemService.notify(555, notification);
                }
            }
        }

        @Override
        public void onProjectionConnected() {
            NotificationCompat.Builder builder = SystemNotifyManager.getInstance()
                    .addNotification(NotifyType.PROJECTION_RUNNING);

            NotificationManager systemService = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            L.d(TAG, "onProjectionConnected()");
            // With a null builder nothing is started or posted for projection.
            if (builder != null) {

                Notification notificationBuild = builder.build();
                if (!isForeground.get()) {
                    startForeground(notificationBuild);
                    isForeground.set(true);
                    L.d(TAG,"onProjectionConnected startForeground()");
                }
                if (systemService != null) {
                    systemService.notify(555, notificationBuild);
                }
                L.d(TAG,"addNotification() startForeground() notificationBuild:" + notificationBuild);
            }
        }

        @Override
        public void onProjectionDisconnected() {

            NotificationCompat.Builder builder = SystemNotifyManager.getInstance()
                    .removeNotification(NotifyType.PROJECTION_RUNNING);
            NotificationManager systemService = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            L.d(TAG, "onProjectionDisconnected()");
            // Mirrors onPXCDisconnect: a remaining builder is reposted under id 555, otherwise the
            // foreground state ends.
            if (builder != null) {
                Notification notificationBuild = builder.build();
                if (systemService != null) {
                    systemService.notify(555, notificationBuild);
                }

                L.d(TAG,"addNotification() startForeground() notificationBuild:" + notificationBuild);
            } else {
                stopForeground(true);
                isForeground.set(false);

                L.d(TAG,"onProjectionDisconnected removeNotification() stopForeground()");
            }
        }

        @Override
        public void onNotificationContent(String notificationStr) {
            L.d(TAG, "onNotificationContent: " + notificationStr);
            // Builds the notification from the raw string rather than through SystemNotifyManager,
            // with a tap opening the activity from getNotificationPendingIntent.
            NotificationCompat.Builder builder = NotificationCreator.createFennoraNotification(notificationStr)
                    .setContentIntent(getNotificationPendingIntent());

            NotificationManager systemService = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notificationBuild = builder.build();
            if (!isForeground.get()) {
                startForeground(notificationBuild);
                isForeground.set(true);
                L.d(TAG,"onNotificationContent startForeground()");
            }
            if (systemService != null) {
                systemService.notify(555, builder.build());
            }

        }
    };

    public PXCKeepAliveService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Enters the foreground with EC_RUNNING as soon as the service is created, before any
        // binder call arrives.
        startForeground(SystemNotifyManager.getInstance().addNotification(NotifyType.EC_RUNNING).build());
        isForeground.set(true);
        L.d(TAG, "onCreate startForeground");
    }

    /**
     * Always uses id 555, the same id the notify calls use, so later notifies change this
     * foreground notification; any exception from the platform call is logged and swallowed.
     */
    public final void startForeground(Notification buildNotification){
        try{
            startForeground(555, buildNotification);
            L.d(TAG, "startForeground");
        }catch (Exception exception){
            L.e(TAG,"startForegroundService error: " + exception.getMessage() );
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Each start builds its own EC_RUNNING notification outside SystemNotifyManager and marks
        // it VISIBILITY_SECRET so it is hidden on a secure lock screen.
        NotificationCompat.Builder builder = NotificationCreator.createFennoraNotification(NotifyType.EC_RUNNING.name())
                .setContentIntent(getNotificationPendingIntent());
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        startForeground(builder.build());
        L.d(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, which again
        // runs onCreate and enters the foreground.
        return START_STICKY;
    }


    public static PendingIntent getNotificationPendingIntent() {
        Intent intent = new Intent();
        intent.setComponent(SystemNotifyManager.getComponentName());
        // NEW_TASK allows launching from outside an activity, and RESET_TASK_IF_NEEDED brings an
        // existing task for the component to the front instead of stacking a copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntentUtil.getActivity(MainApplication.getInstance(), 0, intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        L.d(TAG, "onBind");
        // Every client binds to the same stub, so all share one isForeground state.
        return mBinder;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        L.d(TAG, "unbindService isFront:" + isForeground);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(TAG, "onDestroy");
        NotificationManager systemService = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService != null) {
            // Cancelling id 555 removes the notification shared by all the paths above.
            systemService.cancel(555);
        }
    }
}
