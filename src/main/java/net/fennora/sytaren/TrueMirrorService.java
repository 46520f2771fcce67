/*
 * Runs a started Android service that keeps one foreground notification (id 555) in step with
 * connection and screen-capture state, and brokers requests for the MediaProjection screen-capture
 * token. Static helpers such as start, requestMediaProjection and stopMediaProjection are called
 * from other code. start filters actions through the static currentAction gate and sends them to
 * onStartCommand, which runs handleCommand under the service lock. A permission result comes back
 * as a MEDIA_PROJECTION_RESULT intent, is turned into a MediaProjection held by
 * MediaProjectionKeeper, and is handed to each pending static callback, which is then cleared.
 * Stopping a projection clears the keeper, drops the capture notification and stops the service;
 * for system or visibility-driven stops, it also tears down capture listeners and, while pxcForCar
 * reports connecting, turns true mirroring off.
 */
package net.fennora.sytaren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectImageAvailableListener;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.MediaProjectionKeeper;
import net.fennora.sytaren.common.base.MirrorImageChecker;
import net.fennora.sytaren.common.base.OnRequestMediaProjectionCallback;
import net.fennora.sytaren.common.base.PresentationImageAvailableListener;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.orientation.ChangeOrientationHandle;
import net.fennora.sytaren.ec.ProjectionPermission;
import net.fennora.sytaren.ec.ProjectionPermissionRequestUtil;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.permission.MirrorPermissionLayer;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.FennoRaSimplePermissionRequester;
import net.fennora.sytaren.utils.FloatWindowOnBackgroudManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MirrorCoverImageManager;
import net.fennora.sytaren.utils.NotifyType;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.SystemNotifyManager;

/**
 * Also listens to MirrorImageChecker for changes in whether mirrored images are visible; it
 * registers in onCreate and unregisters in onDestroy.
 */
public class TrueMirrorService extends Service implements MirrorImageChecker.MirrorImageListener {

    private static final String TAG = "TrueMirrorService";
    /**
     * Reason codes passed to stopMediaProjection and named by reasonName. Codes 10 (the system
     * stop callback) and 11 (release of an old projection before a new one) are used as bare
     * literals.
     */
    public static final int REASON_PXC_DISCONNECT = 12;
    public static final int REASON_PROJECTION_DISCONNECT = 13;
    public static final int REASON_PROJECTION_INVALID = 14;
    public static final int REASON_PROJECTION_TYPE_CHANGED = 15;
    public static final int REASON_SPLIT_MIRROR_TYPE_CHANGED = 16;
    /**
     * Only 10 and this code run the full teardown in stopMediaProjection, and this one also skips
     * the onlySupportMirrorShowDialog call.
     */
    public static final int REASON_CALLBACK_ON_STOP_BY_HAND = 17;
    public static final int REASON_CALLBACK_ON_PERMISSION_DENIED = 18;
    /**
     * Resolved once when the service object is constructed, before onCreate runs, and used by
     * handleCommand to pick the permission-rejected toast.
     */
    @NonNull
    public final PXCForCar pxcForCar = PXCService.getInstance(this).getPXCForCar();
    /**
     * Last action accepted by start(), shared by every caller in the process. It starts empty, so
     * the first non-empty action always passes the gate.
     */
    @NonNull
    public static String currentAction = "";
    /**
     * Added to MediaProjectionKeeper in onCreate and removed in onDestroy, so this callback
     * forwards capture stops to stopMediaProjection(10) only while registered.
     */
    @NonNull
    public final MediaProjectionCallback mediaProjectionCallback = new MediaProjectionCallback();

    /**
     * One-shot slot for requestMediaProjection. While it is non-null, further requests are
     * ignored; handleCommand calls it and then clears it when a MEDIA_PROJECTION_RESULT arrives.
     */
    @Nullable
    public static OnRequestMediaProjectionCallback requestCallback;
    /**
     * Same one-shot slot for requestMediaProjectionBySelf, checked separately, so a pending
     * request on one path does not stop a request on the other.
     */
    @Nullable
    public static OnRequestMediaProjectionCallback selfRequestCallback;

