package net.fennora.sytaren.common.base;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.InputEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.Protocol;

/**
 * Replays the head unit's touches and keys on the phone. Car coordinates are mapped onto the
 * phone's screen or virtual display; a display that the project draws itself (split screen,
 * virtual map, car root screen) gets the event through IMediaProjectionListener, the phone's own
 * screen through the system's input injection or, for the accessibility control type, as a
 * gesture of the accessibility service.
 */
public class ReverseControlEventInput {

    private static final String TAG = "ReverseControlEventInput";

    public final MediaProjectService mService;
    /** Active pointers by slot, in car order. */
    public final SparseArray<PointF> mPoints = new SparseArray<>();
    public long mDownTime;
    public int mCutoutHeight;
    public int mStatusHeight;
    public int mNavigationBarHeight;
    public boolean mFullScreen = true;
    /** Start of the accessibility stroke in progress. */
    @Nullable
    public PointF mGestureStart;
    public long mGestureStartTime;

    public ReverseControlEventInput(@NonNull MediaProjectService service) {
        mService = service;
    }

    public void setActivitySize(int cutoutHeight, int statusHeight, int navigationBarHeight, boolean fullScreen) {
        mCutoutHeight = cutoutHeight;
        mStatusHeight = statusHeight;
        mNavigationBarHeight = navigationBarHeight;
        mFullScreen = fullScreen;
        L.d(TAG, "setActivitySize: cutout=" + cutoutHeight + ", status=" + statusHeight
                + ", navigation=" + navigationBarHeight + ", fullScreen=" + fullScreen);
    }

    public synchronized void resetAllPoint() {
        mPoints.clear();
        mGestureStart = null;
    }

