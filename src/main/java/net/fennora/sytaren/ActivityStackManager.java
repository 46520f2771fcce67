/*
 * Tracks the app's activities through Application lifecycle callbacks, so callers can ask for the
 * top activity and whether any activity is started. onCreate must run first: it stores the
 * Application and registers the callback object. That object keeps a created-not-destroyed list
 * and a started list, sets the current activity on resume, and reports background when a stop
 * empties the started list. Starts may also schedule a delayed task that ends mirror projection.
 * Each lifecycle event is then passed to listeners held in a lock-guarded list, and a listener can
 * ask to be removed after it is called.
 */
package net.fennora.sytaren;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.sdk_communication.FennoRaRVHelper;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.KeyCodeEventUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;

/**
 * Application and Activity lifecycle management
 * 监听App此刻处于前台还是后台
 */
public class ActivityStackManager {
    private static final String TAG = "ActivityStackManager";

    /**
     * 获取App最上层的activity
     */
    @Nullable
    public Activity mCurrentActivity;

    /**
     * 活动activity堆栈
     */
    @NonNull
    public final CopyOnWriteArrayList<Activity> mActivityStartStack = new CopyOnWriteArrayList<>();

    /**
     * Activities that have been created and not yet destroyed
     */
    @NonNull
    public final CopyOnWriteArrayList<Activity> mActivityRemainStack = new CopyOnWriteArrayList<>();

    /**
     * Set by onCreate and null before that; the stop-mirror runnable passes it to
     * PXCService.getInstance.
     */
    @Nullable
    public Application mApplication;

    /**
     * Invoked only from onActivityStopped, and only when that stop leaves the started list empty.
     */
    @Nullable
    public OnAppBackgroundCallback mOnAppBackgroundCallback;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that first calls
     * getInstance; that thread must have a Looper or construction throws.
     */
    @NonNull
    public final Handler mHandler = new Handler();

    public String mOpenedPackageName;
    /**
     * Holds -1 until setOpenedPage stores a value.
     */
    protected int openedPage = -1;

    /**
     * Posted 200 ms after an activity starts, unless a mirror-retaining build flag is set. It does
     * nothing outside SDK builds. It also returns early in EC true-mirror mode, or when floating
     * mirror is both supported by the car side and enabled in the build. Otherwise it acts only if
     * MediaProjectService reports true mirror.
     */
    @NonNull
    public final Runnable mStopMirrorProjectionRunnable = () -> {
        if (BuildConfigBridge.getImpl().isSdk()) {
            boolean isTurMirror = MediaProjectService.getInstance().isTrueMirror();
            L.d(TAG, "mStopMirrorProjectionRunnable() isTrueMirror:" + isTurMirror);
            if (PXCService.getInstance(mApplication).getPXCForCar().isEcTrueMirror()) {
                L.d(TAG, "skip stop mirror when true mirror mode");
                return;
            }
            if(PXCService.getInstance(mApplication).getPXCForCar().supportFloatingMirror() && BuildConfigBridge.getImpl().isPxcFloatMirror()){
                L.d(TAG, "skip stop mirror when float mirror mode");
                return;
            }
            if (isTurMirror) {
                PXCForCar pxcForCar = PXCService.getInstance(mApplication).getPXCForCar();
                // DA products hand EC to the background and leave the true-mirror flag as it is.
                // The other branch stops the overlay and clears the flag.
                if (pxcForCar.isDAProduct()) {
                    pxcForCar.switchEc2Background("DAProduct type with onActivityStart");
                } else {
                    boolean screenOffOrLocked = ScreenBrightnessUtils.isScreenOffOrLocked();
                    L.d(TAG, "StopOverlayRunnable run() screenOffOrLocked: " + screenOffOrLocked);
                    // The overlay is stopped only while the screen is on and unlocked, but the
                    // true-mirror flag below is cleared in both cases.
                    if(!screenOffOrLocked){
                        FennoRaRVHelper.getInstance().stopOverLay(Integer.MAX_VALUE);
                    }
                    MediaProjectService.getInstance().setTrueMirror(false);
                }
            }
        }
    };

    /**
     * SINGLETON RESOURCE
     */
    public static volatile ActivityStackManager sInstance;

    /**
     * Public, so other instances can be built, but ActivityLifeListener always reads the state of
     * getInstance().
     */
    public ActivityStackManager() {
    }

    /**
     * Uses double-checked locking on the volatile sInstance, so the lock is taken only while the
     * instance is still null.
     */
    @NonNull
    public static ActivityStackManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityStackManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityStackManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Activities created or started before this call are never recorded, because nothing is
     * tracked until the callbacks are registered.
     */
    public void onCreate(@NonNull Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
        L.d(TAG, "onCreate() -->> application: " + application);
    }

