/*
 * Builds ongoing, silent notifications for several features of the app. Three wrappers choose a
 * channel ID, channel name and group, then delegate to createNotification. On Android 8.0 and
 * later, createNotification registers the channel; it then returns a builder that the caller must
 * still post. The context comes from MainApplication.getInstance(), so that instance must exist
 * before any method runs.
 */
package net.fennora.sytaren.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import net.fennora.sytaren.carmanlib.R;
import net.fennora.sytaren.common.base.MainApplication;

public class NotificationCreator {
    /**
     * Android replaces an earlier notification posted with the same ID, so each feature has its
     * own value.
     */
    public static final int NOTIFICATION_ID_SOCKS5 = 100;
    public static final int NOTIFICATION_ID_FENNORA = 555;
    public static final int NOTIFICATION_ID_LOCATION = 666;
    public static final int NOTIFICATION_ID_PARALLEL_WORLD_SYSTEM = 101;
    public static final int NOTIFICATION_ID_PARALLEL_WORLD_APP = 102;

    public static NotificationCompat.Builder createLocationNotification(String content) {
        return createNotification("Location", "定位", "Fennora", content);
    }

    public static NotificationCompat.Builder createFennoraNotification(String content) {
        return createNotification("Fennora", "互联", "Fennora", content);
    }

    public static NotificationCompat.Builder createParallelWorldNotification(String content) {
        Context context = MainApplication.getInstance();
        // The channel name depends on which package the content names
        String application = content;
        // The match is exact, and a null content takes the else branch.
        if("com.navinfo.gw".equals(application)) {
            application = context.getString(R.string.phone_app_vm_gwm05);
        }else{
            application = context.getString(R.string.phone_app_vm);
        }
        // The same content string both selects the channel name and becomes the shown text.
        return createNotification("ParallelWorld", application, "ParallelWorld", content);
    }

    /**
     * Only content text is set, with no title, and the group lets the system bundle notifications
     * that share it.
     */
    public static NotificationCompat.Builder createNotification(String channelId, String channelName, String group, String content) {
        L.d("NotificationCreator", String.format("createNotification() channelId:%s, channelName:%s, group:%s content:%s", channelId, channelName, group, content));
        Context context = MainApplication.getInstance();
        int sdkInt = Build.VERSION.SDK_INT;
        NotificationManager nm;
        // Channels exist only from API 26, so older devices skip this block and the builder's
        // channel ID has no effect there.
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setLightColor(Color.TRANSPARENT);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.enableVibration(false);
            channel.setSound(null, null);
            // Together with the null sound and disabled vibration, this keeps the channel silent.
            channel.setVibrationPattern(new long[]{0});
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }

        // Ongoing with auto-cancel off, the notification stays until code cancels it, and
        // setDefaults(0) requests no default sound, vibration or lights.
        return (new NotificationCompat.Builder(context, channelId)).setSmallIcon(context.getApplicationInfo().icon).setContentText(content).setAutoCancel(false).setWhen(System.currentTimeMillis()).setOngoing(true).setPriority(sdkInt >= Build.VERSION_CODES.O ? 3 : 0).setCategory("msg").setDefaults(0).setGroup(group).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }
}
