/*
 * Queues permission requests and shows them one at a time, either through
 * PermissionRequestActivity on the phone or with a MirrorPermissionLayer on the car display.
 * requestPermission and requestPermissionOnPhone push a RequestPermissionAction onto the static
 * actions queue and wake the PermissionHandler thread with message 1 or 2. The handler takes the
 * oldest action only while state is STATE_NONE or STATE_END, and hands it to the main thread. When
 * the app is not started, MyActivityStackListener holds a callback until an activity starts or
 * resumes. The running request lives in permissionList, resultListener and checkingPermission;
 * preRequestPermission, moveToNextPermission and onPermissionResult step through it and report on
 * it, and endRequestPermission or cancelAllPermissionRequest set STATE_END and wake the handler
 * for the next action.
 */
package net.fennora.sytaren.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.PermissionRequestActivity;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.bridge.PermissionBridge;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.permission.CheckingCastScreenPermission;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;
import net.fennora.sytaren.permission.MirrorPermissionLayer;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.PermissionCheck.RequestResultListener;

/**
 * getManager keeps one shared instance per process; onDestroy drops it, so the next getManager
 * builds a new thread and listener, while the static actions queue is cleared rather than rebuilt.
 */
public class PermissionRequestManager {

    private static final String TAG = "PermissionRequestManager";
    /**
     * Lifecycle of the active request: STATE_NONE at construction, STATE_START once a queued
     * action is dispatched, STATE_REQUESTING after preRequestPermission picks a permission, and
     * STATE_END after endRequestPermission, removeRequest or cancelAllPermissionRequest. The
     * handler dequeues only in STATE_NONE or STATE_END.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_START = 1;
    private static final int STATE_REQUESTING = 2;
    private static final int STATE_END = 3;
    /**
     * Volatile so the double-checked locking in getManager does not publish a partly constructed
     * instance to another thread.
     */
    private static volatile PermissionRequestManager instance;
    /**
     * Dedicated thread whose looper runs PermissionHandler; onDestroy quits it.
     */
    private final HandlerThread handlerThread;
    private final Handler handler;
    private final MyActivityStackListener activityStackListener;
    /**
     * Pending requests, static so they outlive a manager instance. New actions go in with addFirst
     * and the handler removes them with pollLast, so the queue is first-in first-out: after A then
     * B the list is [B, A] and A runs first. Most accesses lock on the list itself.
     */
    private static final LinkedList<RequestPermissionAction> actions = new LinkedList<>();

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each building a manager.
     */
    public static PermissionRequestManager getManager() {
        if (instance == null) {
            synchronized (PermissionRequestManager.class) {
                if (instance == null) {
                    instance = new PermissionRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Permissions of the request now on screen, head first. preRequestPermission reads the head,
     * moveToNextPermission removes it and reset clears the list; the duplicate checks also compare
     * new requests against it.
     */
    private final ArrayList<CheckingPermission> permissionList = new ArrayList<>();
    /**
     * Callback of the request now on screen. onPermissionResult clears it after its first call,
     * and reset, removeRequest and resetListener clear it without calling it.
     */
    @Nullable
    private RequestResultListener resultListener;
    /**
     * Permission currently shown. preRequestPermission sets it and reset clears it; isRequesting
     * treats non-null as an active request.
     */
    private CheckingPermission checkingPermission;
    /**
     * Phone-side text of checkingPermission. It starts empty, but reset sets it to null, so
     * getContent can return null.
     */
    private String content = "";
    /**
     * Action the handler has taken off the queue and not yet finished. isSamePermission checks it
     * so that a repeat of it is not queued.
     */
    private RequestPermissionAction requestPermissionAction;
    private int state = STATE_NONE;

    /**
     * Registers the activity stack listener and starts the handler thread. getManager is what
     * keeps this to one instance; every further construction would register another listener and
     * start another thread.
     */
    public PermissionRequestManager() {
        activityStackListener = new MyActivityStackListener();
        ActivityStackManager.getInstance().addActivityLifeListener(activityStackListener);
        handlerThread = new HandlerThread("permissions thread");
        // Anything thrown outside PermissionHandler's own try block goes to the thread pool's
        // shared uncaught handler.
        handlerThread.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        handlerThread.start();
        handler = new PermissionHandler(handlerThread.getLooper());

    }

    /**
     * True only when all four hold: MediaProjectService reports data receiving, the car link is
     * connecting, it is in cover mode, and LayerManager has a car implementation. This decides
     * whether a MirrorPermissionLayer is shown on the car.
     */
    public boolean showPermissionOnCar() {
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        return MediaProjectService.isDataReceiving() && pxcForCar.isConnecting() && pxcForCar.isCoverMode() && LayerManager.get().getCarImpl() != null;
    }

    /**
     * @param permissionList  需要申请检测的权限
     * @param resultListener  权限申请结果的回调
     */
    public void requestPermission(List<CheckingPermission> permissionList, @Nullable RequestResultListener resultListener) {
        // While the pairing cover is shown nothing is queued. The same arguments are replayed
        // through requestPermission once the cover is dismissed, so every check below runs again
        // at that point.
        if (BluetoothAutoLinkHelper.getInstance().isBluetoothCoverShowing()) {
            L.d(TAG, "wait requestPermission when show bluetooth");
            BluetoothAutoLinkHelper.getInstance().setOnPairCoverDismissListener(() -> forwardRequestPermission(permissionList, resultListener));
            return;
        }
        // Read once before the duplicate checks; showOnCar is reused in the branches below.
        Layer topLayer = LayerManager.get().getTop();
        boolean showOnCar = showPermissionOnCar();
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        // With the permission layer already on top, a duplicate only swaps in the new list and
        // listener, and the earlier listener is replaced without being called. Any other request
        // falls through and is queued.
        if (topLayer instanceof MirrorPermissionLayer) {
            if (isSamePermission(permissionList) || isSameAsRequestMirror(permissionList)) {
                this.permissionList.clear();
                this.permissionList.addAll(permissionList);
                this.resultListener = resultListener;
                L.d(TAG, "skip when permissions same");
                return;
            }
            L.d(TAG, "isAgainRequest for FloatingMirror");
        } else {
            // A duplicate either equals the shown list, a queued action or the in-flight action,
            // or shares the type-20 permission with one of them (isSameAsRequestMirror). It is not
            // queued; its list and listener replace the current ones, and the car layer is added
            // if the car should show it but does not.
            if (isSamePermission(permissionList) || isSameAsRequestMirror(permissionList)) {
                this.permissionList.clear();
                this.permissionList.addAll(permissionList);
                this.resultListener = resultListener;
                if (showOnCar && ! (LayerManager.get().getTop() instanceof MirrorPermissionLayer)) {
                    MirrorPermissionLayer layer = new MirrorPermissionLayer();
                    layer.initData(permissionList);
                    LayerManager.get().add(layer);
                }
                L.d(TAG, "skip when permissions same");
                return;
            }
            // While the request screen is on top, a new, different request is dropped: it is
            // neither queued nor stored, and its listener is never called. The car layer is added
            // for the current list when needed.
            if (topActivity instanceof PermissionRequestActivity) {
                if (showOnCar && ! (LayerManager.get().getTop() instanceof MirrorPermissionLayer) && !this.permissionList.isEmpty()) {
                    MirrorPermissionLayer layer = new MirrorPermissionLayer();
                    layer.initData(this.permissionList);
                    LayerManager.get().add(layer);
                }
                L.d(TAG, "skip when PermissionRequestActivity is topActivity");
                return;
            }
        }
        // The action copies the caller's list into its own ArrayList, so later changes to the
        // caller's list do not reach the queue; a null list gives an empty action.
        RequestPermissionAction action = new RequestPermissionAction();
        if (permissionList != null) {
            action.permissions.addAll(permissionList);
        }
        action.resultListener = resultListener;
        L.d(TAG, "requestPermission actions size() = " + actions.size() + ", state = " + state);
        synchronized (actions) {
            // Only an idle manager with an empty queue wakes the handler. Otherwise the action
            // waits for a later message 1, such as the one sent by endRequestPermission or
            // cancelAllPermissionRequest.
            if (actions.isEmpty() && (state == STATE_END || state == STATE_NONE)) {
                actions.addFirst(action);
                handler.sendEmptyMessage(1);
            } else {
                // While a request is already running, the car layer is shown with the current
                // list, not with the new action's list.
                if (! (LayerManager.get().getTop() instanceof MirrorPermissionLayer) && showPermissionOnCar()) {
                    MirrorPermissionLayer layer = new MirrorPermissionLayer();
                    layer.initData(this.permissionList);
                    LayerManager.get().add(layer);
                }
                actions.addFirst(action);
            }
        }
    }

    /**
     * Runs on the main thread for an action taken by message 1. It chooses between three outcomes:
     * show the phone screen now, show the car layer and wait for the app to come forward, or only
     * wait.
     */
    private void checkAndRequestPermissions(List<CheckingPermission> permissions, RequestResultListener requestResultListener) {
        Activity activity = ActivityStackManager.getInstance().getLastRemainActivity();
        boolean showOnCar = showPermissionOnCar();
        boolean permissionOk = false;
        CheckingPermission castScreenPermission = null;
        // castScreenPermission stays set only if the loop finds one and ends without a failing
        // permission. The first non-granted permission clears it and stops the loop. Example:
        // [granted A, cast screen] keeps it, and [cast screen, denied B] clears it.
        for (CheckingPermission permission : permissions) {
            if (permission instanceof CheckingCastScreenPermission) {
                castScreenPermission = permission;
                continue;
            }
            if (permission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
                // another permission is missing, so the cast screen permission alone does not count
                castScreenPermission = null;
                break;
            }
        }
        // permissionOk is true only when the cast screen permission already holds projection and
        // every other permission is granted; in that case the car layer branch is skipped.
        if (castScreenPermission != null && ((CheckingCastScreenPermission)castScreenPermission).hasProjectionPermission()) {
            permissionOk = true;
        }
        // Holds isAppStarted; a false value sends the request into a wait on
        // MyActivityStackListener instead of opening the screen.
        boolean isActivityAllShowingBackground = ActivityStackManager.getInstance().isAppStarted();
        Layer topLayer = LayerManager.get().getTop();
        L.d(TAG, "checkFennoRaPermissions: showPermissionOnCar = " + showPermissionOnCar() + ", topLayer = " + topLayer + ", hasOnlyGrantCastScreen = " + permissionOk +
                ", activity = " + activity + ",isAppStart = " + isActivityAllShowingBackground +
                ", permissions = " + permissions);
        // On the car with work left and the app not started, the car layer is shown now, and
        // BackgroundOnShowFrontListener later opens the phone screen with showLayer false. The new
        // layer replaces an existing permission layer on top instead of stacking on it. State
        // stays STATE_START meanwhile.
        if (showPermissionOnCar() && !permissionOk) {
            if (!isActivityAllShowingBackground) {
                MirrorPermissionLayer layer = new MirrorPermissionLayer();
                BackgroundOnShowFrontListener onShowFrontListener = new BackgroundOnShowFrontListener(layer, permissions, requestResultListener);
                activityStackListener.initForRequest(onShowFrontListener);
                if (showOnCar) {
                    layer.initData(permissions);
                    if (topLayer instanceof MirrorPermissionLayer) {
                        LayerManager.get().replace(layer);
                    } else {
                        LayerManager.get().add(layer);
                    }
                }
                return;
            } else {
                activityStackListener.initForRequest(null);
            }
        } else {
            // Not on the car, or only the cast screen permission is left: if the app is not
            // started, the phone screen is deferred to prepareAndStartRequest on the next activity
            // start or resume.
            if (!isActivityAllShowingBackground) {
                activityStackListener.initForRequest(() -> prepareAndStartRequest(permissions, requestResultListener, activity));
                L.d(TAG, "App background");
                return;
            }
            activityStackListener.initForRequest(null);
        }
        // The app is started, so any pending front callback was cleared above; the request is
        // stored and the screen opens at once with showLayer true.
        permissionList.clear();
        permissionList.addAll(permissions);
        this.resultListener = requestResultListener;
        startRequestActivity(activity, true);
    }

    /**
     * Opens PermissionRequestActivity with the extra "PermissionRequestActivity" set to showLayer.
     * Without an activity it starts from the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK. Any exception from the bridge or the start is only logged, and state
     * stays as the caller left it.
     */
    private void startRequestActivity(Activity activity, boolean showLayer) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).lightScreenAndDarkLater();
        }
        try {
            PermissionBridge.getImpl().onReadyRequestPermission();
            if (activity != null) {
                Intent intent = new Intent(activity, PermissionRequestActivity.class);
                intent.putExtra("PermissionRequestActivity", showLayer);
                activity.startActivity(intent);
            } else {
                L.d(TAG, "startPermissionRequestActivity activity null");
                Intent intent = new Intent(MainApplication.getInstance(), PermissionRequestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PermissionRequestActivity", showLayer);
                MainApplication.getInstance().startActivity(intent);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        L.ps(TAG , "startPermissionRequestActivity");
    }

    /**
     * Phone-only variant that also sets PERMISSION_SHOW_CAR to false. It has no null fallback and
     * no try, so the activity must be non-null; requestOnLastActivity checks that before this path
     * starts.
     */
    private void startPermissionRequestActivity(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).lightScreenAndDarkLater();
        }
        PermissionBridge.getImpl().onReadyRequestPermission();
        Intent intent = new Intent(activity, PermissionRequestActivity.class);
        intent.putExtra("PermissionRequestActivity", true);
        intent.putExtra("PERMISSION_SHOW_CAR", false);
        activity.startActivity(intent);
        L.ps(TAG , "startPermissionRequestActivity");
    }

    /**
     * The bluetooth cover dismiss callback calls this, so the deferred request passes through
     * requestPermission again.
     */
    private void forwardRequestPermission(List<CheckingPermission> permissionList, RequestResultListener resultListener) {
        requestPermission(permissionList, resultListener);
    }

    /**
     * False when either list is null or empty. Otherwise it uses List.equals, which needs the same
     * elements in the same order: [A, B] and [B, A] do not match.
     */
    private boolean isSameList(List<CheckingPermission> permissionList1, List<CheckingPermission> permissionList2) {
        boolean sameList = false;
        if (permissionList1 != null && !permissionList1.isEmpty() && permissionList2 != null && !permissionList2.isEmpty()) {
            if (permissionList1.size() != permissionList2.size()) {
                sameList = false;
            } else {
                sameList = permissionList1.equals(permissionList2);
            }
        }
        return sameList;
    }

    /**
     * True only when both lists are non-empty and each contains an element equal to the permission
     * that CheckingPermissionEntityUtils returns for type 20.
     */
    private boolean isContainProjectPermission(List<CheckingPermission> permissionList1, List<CheckingPermission> permissionList2) {
        CheckingPermission needPermission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(MainApplication.getInstance(), 20);
        return permissionList1 != null && !permissionList1.isEmpty() && permissionList2 != null && !permissionList2.isEmpty()
                && permissionList1.contains(needPermission) && permissionList2.contains(needPermission);
    }

    /**
     * Posts the check to the main thread, then marks STATE_START on the handler thread right away.
     * The handler therefore stops dequeuing even before the main-thread check has run.
     */
    private void dispatchRequestOnMain(List<CheckingPermission> permissionList, @Nullable RequestResultListener resultListener) {
        CBThreadPoolExecutor.runOnMainThread(() -> checkAndRequestPermissions(permissionList, resultListener));
        state = STATE_START;
        L.d(TAG, "STATE_START");
        PermissionBridge.getImpl().onReadyRequestPermission();
    }

    /**
     * The listener is told false before reset(), because reset() nulls it. The state ends as
     * STATE_END, and message 1 takes the next queued request.
     */
    public void cancelAllPermissionRequest() {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        L.d(TAG, "cancelAllPermissionRequest activity = " + activity);
        BluetoothAutoLinkHelper.getInstance().breakPermissionRequest();
        if (activity instanceof PermissionRequestActivity) {
            onPermissionResult(false);
            activity.finish();
        }
        reset();
        state = STATE_END;
        // Clears any pending front callback, so a deferred request cannot start after the cancel.
        activityStackListener.reset();
        handler.sendEmptyMessage(1);
    }

    /**
     * Front callback for a request that went to the car layer while the app was not started; it
     * carries that request until an activity comes forward.
     */
    public static class BackgroundOnShowFrontListener implements OnShowFrontListener {

        private final MirrorPermissionLayer layer;
        private final List<CheckingPermission> permissions;
        private final RequestResultListener resultListener;

        public BackgroundOnShowFrontListener(MirrorPermissionLayer layer, List<CheckingPermission> permissions, @Nullable RequestResultListener requestResultListener) {
            this.layer = layer;
            this.permissions = permissions;
            this.resultListener = requestResultListener;
        }

        @Override
        public void showFront() {
            PermissionRequestManager manager = PermissionRequestManager.getManager();
            Activity requestActivity = ActivityStackManager.getInstance().getLastRemainActivity();
            // Both early returns drop STATE_START back to STATE_NONE so the queue is not left
            // blocked. Without an activity the listener hears false and message 1 takes the next.
            if (layer == null) {
                if (manager.state == STATE_START) {
                    manager.state = STATE_NONE;
                }
                L.e(TAG, "showFront layer null" + " state = " + manager.state);
                return;
            }
            if (requestActivity == null) {
                if (manager.state == STATE_START) {
                    manager.state = STATE_NONE;
                }
                L.e(TAG, "showFront activity null" + " state = " + manager.state);
                if (resultListener != null) {
                    resultListener.onResult(false);
                }
                manager.handler.sendEmptyMessage(1);
                return;
            }
            // The layer gets firstFont only if the car still shows a permission layer on top.
            if (manager.showPermissionOnCar() && LayerManager.get().getTop() instanceof MirrorPermissionLayer) {
                layer.firstFont();
            }
            // Clears the manager's front callback, stores the request and opens the phone screen
            // with showLayer false, because the car layer already shows it.
            manager.activityStackListener.initForRequest(null);
            manager.permissionList.clear();
            manager.permissionList.addAll(permissions);
            manager.resultListener = resultListener;
            manager.startRequestActivity(requestActivity, false);
        }
    }
    /**
     * Delivers the result to the current listener once and then drops it, so a second call does
     * not reach the caller. The front callback is cleared as well.
     */
    public void onPermissionResult(boolean result) {
        L.ps(TAG, "onPermissionResult = " + result);
        if (resultListener != null) {
            resultListener.onResult(result);
            resultListener = null;
        }
        activityStackListener.initForRequest(null);
    }
    @Nullable
    public RequestResultListener getListener() {
        return resultListener;
    }

    /**
     * Without an activity the listener hears false and message 2 takes the next request;
     * otherwise the state becomes STATE_START.
     */
    private void requestOnLastActivity(List<CheckingPermission> permissionList, @Nullable RequestResultListener resultListener) {
        Activity activity = ActivityStackManager.getInstance().getLastRemainActivity();
        if (activity != null) {
            // The activity is resolved here, but the start decision runs later on the main thread
            // in requestWhenAppStarted.
            CBThreadPoolExecutor.runOnMainThread(() -> requestWhenAppStarted(permissionList, resultListener, activity));
        } else {
            if (resultListener != null) {
                resultListener.onResult(false);
            }
            requestPermissionAction = null;
            handler.sendEmptyMessage(2);
            return;
        }
        state = STATE_START;
        L.d(TAG, "STATE_START");
        PermissionBridge.getImpl().onReadyRequestPermission();
    }

    /**
     * Runs on the main thread. With the app started the phone screen opens at once; otherwise the
     * request waits for the next activity start or resume.
     */
    private void requestWhenAppStarted(List<CheckingPermission> permissionList, RequestResultListener resultListener, Activity lastRemainActivity) {
        if (ActivityStackManager.getInstance().isAppStarted()) {
            activityStackListener.initForRequest(null);
            this.permissionList.clear();
            this.permissionList.addAll(permissionList);
            this.resultListener = resultListener;
            startPermissionRequestActivity(lastRemainActivity);
        } else {
            activityStackListener.initForRequest(() -> prepareRequestOnActivity(permissionList, resultListener, lastRemainActivity));
            L.d(TAG, "App background");
        }
    }

    /**
     * Deferred body for the phone-side branch of checkAndRequestPermissions: it stores the request
     * and opens the screen with showLayer true.
     */
    private void prepareAndStartRequest(List<CheckingPermission> permissionList, RequestResultListener resultListener, Activity activity) {
        this.permissionList.clear();
        this.permissionList.addAll(permissionList);
        this.resultListener = resultListener;
        startRequestActivity(activity, true);
    }

    /**
     * Deferred body of requestWhenAppStarted: it stores the request and opens the phone-only
     * screen.
     */
    private void prepareRequestOnActivity(List<CheckingPermission> permissionList, RequestResultListener resultListener,  Activity activity) {
        this.permissionList.clear();
        this.permissionList.addAll(permissionList);
        this.resultListener = resultListener;
        startPermissionRequestActivity(activity);
    }

    /**
     * Marks the request finished and clears the front listener state, but does not clear
     * permissionList. Message 1 then takes the next action, including actions queued by
     * requestPermissionOnPhone, which then run on the message 1 path.
     */
    public void endRequestPermission() {
        state = STATE_END;
        activityStackListener.reset();
        handler.sendEmptyMessage(1);
        L.d(TAG, "STATE_END");
    }
    /**
     * False while the request screen on top reports getSettingResume as true. Otherwise it is true
     * whenever checkingPermission is set; skipRequestChecker relies on this.
     */
    public boolean isRequesting() {
        boolean isRequest;
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        boolean isSetting = false;
        if (topActivity instanceof PermissionRequestActivity) {
            isSetting = ((PermissionRequestActivity)topActivity).getSettingResume();
        }
        if (topActivity instanceof PermissionRequestActivity && isSetting) {
            isRequest = false;
        } else {
            isRequest = checkingPermission != null;
        }
        L.d(TAG, "isRequesting: result=" + isRequest + " : topActivity=" + topActivity
                + " ,settingResume=" + isSetting + " ,checkingPermission=" + checkingPermission);
        return isRequest;
    }
    /**
     * Reports the head permission's type to ActivityBridge as granted and removes it, so the next
     * element becomes the head. An empty list does nothing.
     */
    public void moveToNextPermission() {
        if (!permissionList.isEmpty()) {
            CheckingPermission permission = permissionList.get(0);
            ActivityBridge.getImpl().onPermissionResult(permission.permissionType(), true);
            permissionList.remove(permission);
        }
    }

    /**
     * Unregisters the listener and empties the static queue, which would otherwise outlive this
     * instance. It then stops the handler thread and drops the singleton, so getManager builds a
     * fresh one.
     */
    public void onDestroy() {
        if (activityStackListener != null) {
            ActivityStackManager.getInstance().removeActivityLifeListener(activityStackListener);
        }
        actions.clear();
        try {
            handlerThread.interrupt();
            handlerThread.quit();
        } catch (Exception e) {
            L.e(TAG, e);
        }
        instance = null;
    }

    /**
     * 投屏状态切换
     */
    public void onProjectionStateChanged(boolean isProjectionConnected) {
        // Losing projection cancels every request, except while the request screen is on top.
        L.d(TAG, "onProjectionStateChanged isProjectionConnected = " + isProjectionConnected);
        if (!isProjectionConnected && ! (ActivityStackManager.getInstance().getTopActivity() instanceof PermissionRequestActivity)) {
            cancelAllPermissionRequest();
        }
    }

    /**
     * Only logs; a change in connection does not change any request state.
     */
    public void onPxcConnectStateChanged(boolean isConnecting) {
        L.d(TAG, "onPxcConnectStateChanged isConnecting = " + isConnecting);
    }

    @Nullable
    public CheckingPermission getCheckingPermission() {
        return checkingPermission;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect the shown request.
     */
    @NonNull
    public ArrayList<CheckingPermission> getCheckingPermissionList() {
        return permissionList;
    }

    public String getContent() {
        return content;
    }

    /**
     * Marks STATE_REQUESTING and takes the head of permissionList as the shown permission,
     * together with its phone text. An empty list leaves state and fields unchanged.
     */
    public void preRequestPermission() {
        if (!permissionList.isEmpty()) {
            state = STATE_REQUESTING;
            checkingPermission = permissionList.get(0);
            content = checkingPermission.getContentOnPhone();
            L.d(TAG, "STATE_REQUESTING");
        } else {
            L.ps(TAG, "error permissionList size = 0");
        }
    }

    /**
     * The listener argument is only logged; the stored listener is cleared either way without
     * being called. With the request screen on top, its resume count is reset, it is finished only
     * for the easy connecting setting permission, and no message 1 is sent. Otherwise message 1
     * takes the next action.
     */
    public void removeRequest(RequestResultListener listener) {
        L.d(TAG, "listener = " + listener + "thisListener" + resultListener);
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity instanceof PermissionRequestActivity) {
            ((PermissionRequestActivity) activity).setResumeTimes(0);
            if (checkingPermission != null && checkingPermission.isEasyConnectingSettingPermission()) {
                activity.finish();
            }
        } else {
            handler.sendEmptyMessage(1);
        }
        state = STATE_END;
        L.d(TAG, "STATE_END");
        this.resultListener = null;
    }

    /**
     * STATE_NONE and STATE_END count as idle; only these two states let the handler dequeue.
     */
    public boolean isRequestState() {
        return state == STATE_REQUESTING || state == STATE_START;
    }

    /**
     * Clears the shown request and, if a permission layer is on top, either asks again on a
     * floating mirror or pops the layer without its callback.
     */
    public void reset() {
        List<CheckingPermission> permissionList = new ArrayList<>();
        // The permissions not yet granted are collected before the clear below. Example: [A
        // granted, B denied] leaves [B] for againRequest. If all are granted, nothing is asked
        // again and the floating mirror layer stays.
        for (CheckingPermission permission : this.permissionList) {
            if (permission.checkPermission() == CheckingPermission.PermissionState.STATE_GRANT)
                continue;
            permissionList.add(permission);
        }
        this.resultListener = null;
        this.content = null;
        this.checkingPermission = null;
        this.permissionList.clear();
        this.requestPermissionAction = null;
        Layer topLayer = LayerManager.get().getTop();
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (topLayer instanceof MirrorPermissionLayer) {
            if (OpenMirrorAppBridge.getImpl().isFloatMirror() && pxcForCar.supportFloatingMirror()) {
                if (!permissionList.isEmpty()) {
                    L.e(TAG, "againRequest permission");
                    ((MirrorPermissionLayer)topLayer).againRequest(permissionList);
                }
            } else {
                ((MirrorPermissionLayer)topLayer).skipCallBackPermissionWhenPop();
                LayerManager.get().pop();
            }
        }
    }

    /**
     * True only when there is no shown request and no queued action.
     */
    public boolean isEmptyPermission() {
        return permissionList.isEmpty() && PermissionRequestManager.actions.isEmpty();
    }

    /**
     * Drops the current listener and every queued action without calling their listeners; state
     * and the shown list are unchanged.
     */
    public void resetListener() {
        this.resultListener = null;
        synchronized (actions) {
            actions.clear();
        }
        L.d(TAG, "resetListener");
    }

    /**
     * A looser duplicate test than isSamePermission: any two lists that both contain the type-20
     * permission count as the same. It checks the shown list and the queued actions, but not the
     * in-flight action.
     */
    public boolean isSameAsRequestMirror(List<CheckingPermission> permission) {
        if (isContainProjectPermission(permission, this.permissionList)) {
            return true;
        }
        // 现在的权限列表里和待处理请求的权限列表进行对比是否有projection权限
        LinkedList<RequestPermissionAction> actions = PermissionRequestManager.actions;
        if (actions != null) {
            synchronized (actions) {
                for (RequestPermissionAction action : actions) {
                    if (action != null && isContainProjectPermission(permission, action.permissions)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Exact duplicate test against the shown list, every queued action, and the action the handler
     * has taken but not finished.
     */
    public boolean isSamePermission(List<CheckingPermission> permission) {
        if (isSameList(permission, this.permissionList)) {
            return true;
        }
        LinkedList<RequestPermissionAction> actions = PermissionRequestManager.actions;
        if (actions != null) {
            synchronized (actions) {
                for (RequestPermissionAction action : actions) {
                    if (action != null && isSameList(permission, action.permissions)) {
                        return true;
                    }
                }
            }
        }
        if (requestPermissionAction != null) {
            return isSameList(permission, requestPermissionAction.permissions);
        }
        return false;
    }

    /**
     * Queues like requestPermission but skips the pairing cover wait, the duplicate checks and the
     * car layer. It wakes the handler with message 2, which starts the phone-only path.
     */
    public void requestPermissionOnPhone(List<CheckingPermission> permissionList, @Nullable RequestResultListener resultListener) {
        RequestPermissionAction action = new RequestPermissionAction();
        if (permissionList != null) {
            action.permissions.addAll(permissionList);
        }
        action.resultListener = resultListener;
        L.d(TAG, "requestPermission actions size() = " + actions.size() + ", state = " + state);
        synchronized (actions) {
            if (actions.isEmpty() && (state == STATE_END || state == STATE_NONE)) {
                actions.addFirst(action);
                handler.sendEmptyMessage(2);
            } else {
                actions.addFirst(action);
            }
        }
    }


    /**
     * Runs on the handler thread. Message 1 leads to checkAndRequestPermissions and message 2 to
     * requestOnLastActivity.
     */
    public final class PermissionHandler extends Handler {
        public PermissionHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        boolean speechAlive = VoiceBridge.getImpl().isSpeechAlive();
                        L.d(TAG, "handleMessage actions size = " + actions.size() + ", state = " + state + ", speech is Alive = " + (speechAlive));
                        // While speech is active the message is retried every second;
                        // removeMessages keeps only one retry pending.
                        if (speechAlive) {
                            removeMessages(1);
                            sendEmptyMessageDelayed(1, 1000);
                        } else if ((state == STATE_END || state == STATE_NONE) && !actions.isEmpty()) {
                            synchronized (actions) {
                                requestPermissionAction = actions.pollLast();
                            }
                            if (requestPermissionAction == null) return;
                            // If everything is already granted, the listener gets true without any
                            // activity. The state is unchanged and message 1 takes the next one.
                            if (!PermissionCheck.isAllPermissionOk(requestPermissionAction.permissions)) {
                                dispatchRequestOnMain(requestPermissionAction.permissions, requestPermissionAction.resultListener);
                                return;
                            }
                            if (requestPermissionAction.resultListener != null) {
                                requestPermissionAction.resultListener.onResult(true);
                            }
                            requestPermissionAction = null;
                            sendEmptyMessage(1);
                        }
                        break;
                    case 2:
                        boolean speechAlive2 = VoiceBridge.getImpl().isSpeechAlive();
                        L.d(TAG, "handleMessage actions size = " + actions.size() + ", state = " + state + ", speech is Alive = " + (speechAlive2));
                        // Same one-second speech retry as message 1, kept separate by its own
                        // message code.
                        if (speechAlive2) {
                            removeMessages(2);
                            sendEmptyMessageDelayed(2, 1000);
                        } else if ((state == STATE_END || state == STATE_NONE) && !actions.isEmpty()) {
                            synchronized (actions) {
                                requestPermissionAction = actions.pollLast();
                            }
                            if (requestPermissionAction == null) return;
                            // Same shortcut as message 1 for fully granted actions, except that
                            // draining continues with message 2.
                            if (!PermissionCheck.isAllPermissionOk(requestPermissionAction.permissions)) {
                                requestOnLastActivity(requestPermissionAction.permissions, requestPermissionAction.resultListener);
                                return;
                            }
                            if (requestPermissionAction.resultListener != null) {
                                requestPermissionAction.resultListener.onResult(true);
                            }
                            requestPermissionAction = null;
                            sendEmptyMessage(2);
                        }
                        break;
                }
            } catch (Exception e) {
                // An exception drops this message and nothing posts it again, so the queue waits
                // for the next message 1 or 2.
                L.e(TAG, "handleMessage exception: " + e);
            }
        }
    }

    /**
     * Deferred work that runs once an activity of the app starts or resumes.
     */
    public interface OnShowFrontListener {
        void showFront();
    }

    /**
     * Holds at most one deferred request start and watches whether the request screen has been
     * left behind another activity.
     */
    public static class MyActivityStackListener extends ActivityStackManager.OnActivityLifeListener {
        /**
         * Set once a delayed run is posted, so later starts and resumes post nothing until
         * initForRequest or reset clears it.
         */
        private boolean frontShown = false;

        private OnShowFrontListener frontListener;
        private PermissionRequestActivity requestActivity;

        /**
         * Each call replaces the pending callback and re-arms scheduling; passing null cancels a
         * deferred start.
         */
        void initForRequest(OnShowFrontListener frontListener) {
            L.d(TAG, "init");
            this.frontListener = frontListener;
            frontShown = false;
            requestActivity = null;
        }

        private void showFrontListener() {
            L.d(TAG, "firstFront showFrontListener = " + frontListener);
            if (frontListener != null) {
                frontListener.showFront();
                frontListener = null;
            }
        }

        /**
         * The callback runs 1000 ms after the first start or resume that follows initForRequest,
         * and only if it is still set then. An initForRequest(null) within that second therefore
         * cancels it.
         */
        private void scheduleShowFront() {
            L.d(TAG, "showPermissionWhenFront: " + frontShown);
            if (!frontShown) {
                frontShown = true;
                CBThreadPoolExecutor.runOnMainThread(this::showFrontListener, 1000);
            }
        }


        /**
         * When another activity starts after the request screen was seen, skipRequestChecker is
         * rescheduled to run 300 ms later; a new start of the request screen cancels it.
         */
        @Override
        public void onActivityStart(Activity activity) {
            scheduleShowFront();
            if (activity instanceof PermissionRequestActivity) {
                requestActivity = (PermissionRequestActivity)activity;
                CBThreadPoolExecutor.removeOnMainDelayRunnable(skipRequestChecker);
            } else if (requestActivity != null) {
                CBThreadPoolExecutor.removeOnMainDelayRunnable(skipRequestChecker);
                CBThreadPoolExecutor.runOnMainThread(skipRequestChecker, 300);
            }
        }

        @Override
        public void onActivityResume(Activity activity) {
            scheduleShowFront();
        }

        /**
         * Finishes the remembered request screen when the app is started, a request is active and
         * some other activity is on top.
         */
        private final Runnable skipRequestChecker = new Runnable() {
            @Override
            public void run() {
                PermissionRequestManager manager = PermissionRequestManager.getManager();
                boolean request = manager.isRequesting();
                Activity top = ActivityStackManager.getInstance().getTopActivity();
                boolean topPermission = top instanceof PermissionRequestActivity;
                if (ActivityStackManager.getInstance().isAppStarted() && request && requestActivity != null && !topPermission) {
                    requestActivity.finish();
                    L.e(TAG, "skip request permission when permission background");
                }
            }
        };

        /**
         * Same effect as initForRequest(null), apart from the log line.
         */
        public void reset() {
            L.d(TAG, "reset");
            frontShown = false;
            requestActivity = null;
            frontListener = null;
        }
    }

    /**
     * One queued request: its own list of permissions and an optional callback.
     */
    public static class RequestPermissionAction {
        @NonNull
        public List<CheckingPermission> permissions = new ArrayList<>();
        @Nullable
        public RequestResultListener resultListener;
    }

   /**
    * Source-only annotation that lists the four state values; the state field itself does not
    * carry it.
    */
   @IntDef({STATE_NONE, STATE_START, STATE_REQUESTING, STATE_END})
   @Retention(RetentionPolicy.SOURCE)
   public @interface RequestState {}
}
