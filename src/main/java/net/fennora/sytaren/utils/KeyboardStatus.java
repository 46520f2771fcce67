/*
 * Tracks whether the soft keyboard is open for one activity by listening to global layouts on its
 * decor view and comparing the visible frame with the decor height. The results go into static
 * fields shared by every instance, so the most recent layout pass wins. init must run before any
 * layout is observed and destroy removes the listener again. When projection is connected, the
 * activity is told about each state change. Static helpers show or hide the keyboard, and the
 * EditText variants run on the main thread.
 */
package net.fennora.sytaren.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.ScreenParams;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;

public class KeyboardStatus {

    public static boolean keyboardShowing;
    public static double keyboardHeight;
    @NonNull
    public static final Rect visibleFrame = new Rect();
    public PXCForCar pxcForCar;
    public View decorView;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Holding the activity weakly means checkKeyboardState returns early once the activity is
     * gone.
     */
    public final WeakReference<BaseActivity> activityRef;

    public KeyboardStatus(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
        if (null == pxcForCar && null != activity) {
            pxcForCar = PXCService.getInstance(activity.getApplicationContext()).getPXCForCar();
            PXCService.getInstance(activity.getApplicationContext()).getPXCForRV();
        }
        layoutListener = () -> checkKeyboardState(activityRef.get());
    }

    public static double getKeyboardHeight() {
        return keyboardShowing ? keyboardHeight : 0f;
    }

    /**
     * Does nothing unless the context is an Activity with a focused view attached to a window.
     * keyboardShowing is cleared at once instead of waiting for the next layout pass.
     */
    public static void hideKeyboard(Context ctx) {
        if (ctx instanceof Activity) {
            View view = ((Activity) ctx).getCurrentFocus();
            if (view == null) return;
            IBinder iBinder = view.getWindowToken();
            if (iBinder == null) {
                return;
            }
            InputMethodManager manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(iBinder, 0);
                L.d("KeyboardStatus", "hideSoftInputFromWindow!");
                keyboardShowing = false;
            }
        }
    }

    public static void hideKeyboard(EditText editText) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            final InputMethodManager imm = (InputMethodManager) MainApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && editText != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } else {
                L.e("KeyboardStatus", "editText = " + editText);
            }
        });
    }

    public static boolean isKeyboardShow() {
        return keyboardShowing;
    }

    public final void checkKeyboardState(BaseActivity activity) {
        if (decorView == null) return;
        BaseActivity baseActivity = activityRef.get();
        if (baseActivity == null || !baseActivity.isShowing()) return;
        // Example: with a decor height of 2000 and a visible frame 1400 tall, the ratio is 0.7, so
        // the keyboard counts as shown with a height of 600 minus STATUS_BAR_HEIGHT. A visible
        // frame 1700 tall gives 0.85, so it counts as hidden.
        double decorHeight = decorView.getHeight();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        // Mid-rotation the decor still has the old orientation, its height the new visible width.
        if (decorHeight == visibleFrame.width()) return;
        double windowVisible = visibleFrame.bottom - visibleFrame.top;
        if (windowVisible / decorHeight < 0.8) {
            keyboardShowing = true;
            keyboardHeight = decorHeight - windowVisible - ScreenParams.STATUS_BAR_HEIGHT;
        } else {
            keyboardShowing = false;
            keyboardHeight = 0;
            // Runs on every layout pass without a keyboard, not only on the change from shown to
            // hidden.
            DeviceHelper.adapterFullScreen(baseActivity);
        }
        // The activity is notified only when it was passed in and projection is connected.
        // Otherwise only the static fields change.
        if (activity == null || !MediaProjectService.getInstance().isProjectionConnected()) return;
        activity.onBoardStateChangedWhenECConnect(keyboardShowing);

    }

    public void destroy() {
        if (decorView != null) {
            if (null != layoutListener)
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * The listener is added only if the activity is still alive. destroy then removes it from the
     * same decor view.
     */
    public void init() {
        Activity activity = activityRef.get();
        if (null != activity) {
            decorView = ((BaseActivity) activity).getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /** Focuses the field and opens the soft keyboard for it. */
    public static void showKeyboard(EditText editText) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            editText.requestFocus();
            InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
