/*
 * Packs a list of touch points into a binary command for the peer. Callers add AppScreenEvent
 * entries, and preRequest writes them in insertion order as 10-byte records. sendMoveUpEvent is a
 * ready-made gesture: it builds a whole vertical drag in the middle of a rectangle and hands it to
 * PXCService's addSendCmdIfConnected.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机APP触屏事件
 *
 */

public class ECP_P2C_SCREEN_EVENT extends SendCmdProcessor {
    public static final int CMD = 0x60000050;
    public static final String TAG = "ECP_P2C_SCREEN_EVENT";
    @NonNull
    public final List<AppScreenEvent> appScreenEvents = new ArrayList<>();

    public ECP_P2C_SCREEN_EVENT(@NonNull Context context) {
        super(context);
    }

    public void addScreenEvent(@NonNull AppScreenEvent appScreenEvent) {
        appScreenEvents.add(appScreenEvent);
    }

    /**
     * 模拟整体滑动
     */
    public static void sendMoveUpEvent(Rect screenRect) {
        // Example: a rect with left 0, top 0, width 1080 and height 1920 gives a start point of
        // (540, 1160) and an end y of 760, which is a 400-pixel drag upward.
        final int touchStartX = screenRect.left + (screenRect.width() / 2);
        final int touchStartY = screenRect.top + (screenRect.height() / 2) + 200;
        final int intervalPixel = 20;
        final int touchEndY = touchStartY - 400;
        final Context context = MainApplication.getInstance();
        ECP_P2C_SCREEN_EVENT screenEvent = new ECP_P2C_SCREEN_EVENT(context);
        screenEvent.addScreenEvent(new AppScreenEvent((short) 2, touchStartX, touchStartY));
        // deltaY takes the values 1, 21, ..., 381, so the example adds 20 type-3 points from y
        // 1159 to y 779 between the type-2 start point and the type-1 end point, 22 events in all.
        for (int deltaY = 1; deltaY < touchStartY - touchEndY; deltaY += intervalPixel) {
            screenEvent.addScreenEvent(new AppScreenEvent((short) 3, touchStartX, touchStartY - deltaY));
        }
        screenEvent.addScreenEvent(new AppScreenEvent((short) 1, touchStartX, touchStartY - 400));
        PXCService.getInstance(context).getPXCForCar().addSendCmdIfConnected(screenEvent);
    }

    @NonNull
    @Override
    public String toString() {

        return super.toString() + " " + appScreenEvents;
    }

    @Override
    public int preRequest() {
        final int mCount = appScreenEvents.size();
        if (mCount > 0) {
            // Each event is five 2-byte shorts, so 22 events need 220 bytes; with no events, no
            // payload is set.
            final int dataSize = mCount * 10;
            final byte[] data = new byte[dataSize];
            // Every short is written little-endian, and the order eventType, pointX, pointY, slot,
            // keyValue fixes the layout of each record.
            ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            for (AppScreenEvent event : appScreenEvents) {
                byteBuffer.putShort(event.eventType);
                byteBuffer.putShort(event.pointX);
                byteBuffer.putShort(event.pointY);
                byteBuffer.putShort(event.slot);
                byteBuffer.putShort(event.keyValue);
            }

            mCmdBaseReq.setByteData(data);
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    public static class AppScreenEvent {
        public short eventType;
        public short pointX;
        public short pointY;
        public short slot;
        public short keyValue;

        /**
         * Shorthand for a point whose slot and keyValue are both 0.
         */
        public AppScreenEvent(short eventType, int pointX, int pointY) {
            this(eventType, pointX, pointY, 0, 0);
        }

        public AppScreenEvent(short eventType, int pointX, int pointY, int slot, int keyValue) {
            this.eventType = eventType;
            // Values are narrowed to short, so a coordinate above 32767 wraps to a negative number
            // instead of failing.
            this.pointX = (short) pointX;
            this.pointY = (short) pointY;
            this.slot = (short) slot;
            this.keyValue = (short) keyValue;
        }

        @NonNull
        @Override
        public String toString() {
            final JSONObject object = new JSONObject();
            try {
                object.put("eventType", eventType);
                object.put("pointX", pointX);
                object.put("pointY", pointY);
                object.put("slot", slot);
                object.put("keyValue", keyValue);
            } catch (JSONException e) {
                L.e(TAG, e);
            }
            return object.toString();
        }
    }
}
