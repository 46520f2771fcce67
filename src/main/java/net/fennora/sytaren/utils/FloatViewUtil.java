/*
 * Shows two kinds of overlay window through the system WindowManager from one lazily created
 * singleton: a caller-supplied view that can be dragged around, and a text toast at the bottom
 * centre that hides itself. addFloatView adds the draggable view once and tracks it in floatView
 * until removeFloatView takes it out, and its touch listener moves the window through
 * onFloatViewTouch. addFloatToast either updates the showing FloatToastView or adds a new one, and
 * each call restarts a 2-second timer whose main-thread message removes the toast. The
 * WindowManager is fetched once and cached for both paths.
 */
package net.fennora.sytaren.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.view.FloatToastView;

/**
 * <p/>
 * 悬浮提示视图显示
 */
public class FloatViewUtil {

    public static volatile FloatViewUtil instance;

    public WindowManager windowManager;
    public View floatView;

    public FloatToastView toastView;
    /**
     * Offset between the raw pointer position at ACTION_DOWN and the window's x and y; ACTION_MOVE
     * subtracts it so the window keeps the same grab point under the finger.
     */
    public float downX;
    public float downY;

    /**
     * Bound to the main looper, so the toast is removed on the UI thread whichever thread
     * scheduled it; what 1 is the toast timeout, and clearing toastView makes the next
     * addFloatToast add a new view.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (1 == msg.what) {
                Application application = MainApplication.getInstance();
                if (null != toastView) {
                    obtainWindowManager(application).removeView(toastView);
                    toastView = null;
                }
            }
        }
    };

    public static FloatViewUtil get() {
        if (instance == null) {
            synchronized (FloatViewUtil.class) {
                if (null == instance) {
                    instance = new FloatViewUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The first context passed decides the cached WindowManager; contexts passed later are
     * ignored.
     */
    public final WindowManager obtainWindowManager(Context context) {
        if (null == windowManager) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * 这种view触摸事件移位定位的方法应在ui线程中使用
     * 防止出现异常
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addFloatView(Context context, View floatView) {
        // Only one draggable view is shown at a time; while one is tracked, later calls do
        // nothing, even with a different view.
        if (isFloatViewShowing()) {
            return;
        }
        if (null != floatView) {
            final Context application = context.getApplicationContext();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // TYPE_APPLICATION_OVERLAY is required from Android O on and TYPE_PHONE is used below
            // it; both need the app to hold the overlay permission.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
//            FLAG_NOT_TOUCH_MODAL 保证window以外的点击会由window下层的window处理
            params.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // 布局的位置 居中
            params.gravity = Gravity.CENTER;
            params.width = DimenUtil.dp2PixelSize(context, 220);
            params.height = DimenUtil.dp2PixelSize(context, 40);

            floatView.setClickable(true);
            // The listener captures this params object, so each move edits the same layout the
            // view was added with.
            floatView.setOnTouchListener((v, event) -> onFloatViewTouch(params, application, floatView, v, event));
            // floatView is recorded only after addView returns, so if adding throws, no view is
            // reported as showing.
            obtainWindowManager(application).addView(floatView, params);
            this.floatView = floatView;
        }
    }

    public boolean isFloatViewShowing() {
        return null != floatView;
    }

    /**
     * Does nothing when no view is tracked, so a second call is a no-op.
     */
    public void removeFloatView(Context context) {
        if (null != floatView) {
            obtainWindowManager(context).removeView(floatView);
            floatView = null;
        }
    }

    /**
     * The window offset from its centred position moves by the pointer movement since ACTION_DOWN,
     * e.g. from (0,0), down at (100,200), move to (130,180) gives x=30, y=-20. DOWN and UP return false so the
     * clickable view still handles them.
     */
    public final boolean onFloatViewTouch(WindowManager.LayoutParams params, Context context, View floatView, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX() - params.x;
                downY = event.getRawY() - params.y;
                return false;
            case MotionEvent.ACTION_UP:
                return false;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                //更新位置
                int newX = (int) (moveX - downX);
                int newY = (int) (moveY - downY);
                params.x = newX;
                params.y = newY;
                WindowManager wm = obtainWindowManager(context);
                wm.updateViewLayout(floatView, params);
                return true;
            default:
                break;
        }
        return false;
    }


    /**
     * Uses the application instance rather than a caller context, so the toast does not need an
     * activity, and repeated calls just change the text.
     */
    public void addFloatToast(String text) {
        Application application = MainApplication.getInstance();
        //初始化布局参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        //设置图片格式效果为透明
        params.format = PixelFormat.RGBA_8888;
//            FLAG_NOT_TOUCH_MODAL 保证window以外的点击会由window下层的window处理
        params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // 布局的位置 底部居中
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A toast already showing only gets the new text; its window is not re-added, so the
        // params built above are used only when a new view is added.
        if (null != this.toastView) {
            toastView.updateText(text);
            L.d("FloatViewUtil", "addFloatToast update: " + text);
        } else {
            this.toastView = new FloatToastView(application);
            toastView.updateText(text);
            L.d("FloatViewUtil", "addFloatToast new text: " + text);
            //添加toastView
            obtainWindowManager(application).addView(toastView, params);
        }
        // Dropping the pending timeout before posting a new one keeps the toast up for 2 seconds
        // after the latest call, so calls at 0 s and 1.5 s remove it at 3.5 s.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);
    }
}