    /**
     * Start-only service: returning null refuses binding.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers the configuration receiver, the image listener and the projection callback, all
     * removed again in onDestroy; the foreground notification is set by the first command, not
     * here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        L.d(TAG, "onCreate()");
        startChangedReceiver();
        MirrorImageChecker.getChecker().registerListener(this);
        MediaProjectionKeeper.get().addMediaProjectionListener(mediaProjectionCallback);
    }

    /**
     * The image-listener removal is handed to the thread pool, so it may finish after the service
     * is gone; stopForeground(true) also removes the notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(TAG, "onDestroy()");
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(TrueMirrorService.this::unregisterImageListener);
        MediaProjectionKeeper.get().removeMediaProjectionListener(mediaProjectionCallback);
        stopChangedReceiver();
        stopForeground(true);
    }

    /**
     * Extras are logged key by key before dispatch, and handleCommand runs under the instance
     * lock. A null intent, as delivered when the system restarts a sticky service, is skipped, and
     * the default start mode of Service is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            L.d(TAG, "onStartCommand() action: " + intent.getAction());
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                Set<String> keys = extras.keySet();
                if (keys != null && !keys.isEmpty()) {
                    for (String key : keys) {
                        L.d(TAG, key + "=" + extras.get(key));
                    }
                }
            }
            synchronized (this) {
                handleCommand(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Maps each action to a change of the combined notification; null or unknown actions do
     * nothing. MEDIA_PROJECTION_RESULT carries the permission result in the extras named code and
     * data.
     */
    private void handleCommand(@NonNull Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "net.fennora.carma.action.WHEN_EC_CONNECTED":
                    addNotification(NotifyType.EC_RUNNING);
                    break;
                case "net.fennora.carma.action.WHEN_EC_DISCONNECTED":
                    // Null clears every notification type; if the manager then returns no builder,
                    // removeNotification stops the service.
                    removeNotification(null);
                    break;
                case "net.fennora.carma.action.WHEN_PROJECTION_CONNECTED":
                    addNotification(NotifyType.PROJECTION_RUNNING);
                    break;
                case "net.fennora.carma.action.WHEN_PROJECTION_DISCONNECTED":
                    removeNotification(NotifyType.PROJECTION_RUNNING);
                    break;
                case "net.fennora.carma.action.MEDIA_PROJECTION_RESULT":
                    // Promotes to foreground first, because on API 26+ the service was started
                    // with startForegroundService and must call startForeground.
                    addNotification(NotifyType.TRUE_MIRROR_SERVICE_RUNNING);
                    int resultCode = intent.getIntExtra("code", -1);
                    Intent data = (Intent) intent.getParcelableExtra("data");
                    MediaProjection mediaProjection = null;
                    // A new projection is built only when canUseTrueMirror() is false; otherwise
                    // mediaProjection stays null and null is passed to the callbacks below.
                    if (!MediaProjectService.getInstance().canUseTrueMirror()) {
                        // Reason 11 stops any projection already held: it releases its display,
                        // drops its notification part and stops its token before a new token is
                        // obtained.
                        stopMediaProjection(11);
                        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) MainApplication.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        if (mediaProjectionManager != null && data != null) {
                            // Any Throwable from getMediaProjection is logged and leaves
                            // mediaProjection null.
                            try {
                                mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                            } catch (Throwable e) {
                                L.e(TAG, e);
                            }
                        }
                        L.d(TAG, "handleCommand: MEDIA_PROJECTION_RESULT: mediaProjection=" + mediaProjection);
                        // A null projection shows a toast only when pxcForCar.isFixTrueMirror() is
                        // true; the _and_restart string is chosen when the client info reports a
                        // Wi-Fi transport.
                        if (mediaProjection == null) {
                            if (pxcForCar.isFixTrueMirror()) {
                                ECP_C2P_CLIENT_INFO clientInfo = pxcForCar.getClientInfo();
                                boolean isWifiTransportType = clientInfo != null && clientInfo.isWifiTransportType();
                                MToast.show(isWifiTransportType ? R.string.reject_mirror_permission_hint_and_restart : R.string.reject_mirror_permission_hint);
                            }
                        } else {
                            // Stored for later getMediaProjection calls, including the shortcut at
                            // the start of requestMediaProjection.
                            MediaProjectionKeeper.get().setMediaProjection(mediaProjection);
                        }
                    }
                    L.d(TAG, "topActivity:" + ActivityStackManager.getInstance().getTopActivity() + "， onRequestMediaProjectionCallback:" + requestCallback + ", onRequestMediaProjectionCallbackBySelf = " + selfRequestCallback);
                    // Each pending callback is called once and then cleared, which frees its
                    // request path again; both run if both are set.
                    if (requestCallback != null) {
                        requestCallback.onResult(mediaProjection, resultCode);
                        requestCallback = null;
                    }
                    if (selfRequestCallback != null) {
                        selfRequestCallback.onResult(mediaProjection, resultCode);
                        selfRequestCallback = null;
                    }
                    break;
                // Drops only the true-mirror service part; the service stops if nothing remains.
                case "net.fennora.carma.action.MEDIA_PROJECTION_RESET":
                    removeNotification(NotifyType.TRUE_MIRROR_SERVICE_RUNNING);
                    break;
            }
        }
    }

    /**
     * Runs on the thread pool, queued from onDestroy.
     */
    public final void unregisterImageListener() {
        MirrorImageChecker.getChecker().unregisterListener(this);
    }

    /**
     * Promotes the service with the combined notification from SystemNotifyManager. Id 555 is
     * shared with removeNotification, so each call replaces the same notification. A null builder
     * changes nothing.
     */
    public final void addNotification(@NonNull NotifyType type) {
        NotificationCompat.Builder notificationBuild = SystemNotifyManager.getInstance().addNotification(type);
        L.d(TAG, "addNotification() type:" + type);
        if (notificationBuild != null) {
            Notification value = notificationBuild.build();
            startForeground(555, value);
            L.d(TAG, "addNotification() startForeground() notificationBuild:" + value);
        }
    }

    /**
     * Removes one notification type, or all of them for null. If the manager still returns a
     * builder, the remaining content is reposted under id 555; otherwise the service leaves the
     * foreground, removes the notification and stops itself.
     */
    public final void removeNotification(@Nullable NotifyType type) {
        SystemNotifyManager systemNotifyManager = SystemNotifyManager.getInstance();
        NotificationCompat.Builder notificationBuild = null;
        if (type == null) {
            notificationBuild = systemNotifyManager.clearNotification();
        } else {
            notificationBuild = systemNotifyManager.removeNotification(type);
        }
        L.d(TAG, "removeNotification() type:" + type);
        if (notificationBuild != null) {
            Notification value = notificationBuild.build();
            startForeground(555, value);
            L.d(TAG, "removeNotification() startForeground() notificationBuild:" + value);
        } else {
            stopForeground(true);
            L.d(TAG, "removeNotification() stopSelf");
            stopSelf();
        }
    }

    /**
     * Thin alias of start, used by the permission callbacks.
     */
    public static void dispatchStart(Context context, Intent intent) {
        start(context, intent);
    }

    /**
     * Once WHEN_EC_DISCONNECTED was the last accepted action, only EC connect, projection connect
     * and projection result pass; other actions return without starting the service. Example:
     * after EC_DISCONNECTED, a MEDIA_PROJECTION_RESET returns here and nothing starts. Any
     * exception from starting the service is logged, not thrown.
     */
    public static void start(@NonNull Context context, @NonNull Intent intent) {
        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                L.e(TAG, "start() action is null or empty");
                return;
            }
            L.d(TAG, "start() curAction:" + currentAction + ", action:" + action);
            if (currentAction.equals("net.fennora.carma.action.WHEN_EC_DISCONNECTED")) {
                if (!action.equals("net.fennora.carma.action.WHEN_EC_CONNECTED") &&
                        !action.equals("net.fennora.carma.action.WHEN_PROJECTION_CONNECTED") &&
                        !action.equals("net.fennora.carma.action.MEDIA_PROJECTION_RESULT")) {
                    return;
                }
            }
            // Recorded before the start attempt, so the gate state changes even if starting then
            // throws.
            currentAction = intent.getAction();
            intent.setClass(context, TrueMirrorService.class);
            // From API 26 a started service must soon call startForeground; handleCommand does so
            // through addNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                L.d(TAG, "startForegroundService() intent:" + intent);
                context.startForegroundService(intent);
                return;
            }
            L.d(TAG, "startService() intent:" + intent);
            context.startService(intent);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Stops the service from outside; onDestroy then releases the listeners and the receiver.
     */
    public static void stop(@NonNull Context context) {
        L.d(TAG, "stop()");
        Intent intent = new Intent();
        intent.setClass(context, TrueMirrorService.class);
        context.stopService(intent);
    }

    /**
     * Nothing happens when no projection is held. Otherwise the keeper is cleared before the token
     * is stopped, the capture notification part is removed and the service is stopped; no
     * reason-based teardown follows.
     */
    public static void clearMediaProjection() {
        MediaProjection mp = MediaProjectionKeeper.get().getMediaProjection();
        if (mp != null) {
            L.d(TAG, "clearMediaProjection()");
            MediaProjectionKeeper.get().setMediaProjection(null);
            resetMediaProjection();
            mp.stop();
        }
    }

    /**
     * Removes PROJECTION_RUNNING from the manager and, if content remains, reposts it through the
     * manager rather than through startForeground. The service is stopped in either case.
     */
    public static void resetMediaProjection() {
        L.d(TAG, "resetMediaProjection()");
        NotificationCompat.Builder build = SystemNotifyManager.getInstance().removeNotification(NotifyType.PROJECTION_RUNNING);
        if (build != null) {
            SystemNotifyManager.getInstance().notifyNotification(build.build());
        }
        stop(MainApplication.getInstance());
    }

    /**
     * These four hooks return at once when SystemNotifyManager.isAndroid14() is true; otherwise
     * they only log.
     */
    public static void onEcConnected(@NonNull Context context) {
        if (SystemNotifyManager.isAndroid14()) {
            return;
        }
        L.d(TAG, "onEcConnected()");
    }

    public static void onEcDisconnected(@NonNull Context context) {
        if (SystemNotifyManager.isAndroid14()) {
            return;
        }
        L.d(TAG, "onEcDisconnected()");
    }

    public static void onProjectionConnected(@NonNull Context context) {
        if (SystemNotifyManager.isAndroid14()) {
            return;
        }
        L.d(TAG, "onProjectionConnected()");
    }

    public static void onProjectionDisconnected(@NonNull Context context) {
        if (SystemNotifyManager.isAndroid14()) {
            return;
        }
        L.d(TAG, "onProjectionDisconnected()");
    }

    /**
     * With a projection already held and a non-null callback, the callback gets it at once with
     * code -1 (Activity.RESULT_OK). Otherwise the callback is stored and the permission screen
     * opens, but only if no earlier request is pending; a second caller during a pending request
     * is dropped and never called. A null callback launches a request whenever the slot is free,
     * even if a projection exists.
     */
    public static void requestMediaProjection(@NonNull FragmentActivity activity, @Nullable OnRequestMediaProjectionCallback callback) {
        L.d(TAG, "requestMediaProjection() activity:" + activity + ", callback:" + callback);
        MediaProjection mediaProjection = MediaProjectionKeeper.get().getMediaProjection();
        if (mediaProjection == null || callback == null) {
            if (requestCallback == null) {
                requestCallback = callback;
                AppStackChecker.stopStartDelayCheckOnce();
                new ProjectionPermission(activity).requestMediaProjectionPermission(new ProjectionPermission.MediaProjectionRequestCallback() {
                    @Override
                    public void onError(String message) {
                        L.d(TAG, "onError message = " + message);
                        // On error the slot is cleared and the caller gets onReset, then a
                        // cancelled result, directly without going through the service.
                        clearRequestCallback(null);
                        if (callback != null) {
                            callback.onReset();
                            callback.onResult(null, Activity.RESULT_CANCELED);
                        }
                    }

                    @Override
                    public void onResult(int resultCode, @Nullable Intent data) {
                        L.d(TAG, "onResult resultCode = " + resultCode);
                        try {
                            // The result is routed through the service, so handleCommand builds
                            // the projection and calls requestCallback there.
                            Intent intent = new Intent("net.fennora.carma.action.MEDIA_PROJECTION_RESULT");
                            intent.putExtra("code", resultCode);
                            intent.putExtra("data", data);
                            TrueMirrorService.dispatchStart(MainApplication.getInstance(), intent);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                        }
                    }
                });
            }
            return;
        }
        callback.onResult(mediaProjection, -1);
    }

    /**
     * If the top activity is null or not a FragmentActivity, nothing happens and the callback is
     * never called.
     */
    public static void requestMediaProjection(@NonNull OnRequestMediaProjectionCallback callback) {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (topActivity instanceof FragmentActivity) {
            requestMediaProjection((FragmentActivity) topActivity, callback);
        }
    }

    /**
     * Same flow as requestMediaProjection, but it uses selfRequestCallback and
     * ProjectionPermissionRequestUtil and never calls onReset.
     */
    public static void requestMediaProjectionBySelf(@NonNull Activity activity, @Nullable OnRequestMediaProjectionCallback callback) {
        L.d(TAG, "requestMediaProjectionBySelf() activity:" + activity + ", callback:" + callback);
        MediaProjection mediaProjection = MediaProjectionKeeper.get().getMediaProjection();
        if (mediaProjection == null || callback == null) {
            if (selfRequestCallback == null) {
                selfRequestCallback = callback;
                AppStackChecker.stopStartDelayCheckOnce();
                ProjectionPermissionRequestUtil.requestMediaProjectionPermission(activity, new ProjectionPermission.MediaProjectionRequestCallback() {
                    public final void dispatchResult(int resultCode, Intent data) {
                        try {
                            Intent intent = new Intent("net.fennora.carma.action.MEDIA_PROJECTION_RESULT");
                            intent.putExtra("code", resultCode);
                            intent.putExtra("data", data);
                            TrueMirrorService.dispatchStart(MainApplication.getInstance(), intent);
                        } catch (Throwable e) {
                            L.e(TAG, e);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        L.d(TAG, "onError message = " + message);
                        // The slot is cleared before the direct cancelled result, so the
                        // MEDIA_PROJECTION_RESULT that dispatchResult sends next does not call
                        // this callback a second time.
                        clearSelfRequestCallback(null);
                        if (callback != null) {
                            callback.onResult(null, Activity.RESULT_CANCELED);
                        }
                        dispatchResult(Activity.RESULT_CANCELED, null);
                    }

                    @Override
                    public void onResult(int resultCode, @Nullable Intent data) {
                        L.d(TAG, "onResult resultCode = " + resultCode);
                        dispatchResult(resultCode, data);
                    }
                });
            }
        } else {
            callback.onResult(mediaProjection, -1);
        }
    }

    /**
     * Only RESULT_OK results are forwarded; cancelled or null results are dropped without calling
     * any callback. The intent is built and sent on the main thread.
     */
    public static void startMediaProjection(ActivityResult result) {
        if (result == null) return;
        if (result.getResultCode() == Activity.RESULT_OK) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                final Intent intent = new Intent("net.fennora.carma.action.MEDIA_PROJECTION_RESULT");
                intent.putExtra("code", result.getResultCode());
                intent.putExtra("data", result.getData());
                TrueMirrorService.start(MainApplication.getInstance(), intent);
            });
        }
    }

    /**
     * Both clearers ignore their argument and always return null.
     */
    public static OnRequestMediaProjectionCallback clearRequestCallback(OnRequestMediaProjectionCallback callback) {
        requestCallback = null;
        return null;
    }

    public static OnRequestMediaProjectionCallback clearSelfRequestCallback(OnRequestMediaProjectionCallback callback) {
        selfRequestCallback = null;
        return null;
    }

    /**
     * Codes outside 10 to 18 map to UNKNOWN.
     */
    public static String reasonName(int reason) {
        switch (reason) {
            case 10:
                return "REASON_CALLBACK_ON_STOP";
            case 11:
                return "REASON_RELEASE_OLD";
            case REASON_PXC_DISCONNECT:
                return "REASON_PXC_DISCONNECT";
            case REASON_PROJECTION_DISCONNECT:
                return "REASON_PROJECTION_DISCONNECT";
            case REASON_PROJECTION_INVALID:
                return "REASON_PROJECTION_INVALID";
            case REASON_PROJECTION_TYPE_CHANGED:
                return "REASON_PROJECTION_TYPE_CHANGED";
            case REASON_SPLIT_MIRROR_TYPE_CHANGED:
                return "REASON_SPLIT_MIRROR_TYPE_CHANGED";
            case REASON_CALLBACK_ON_STOP_BY_HAND:
                return "REASON_CALLBACK_ON_STOP_BY_HAND";
            case REASON_CALLBACK_ON_PERMISSION_DENIED:
                return "REASON_CALLBACK_ON_PERMISSION_DENIED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Does nothing when no projection is held. The keeper is cleared before mp.stop(), so a
     * re-entrant stopMediaProjection reached while stopping finds no projection and returns at
     * once. Other reasons, such as 11 from handleCommand, only release the display, notification
     * part, service and token.
     */
    public static void stopMediaProjection(int reason) {
        MediaProjection mp = MediaProjectionKeeper.get().getMediaProjection();
        if (mp != null) {
            MediaProjectionKeeper.get().releaseVirtualDisplay();
            L.d(TAG, "stopMediaProjection() reason:" + reasonName(reason));
            MediaProjectionKeeper.get().setMediaProjection(null);
            resetMediaProjection();
            mp.stop();
            // 10 = projection stopped by the system callback
            if (reason == 10 || REASON_CALLBACK_ON_STOP_BY_HAND == reason) {
                if (MediaProjectService.getInstance().isTrueMirror()) {
                    PresentationImageAvailableListener.getInstance(0).release(true, false);
                }
                MediaProjectImageAvailableListener.getInstance(0).release(true);
                PXCForCar forCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
                boolean pxcConnected = forCar.isConnecting();
                boolean isDataReceiving = MediaProjectService.isDataReceiving();
                boolean supportSplitMirror = SplitMirrorManager.getInstance().supportSplitMirror();
                L.d(TAG, "stopMediaProjection() pxcConnected:" + pxcConnected + ", isDataReceiving:" + isDataReceiving + ", supportSplitMirror:" + supportSplitMirror);
                if (supportSplitMirror) {
                    if (ChangeOrientationHandle.getState() == 100) {
                        ChangeOrientationHandle.setOrientation(200, MainApplication.getInstance());
                    }
                }
                // While connecting, true or float mirroring has its screen type inferred again and
                // true mirroring turned off. Float mirroring then re-requests permissions on a top
                // MirrorPermissionLayer, while true mirroring shows the dialog unless the stop was
                // by hand. In any other mode true mirroring is turned off, and a DA product is
                // switched to the background.
                if (pxcConnected) {
                    if (forCar.isEcTrueMirror() || OpenMirrorAppBridge.getImpl().isFloatMirror()) {
                        forCar.inferProjectionScreenType();
                        MediaProjectService.getInstance().setTrueMirror(false);
                        if (OpenMirrorAppBridge.getImpl().isFloatMirror()) {
                            Layer layer = LayerManager.get().getTop();
                            if (layer instanceof MirrorPermissionLayer) {
                                ((MirrorPermissionLayer) layer).againRequest(FennoRaSimplePermissionRequester.getFennoraMirrorPermissions());
                            }
                        } else {
                            if (forCar.isEcTrueMirror() && reason != REASON_CALLBACK_ON_STOP_BY_HAND) {
                                PermissionCheck.onlySupportMirrorShowDialog(reasonName(reason));
                            }
                        }
                    } else {
                        MediaProjectService.getInstance().setTrueMirror(false);
                        if (forCar.isDAProduct()) {
                            forCar.switchEc2Background("MediaProjection onStop");
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the keeper's capture-stop event as reason 10; visibility changes of the captured
     * content are ignored.
     */
    public static class MediaProjectionCallback implements MediaProjectionKeeper.OnCaptureChangedListener {

        @Override
        public void onCapturedStop() {
            L.ps(TAG, "MediaProjection.Callback onStop()");
            TrueMirrorService.stopMediaProjection(10);
        }

        @Override
        public void onCapturedContentVisibilityChanged(boolean isVisible) {

        }
    }

    /**
     * Acts only outside split mirroring and when supportUseChoiceForMirroring() is true. While
     * data is received, a visible image hides the failure cover and rechecks image loss, and a
     * hidden one shows the cover. With no data flowing, a hidden image stops the projection as a
     * by-hand stop, hides the cover and stops the overlay; a visible one does nothing.
     */
    @Override
    public void onImageVisibleStateChanged(boolean isVisible) {
        if (SplitMirrorManager.getInstance().onMirroring()) {
            L.d(TAG, "not support split mirror,skip overlay mirror fail bitmap");
            return;
        }
        L.d(TAG, "onImageVisibleStateChanged() isVisible:" + isVisible);
        if (!OpenMirrorAppBridge.getImpl().supportUseChoiceForMirroring()) {
            return;
        }
        if (MediaProjectService.isDataReceiving()) {
            if (isVisible) {
                MirrorCoverImageManager.getInstance().stopMirrorFail();
                MirrorImageChecker.getChecker().checkImageLoss();
            } else {
                MirrorCoverImageManager.getInstance().startMirrorFail();
            }
        } else {
            if (!isVisible) {
                TrueMirrorService.stopMediaProjection(REASON_CALLBACK_ON_STOP_BY_HAND);
                MirrorCoverImageManager.getInstance().stopMirrorFail();
                MediaProjectService.getInstance().stopOverLay();
            }
        }
    }


    /**
     * Reads the orientation from this service's current resources rather than from the intent.
     * Only portrait and landscape update the float window manager; other values leave it
     * unchanged.
     */
    public final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int orientation = getResources().getConfiguration().orientation;
            L.e(TAG, "orientation changed:" + orientation);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                FloatWindowOnBackgroudManager.getInstance(context).setmVertical(true);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FloatWindowOnBackgroudManager.getInstance(context).setmVertical(false);
            }
        }
    };

    /**
     * From API 33 a context-registered receiver must pass an export flag;
     * ACTION_CONFIGURATION_CHANGED is a system broadcast.
     */
    @SuppressLint("WrongConstant")
    public void startChangedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * any exception is logged instead.
     */
    public void stopChangedReceiver() {
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

}