    /**
     * Does nothing if onCreate never ran. It clears the current activity and the started list, but
     * it leaves mActivityRemainStack, the listeners and mApplication as they are.
     */
    public void onDestroy() {
        if (mApplication != null) {
            mCurrentActivity = null;
            mActivityStartStack.clear();
            mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallback);
            L.d(TAG, "onDestroy() -->>");
        }
    }

    public void setOnAppBackgroundCallback(@Nullable OnAppBackgroundCallback callback) {
        this.mOnAppBackgroundCallback = callback;
    }

    @Nullable
    public Activity getTopActivity() {
        return mCurrentActivity;
    }

    /**
     * Prefers the resumed activity. Otherwise it returns the newest created-not-destroyed one,
     * because onActivityCreated appends. Example: A and then B are created, and B was current but
     * is destroyed. mCurrentActivity becomes null, the list is [A], and A is returned.
     */
    @Nullable
    public Activity getLastRemainActivity() {
        if (mCurrentActivity != null) {
            L.d(TAG, "getLastRemainActivity: mCurrentActivity=" + mCurrentActivity);
            return mCurrentActivity;
        } else {
            final int size = mActivityRemainStack.size();
            if (size > 0) {
                final Activity activity = mActivityRemainStack.get(size - 1);
                L.d(TAG, "getLastRemainActivity: activity=" + activity);
                return activity;
            } else {
                L.d(TAG, "getLastRemainActivity: null");
                return null;
            }
        }
    }

    /**
     * True from an activity's start until its stop, for as long as at least one activity is
     * between the two.
     */
    public boolean isAppStarted() {
        return (mActivityStartStack.size() > 0);
    }

    public final Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            L.cd(TAG, "onActivityCreated() activity: " + activity);
            // Appending keeps creation order, so the last element is the newest live activity.
            mActivityRemainStack.add(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            L.cd(TAG, "onActivityStarted() activity: " + activity);
            // The contains check keeps a repeated start from adding a second entry. addIfAbsent
            // still guards the race, and only logs if another thread added the activity first.
            if (!mActivityStartStack.contains(activity)) {
                boolean addIfAbsent = mActivityStartStack.addIfAbsent(activity);
                if (!addIfAbsent) {
                    L.w(TAG, "onActivityStarted: mActivityStartStack.addIfAbsent failed, activity: " + activity);
                }
            }
            // If either flag is set, mirroring is kept. Otherwise any pending stop task is removed
            // before a new one is posted. Quick successive starts therefore push the 200 ms delay
            // back, and at most one task stays queued.
            if (BuildConfigBridge.getImpl().supportFrontMirror() ||
                BuildConfigBridge.getImpl().isOnlySupportMirror()) {
                L.w(TAG, "onActivityStarted: retain trueMirror!");
            } else {
                L.w(TAG, "onActivityStarted: quit trueMirror!");
                mHandler.removeCallbacks(mStopMirrorProjectionRunnable);
                mHandler.postDelayed(mStopMirrorProjectionRunnable, 200L);
            }
            // Runs after the activity is added, so listeners see a started list that already
            // contains it.
            notifyStart(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            L.cd(TAG, "onActivityResumed() activity: " + activity);
            // The current activity is replaced on each resume and is not cleared on pause. Only
            // onActivityDestroyed clears it.
            mCurrentActivity = activity;
            notifyResume(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            L.cd(TAG, "onActivityPaused() activity: " + activity);
            notifyPause(activity);
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            L.cd(TAG, "onActivityStopped() activity: " + activity);
            boolean remove = mActivityStartStack.remove(activity);
            if (!remove) {
                L.w(TAG, "onActivityStopped: mActivityStartStack.remove failed, activity=" + activity);
            }
            // An empty list means no activity is started. Example: A and B are started. When A
            // stops, the size is 1 and nothing happens. When B stops, the size is 0, so key
            // handling is told, the log is flushed and the callback gets B.
            if (mActivityStartStack.size() == 0) {
                KeyCodeEventUtil.onApp2Background();
                L.e(TAG, "onActivityStopped: app isBackground, flush log", true);
                VMBridge.getImpl().writeLog("ActivityStackManager onActivityStopped: app isBackground, [FLUSH LOG]", true);
                if (mOnAppBackgroundCallback != null) {
                    mOnAppBackgroundCallback.onBackground(activity);
                }
            }
            // The size is read after the removal, so the stop that empties the list reports 0.
            notifyStop(activity, mActivityStartStack.size());
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            L.cd(TAG, "onActivityDestroyed() activity: " + activity);
            mActivityRemainStack.remove(activity);
            // Cleared only when the destroyed activity is the current one; destroying an older
            // activity leaves it as is.
            if (activity == mCurrentActivity) {
                mCurrentActivity = null;
            }
        }
    };

    //==========================================================================================
    // activity life listener.
    //==========================================================================================

    public static abstract class OnActivityLifeListener {
        /**
         * whether remove perform callback.
         *
         * @param event "start", "resume" or "pause"
         *
         * @return remove
         */
        public boolean removeWhenCallback(String event) {
            // The default false keeps a listener registered after every event.
            return false;
        }

        public void onActivityStart(Activity activity) {
        }

        public void onActivityResume(Activity activity) {
        }

        public void onActivityStop(Activity activity, int startSize) {
        }

        public void onActivityPause(Activity activity) {
        }
    }

    /**
     * A plain ArrayList; every add, remove and notify method synchronizes on it.
     */
    @NonNull
    public final List<OnActivityLifeListener> activityLifeListeners = new ArrayList<>();

    /**
     * A listener already present by equals is not added again.
     */
    public void addActivityLifeListener(@NonNull OnActivityLifeListener listener) {
        synchronized (activityLifeListeners) {
            if (!activityLifeListeners.contains(listener)) {
                activityLifeListeners.add(listener);
                L.d(TAG, "addActivityLifeListener() listener:" + listener);
            }
        }
    }

    public void removeActivityLifeListener(@NonNull OnActivityLifeListener listener) {
        synchronized (activityLifeListeners) {
            activityLifeListeners.remove(listener);
            L.d(TAG, "removeActivityLifeListener() listener:" + listener);
        }
    }

    /**
     * Each listener is called while the lock is held, then asked through
     * removeWhenCallback("start") whether to drop it. Removal goes through the iterator. Calling
     * addActivityLifeListener or removeActivityLifeListener directly inside a callback would
     * change the ArrayList mid-loop, and its iterator would then throw
     * ConcurrentModificationException.
     */
    public final void notifyStart(Activity activity) {
        synchronized (activityLifeListeners) {
            for (Iterator<OnActivityLifeListener> iterator = activityLifeListeners.iterator(); iterator.hasNext(); ) {
                OnActivityLifeListener activityLifeListener = iterator.next();
                if (activityLifeListener != null) {
                    activityLifeListener.onActivityStart(activity);
                    if (activityLifeListener.removeWhenCallback("start")) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Same loop as notifyStart, with the event name "resume" passed to removeWhenCallback.
     */
    public final void notifyResume(Activity activity) {
        synchronized (activityLifeListeners) {
            for (Iterator<OnActivityLifeListener> iterator = activityLifeListeners.iterator(); iterator.hasNext(); ) {
                OnActivityLifeListener activityLifeListener = iterator.next();
                if (activityLifeListener != null) {
                    activityLifeListener.onActivityResume(activity);
                    if (activityLifeListener.removeWhenCallback("resume")) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * stackSize is the started-list size after the stopped activity was removed. Removal is
     * decided with the event name "pause", the same one notifyPause passes.
     */
    public final void notifyStop(Activity activity, int stackSize) {
        synchronized (activityLifeListeners) {
            for (Iterator<OnActivityLifeListener> iterator = activityLifeListeners.iterator(); iterator.hasNext(); ) {
                OnActivityLifeListener activityLifeListener = iterator.next();
                if (activityLifeListener != null) {
                    activityLifeListener.onActivityStop(activity, stackSize);
                    if (activityLifeListener.removeWhenCallback("pause")) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Same loop as the others, with "pause" as the event name. onActivityPaused calls it without
     * changing either activity list.
     */
    public final void notifyPause(Activity activity) {
        synchronized (activityLifeListeners) {
            for (Iterator<OnActivityLifeListener> iterator = activityLifeListeners.iterator(); iterator.hasNext(); ) {
                OnActivityLifeListener activityLifeListener = iterator.next();
                if (activityLifeListener != null) {
                    activityLifeListener.onActivityPause(activity);
                    if (activityLifeListener.removeWhenCallback("pause")) {
                        iterator.remove();
                    }
                }
            }
        }
    }


    /**
     * Receives the activity whose stop left the started list empty.
     */
    public interface OnAppBackgroundCallback {
        void onBackground(@NonNull Activity activity);
    }

    public void setOpenedPackageName(String appPackageName) {
        this.mOpenedPackageName = appPackageName;
    }

    public void setOpenedPage(int openedPage) {
        this.openedPage=openedPage;
    }

    public int getOpenedPage() {
        return openedPage;
    }

    /**
     * A listener for the app as a whole: onStartApp when its first activity starts, onExitApp when
     * its last one stops. Both run just after the dispatch, so they may unregister themselves.
     */
    public static abstract class ActivityLifeListener extends OnActivityLifeListener {
        @Nullable
        public abstract Activity getActivity();

        public abstract void onStartApp();

        public abstract void onExitApp();

        @Override
        public void onActivityStart(Activity activity) {
            // notifyStart runs after the activity joins the started list, so a size of 1 means it
            // is the only started activity. A second activity starting while the first is still
            // started sees 2, and onStartApp is not posted.
            if (getInstance().mActivityStartStack.size() == 1) {
                getInstance().mHandler.post(this::onStartApp);
            }
        }

        @Override
        public void onActivityStop(Activity activity, int startSize) {
            // startSize is counted after removal, so 0 means the last started activity has just
            // stopped.
            if (startSize == 0) {
                getInstance().mHandler.post(this::onExitApp);
            }
        }
    }
}
