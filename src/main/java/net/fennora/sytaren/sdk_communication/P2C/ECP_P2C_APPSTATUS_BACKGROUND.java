/*
 * Builds the request that reports the phone's screen geometry and input options. The constructor
 * prepares a JSON object once, setMode can adjust it, and preRequest serializes it into the
 * request body. The constructor reads the real display size and rotation and decides whether width
 * and height are swapped. It also records landscape state in the shared static isLand, so that a
 * later construction while the screen is off or locked reuses it. MirrorOverlayPos describes a
 * rectangle, optionally with a nested uncovered area, and is serialized into the same JSON.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_APPSTATUS_BACKGROUND extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_APPSTATUS_BACKGROUND.class.getSimpleName();
    public static final int CMD = 0x20030;
    /***
     * enum {
     *     ECP_MIRROR_MODE_SAME = 1,
     *     ECP_MIRROR_MODE_SPLIT = 2,
     * }
     */
    public static final int ECP_MIRROR_MODE_SAME = 1;
    public static final int ECP_MIRROR_MODE_SPLIT = 2;
    // overlay透明窗
    public static final int ECP_MIRROR_MODE_SPLIT_OVERLAY = 3;
    /**
     * Shared by all instances. It is written only when the screen is on and no orientation is
     * forced, and it is read in place of the live rotation while the screen is off or locked.
     */
    public static boolean isLand = false;
    @NonNull
    public final JSONObject jsonObject;

    public static class MirrorOverlayPos {
        public int x;
        public int y;
        public int width;
        public int height;
        /**
         * Optional nested rectangle; toJSONObject recurses into it, so a chain of nested areas is
         * written as nested objects.
         */
        public @Nullable MirrorOverlayPos uncoveredArea;

        public MirrorOverlayPos(int x, int y, int width, int height){
           this(x, y, width, height, null);
        }
        public MirrorOverlayPos(int x, int y, int width, int height, @Nullable MirrorOverlayPos uncoveredArea) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.uncoveredArea = uncoveredArea;
        }
        /**
         * A JSON failure is logged and the partly filled object is still returned, so callers
         * always receive a non-null object.
         */
        public @NonNull JSONObject toJSONObject() {
            JSONObject mirrorOverlayPosJson = new JSONObject();
            try {
                mirrorOverlayPosJson.put("x",x);
                mirrorOverlayPosJson.put("y",y);
                mirrorOverlayPosJson.put("width",width);
                mirrorOverlayPosJson.put("height",height);
                if(uncoveredArea != null) {
                    mirrorOverlayPosJson.put("uncoveredArea",uncoveredArea.toJSONObject());
                }
            } catch (JSONException e) {
                L.e(ECP_P2C_APPSTATUS_BACKGROUND.TAG, e);
            }
            return mirrorOverlayPosJson;
        }
        @Override
        public @NonNull String toString(){
            return toJSONObject().toString();
        }
    }
    public ECP_P2C_APPSTATUS_BACKGROUND(@NonNull Context context, boolean isAccessibilityServiceEnabled,
                                 boolean enableOpenAoaHid, @Nullable MirrorOverlayPos mirrorOverlayPos){
        // -1 means no forced orientation, so the live display rotation and the screen-off logic
        // decide what is reported.
        this(context, isAccessibilityServiceEnabled, enableOpenAoaHid,mirrorOverlayPos, -1);
    }
    /**
     * -1 stands for no forced orientation, matching the constructor parameter's convention.
     */
    public int forceOrientation = -1;
    public ECP_P2C_APPSTATUS_BACKGROUND(@NonNull Context context, boolean isAccessibilityServiceEnabled,
                                        boolean enableOpenAoaHid,
                                        @Nullable MirrorOverlayPos mirrorOverlayPos, int forceOrientation) {
        super(context);
        boolean notifyLand = false;
        boolean notifySwap = false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        int rotation = display.getRotation();
        // Width is always the shorter side and height the longer, whatever the rotation. A
        // 2400x1080 reading in landscape still gives width 1080 and height 2400; any swap happens
        // only when the JSON is built.
        width = Math.min(point.x, point.y);
        height = Math.max(point.x, point.y);

        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            // 横屏
            notifyLand = true;
        }

        // A forced orientation overrides everything and leaves isLand untouched. ROTATION_90 or
        // ROTATION_270 swaps the sides and is sent as the rotation, while ROTATION_0 or
        // ROTATION_180 keeps the portrait sides.
        if(forceOrientation != -1) {
            notifySwap = forceOrientation == Surface.ROTATION_90 || forceOrientation == Surface.ROTATION_270;
            rotation = forceOrientation;
        }  else {
            // While the screen is off or locked, the saved isLand state wins. If it was landscape,
            // the rotation is reported as ROTATION_90 with the sides swapped; otherwise the live
            // landscape reading decides the swap.
            if (ScreenBrightnessUtils.isScreenOffOrLocked()) {
                if (isLand) {
                    // 横屏
                    notifySwap = true;
                    rotation = Surface.ROTATION_90;
                } else {
                    notifySwap = notifyLand;
                }
            } else {
                // The live orientation is stored in isLand only while the screen is on, for use by
                // later screen-off constructions.
                isLand = notifyLand;
                notifySwap = notifyLand;
            }
        }

        jsonObject = new JSONObject();
        try {
            jsonObject.put("displayRotation", rotation);
            // With width 1080, height 2400, live rotation ROTATION_90 and the screen on, this
            // gives displayRotation 1, width 2400 and height 1080.
            jsonObject.put("width", notifySwap ? height : width);
            jsonObject.put("height", notifySwap ? width : height);
            jsonObject.put("enableAccessibility", isAccessibilityServiceEnabled);
            jsonObject.put("enableAOAHid", enableOpenAoaHid);
            if (mirrorOverlayPos != null) {
                jsonObject.put("mirrorOverlayPos", mirrorOverlayPos.toJSONObject());
            }
        } catch (JSONException e) {
            L.e(TAG, e);
        }
    }

    /**
     * Portrait sides (shorter, longer) set by the constructor; setMode reuses them unswapped for
     * split mode.
     */
    public int width;
    public int height;

    /**
     * Split mode overwrites the constructor's rotation and size with ROTATION_0 and the portrait
     * sides; other modes only add the mode key. This takes effect only if it is called before
     * preRequest serializes the object.
     */
    public void setMode(int mode) {
        try {
            jsonObject.put("mode", mode);
            if (mode == ECP_MIRROR_MODE_SPLIT) {
                jsonObject.put("displayRotation", Surface.ROTATION_0);
                jsonObject.put("width", width);
                jsonObject.put("height", height);
            }
        } catch (JSONException e) {
            L.e(TAG, e);
        }
    }

    @Override
    public int preRequest() {
        // Serialized at send time, so setMode changes made after construction are included.
        mCmdBaseReq.setByteData(jsonObject.toString().getBytes());
        return 0;
    }

    @Override
    public @NonNull String toString() {
        return super.toString() + " " + jsonObject;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
