package net.fennora.sytaren.common.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.TrueMirrorService;
import net.fennora.sytaren.bridge.ActivityBridgeImpl;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.utils.L;

/**
 * The app's screens as a whole, as the projection sees them: whether it is in front on the phone,
 * the car displays attached to a window and the root view shown on each, where the car's touches
 * and back key go, and which projection type runs. It is the projection's listener
 * (IMediaProjectionListener) once the SDK core starts.
 */
public class IBaseActivityImpl implements IMediaProjectionListener {

    private static final String TAG = "IBaseActivityImpl";
    private static volatile IBaseActivityImpl sInstance;
    private final SparseArray<Display> mAttachedDisplays = new SparseArray<>();
    private volatile ProjectionType mProjectionType = ProjectionType.STANDARD;
    /** The car screen's window on each attached car display. */
    private final PresentationCreator presentationCreator = new PresentationCreator();

    private IBaseActivityImpl() {
    }

    public static IBaseActivityImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (IBaseActivityImpl.class) {
                if (sInstance == null) {
                    sInstance = new IBaseActivityImpl();
                }
            }
        }
        return sInstance;
    }

    /** The app's process is the one the user sees. */
    public boolean isOnForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** The root view on the car display, null while none is shown there. */
    @Nullable
    public View getDisplayRootView(int displayId) {
        return VirtualScreenRootManager.get().getVirtualScreenRootView(displayId);
    }

    @Override
    public boolean isSplitScreenType() {
        return mProjectionType == ProjectionType.SPLIT_SCREEN;
    }

    @Override
    public boolean isStandardType() {
        return mProjectionType == ProjectionType.STANDARD;
    }

    @Override
    public boolean isVirtualMapType() {
        return mProjectionType == ProjectionType.VIRTUAL_MAP;
    }

    @Override
    public void switchForegroundIfOnBackground() {
        CheckFrontAppUtils.switchForegroundIfOnBackground();
    }

    @Override
    public void onProjectionTypeChanged(@NonNull ProjectionType type, int viewType) {
        L.d(TAG, "onProjectionTypeChanged " + mProjectionType + " -> " + type);
        mProjectionType = type;
        EcManager.toHomes(home -> home.onProjectionTypeChanged(type));
    }

    @Override
    public void onAttachedDisplayToWindow(@NonNull Display display, int displayId, int displayType) {
        L.d(TAG, "onAttachedDisplayToWindow displayId:" + displayId + ", type:" + displayType);
        synchronized (mAttachedDisplays) {
            mAttachedDisplays.put(displayId, display);
        }
        presentationCreator.showPresentation(display, displayId, displayType, mProjectionType);
        if (displayId == Display.DEFAULT_DISPLAY) {
            ActivityBridgeImpl.setPresentation(presentationCreator.getPresentation(displayId));
        }
    }

    @Override
    public void onDetachedDisplayFromWindow(int displayId) {
        L.d(TAG, "onDetachedDisplayFromWindow displayId:" + displayId);
        synchronized (mAttachedDisplays) {
            mAttachedDisplays.remove(displayId);
        }
        presentationCreator.releasePresentation(displayId, "onDetachedDisplayFromWindow");
        if (displayId == Display.DEFAULT_DISPLAY) {
            ActivityBridgeImpl.setPresentation(null);
        }
    }

    @Override
    public boolean isDisplayAttached(int displayId) {
        synchronized (mAttachedDisplays) {
            return mAttachedDisplays.get(displayId) != null;
        }
    }

    @Override
    public void onProjectionConnectStatusChange(boolean isConnected) {
        L.d(TAG, "onProjectionConnectStatusChange " + isConnected);
        if (!isConnected) {
            mProjectionType = ProjectionType.STANDARD;
        }
        EcManager.toHomes(home -> home.onProjectionStatusChanged(isConnected));
    }

    /** The car display's root lays itself out again for the new orientation. */
    @Override
    public void onCarOrientationChanged(int displayId) {
        View root = getDisplayRootView(displayId);
        if (root != null) {
            CBThreadPoolExecutor.runOnMainThread(root::requestLayout);
        }
    }

    /** The app has no system display of its own; the projection then makes a virtual one. */
    @Nullable
    @Override
    public Display onCreateSystemDisplay(int displayId, int width, int height, int density, @NonNull Surface surface) {
        return null;
    }

    @Override
    public void onReleaseSystemDisplay(int displayId) {
        L.d(TAG, "onReleaseSystemDisplay displayId:" + displayId);
    }

    /** A touch of the car goes to the root view shown on that car display, on the main thread. */
    @Override
    public void dispatchTouchEventFromCar(MotionEvent event, int displayId) {
        View root = getDisplayRootView(displayId);
        if (root == null) {
            L.d(TAG, "no root on display " + displayId);
            return;
        }
        // The caller recycles its event once this returns; the main thread gets a copy.
        MotionEvent copy = MotionEvent.obtain(event);
        CBThreadPoolExecutor.runOnMainThread(() -> {
            root.dispatchTouchEvent(copy);
            copy.recycle();
        });
    }

    @Override
    public void onCarBackPressed(int displayId) {
        VirtualScreenRootView root = VirtualScreenRootManager.get().getVirtualScreenRootView(displayId);
        if (root != null) {
            CBThreadPoolExecutor.runOnMainThread(root::onCarBackPressed);
        }
    }

    /** The car's authorisation message, shown on the phone's top screen. */
    @Override
    public void showAuthDialog(String title, String content) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            if (activity == null || activity.isFinishing()) {
                L.d(TAG, "showAuthDialog without a screen: " + title);
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }

    /** The screen-capture permission is asked through TrueMirrorService, which keeps the projection. */
    @Override
    public void requestMediaProjection(OnRequestMediaProjectionCallback callback) {
        TrueMirrorService.requestMediaProjection(callback);
    }
}