    /**
     * Maps (x, y) of a srcWidth x srcHeight car picture onto a dstWidth x dstHeight screen that the
     * picture shows whole and centred. Returns the scale, or 0 when the point lies outside the
     * screen's picture.
     */
    public static float mapPoint(int orientation, int x, int y, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                 @NonNull PointF out, String tag, @NonNull StringBuilder log) {
        log.append(tag).append(" orientation:").append(orientation)
                .append(" (").append(x).append(',').append(y).append(") ")
                .append(srcWidth).append('x').append(srcHeight).append("->").append(dstWidth).append('x').append(dstHeight);
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            log.append(" bad size");
            return 0.0f;
        }
        float scale = Math.min(srcWidth / (float) dstWidth, srcHeight / (float) dstHeight);
        float offsetX = (srcWidth - dstWidth * scale) / 2f;
        float offsetY = (srcHeight - dstHeight * scale) / 2f;
        float outX = (x - offsetX) / scale;
        float outY = (y - offsetY) / scale;
        log.append(" out:(").append(outX).append(',').append(outY).append(')');
        if (outX < 0 || outY < 0 || outX > dstWidth || outY > dstHeight) {
            log.append(" outside");
            return 0.0f;
        }
        out.set(outX, outY);
        return scale;
    }

    public void injectMotionEventSplit(@NonNull Protocol.ReqConfigCapture configCapture, @NonNull Protocol.ReqScreenEvent event,
                                       @NonNull Point realScreenSize, int rotation, boolean isRealRes, int displayId)
            throws InvocationTargetException, IllegalAccessException {
        int width = isRealRes && configCapture.realDeviceWidth > 0 ? configCapture.realDeviceWidth : configCapture.deviceWidth;
        int height = isRealRes && configCapture.realDeviceHeight > 0 ? configCapture.realDeviceHeight : configCapture.deviceHeight;
        injectMapped(event, width, height, realScreenSize, rotation, displayId, "split", false);
    }

    public void injectMotionEventByRV(@NonNull Protocol.ReqConfigCapture configCapture, @NonNull Protocol.ReqScreenEvent event,
                                      @NonNull Point realScreenSize, int rotation)
            throws InvocationTargetException, IllegalAccessException {
        injectMapped(event, configCapture.deviceWidth, configCapture.deviceHeight, realScreenSize, rotation, 0, "rv", false);
    }

    public void injectMotionEventAccessibility(@NonNull Protocol.ReqConfigCapture configCapture, @NonNull Protocol.ReqScreenEvent event,
                                               @NonNull Point realScreenSize, int rotation)
            throws InvocationTargetException, IllegalAccessException {
        injectMapped(event, configCapture.deviceWidth, configCapture.deviceHeight, realScreenSize, rotation, 0, "accessibility", true);
    }

    public final void injectMapped(@NonNull Protocol.ReqScreenEvent event, int srcWidth, int srcHeight, @NonNull Point dstSize,
                                   int rotation, int displayId, String tag, boolean accessibility)
            throws InvocationTargetException, IllegalAccessException {
        PointF out = new PointF();
        StringBuilder log = new StringBuilder();
        float scale = mapPoint(rotation, event.pointX, event.pointY, srcWidth, srcHeight, dstSize.x, dstSize.y, out, tag, log);
        L.v(TAG, log.toString());
        if (scale == 0.0f && isKey(event.keyValue) == 0) {
            return;
        }
        long when = SystemClock.uptimeMillis();
        if (accessibility && isKey(event.keyValue) == 0 && dispatchGesture(event.eventType, out.x, out.y, when)) {
            return;
        }
        injectMotionEvent(android.view.InputDevice.SOURCE_TOUCHSCREEN, event.eventType, event.keyValue, when,
                out.x, out.y, 1.0f, displayId, event.slot);
    }

    public void injectMotionEvent(int source, int action, int keyCode, long when, float x, float y, float pressure, int displayId)
            throws InvocationTargetException, IllegalAccessException {
        injectMotionEvent(source, action, keyCode, when, x, y, pressure, displayId, 0);
    }

    public synchronized void injectMotionEvent(int source, int action, int keyCode, long when, float x, float y, float pressure,
                                               int displayId, int slot)
            throws InvocationTargetException, IllegalAccessException {
        IMediaProjectionListener listener = mService.mOutListener;
        int key = isKey(keyCode);
        if (key != 0) {
            // Keys act once, on their release.
            if (action == MotionEvent.ACTION_UP) {
                handleKey(key, displayId, listener);
            }
            return;
        }
        MotionEvent motionEvent = obtainEvent(source, action, when, x, y, pressure, slot);
        if (motionEvent == null) {
            return;
        }
        try {
            if (listener != null && listener.isDisplayAttached(displayId)) {
                if (displayId == 0 && !mFullScreen) {
                    motionEvent.offsetLocation(0, -Math.max(mStatusHeight, mCutoutHeight));
                }
                listener.dispatchTouchEventFromCar(motionEvent, displayId);
            } else {
                injectBySystem(motionEvent);
            }
        } finally {
            motionEvent.recycle();
        }
    }

    /**
     * Builds the event of all pointers down, slot by slot; a second finger turns DOWN/UP into
     * POINTER_DOWN/POINTER_UP. Returns null for an UP or MOVE of no known pointer.
     */
    @Nullable
    public final MotionEvent obtainEvent(int source, int action, long when, float x, float y, float pressure, int slot) {
        int masked = action & MotionEvent.ACTION_MASK;
        if (masked == MotionEvent.ACTION_DOWN || masked == MotionEvent.ACTION_POINTER_DOWN) {
            if (mPoints.size() == 0) {
                mDownTime = when;
            }
            mPoints.put(slot, new PointF(x, y));
        } else if (mPoints.indexOfKey(slot) < 0) {
            L.w(TAG, "no pointer for slot " + slot + ", action " + action);
            return null;
        } else {
            mPoints.get(slot).set(x, y);
        }
        int count = mPoints.size();
        int index = mPoints.indexOfKey(slot);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = mPoints.keyAt(i);
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = mPoints.valueAt(i).x;
            coords[i].y = mPoints.valueAt(i).y;
            coords[i].pressure = pressure;
            coords[i].size = 1.0f;
        }
        int realAction = masked;
        if (count > 1 && (masked == MotionEvent.ACTION_DOWN || masked == MotionEvent.ACTION_POINTER_DOWN)) {
            realAction = MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        } else if (count > 1 && (masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_POINTER_UP)) {
            realAction = MotionEvent.ACTION_POINTER_UP | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        } else if (masked == MotionEvent.ACTION_POINTER_UP) {
            realAction = MotionEvent.ACTION_UP;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, when, realAction, count, properties, coords,
                0, 0, 1.0f, 1.0f, 0, 0, source, 0);
        if (masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_POINTER_UP || masked == MotionEvent.ACTION_CANCEL) {
            mPoints.remove(slot);
            if (masked == MotionEvent.ACTION_CANCEL) {
                mPoints.clear();
            }
        }
        return event;
    }

    /** Returns the Protocol key code for the car's home/menu/back keys, else 0. */
    public static int isKey(int keyCode) {
        if (keyCode == Protocol.KEYCODE_HOME || keyCode == Protocol.KEYCODE_MENU || keyCode == Protocol.KEYCODE_BACK) {
            return keyCode;
        }
        return 0;
    }

    public final void handleKey(int key, int displayId, @Nullable IMediaProjectionListener listener) {
        L.d(TAG, "handleKey: 0x" + Integer.toHexString(key) + ", displayId:" + displayId);
        if (key == Protocol.KEYCODE_BACK) {
            if (listener != null) {
                listener.onCarBackPressed(displayId);
            }
        } else if (key == Protocol.KEYCODE_HOME) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getInstance().startActivity(home);
        }
    }

    /**
     * The phone's own screen: the system's input injection (hidden InputManager API). Returns
     * false when the system refuses it.
     */
    public final boolean injectBySystem(@NonNull InputEvent event) throws InvocationTargetException, IllegalAccessException {
        try {
            Method getInstance = InputManager.class.getDeclaredMethod("getInstance");
            Object inputManager = getInstance.invoke(null);
            Method inject = InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class);
            Object ret = inject.invoke(inputManager, event, 0);
            return Boolean.TRUE.equals(ret);
        } catch (NoSuchMethodException e) {
            L.e(TAG, "injectBySystem: " + e);
            return false;
        }
    }

    /**
     * Collects DOWN to UP into one stroke of the accessibility service. Returns false when there
     * is no service.
     */
    public final boolean dispatchGesture(int action, float x, float y, long when) {
        IMediaProjectionListener listener = mService.mOutListener;
        AccessibilityService service = listener != null ? listener.getAccessibilityService() : null;
        if (service == null) {
            return false;
        }
        int masked = action & MotionEvent.ACTION_MASK;
        if (masked == MotionEvent.ACTION_DOWN) {
            mGestureStart = new PointF(x, y);
            mGestureStartTime = when;
        } else if (masked == MotionEvent.ACTION_UP && mGestureStart != null) {
            Path path = new Path();
            path.moveTo(mGestureStart.x, mGestureStart.y);
            path.lineTo(x, y);
            long duration = Math.max(1, when - mGestureStartTime);
            GestureDescription gesture = new GestureDescription.Builder()
                    .addStroke(new GestureDescription.StrokeDescription(path, 0, duration))
                    .build();
            mGestureStart = null;
            return service.dispatchGesture(gesture, null, null);
        }
        return true;
    }
}
