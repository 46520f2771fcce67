package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visible circle of a round car screen. Payload {"displayWidth", "displayHeight", "centerX",
 * "centerY", "radius"} in pixels of the mirrored display.
 */
@Deprecated
public class ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS extends ReceiveCmdProcessor {
    public static final String TAG = ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.class.getSimpleName();
    public static final int CMD = 0x00010380;

    public ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    public static class RoundScreenPos {
        public int displayWidth;
        public int displayHeight;
        public int centerX;
        public int centerY;
        public int radius;
    }

    /**
     * Where the HUD fits in the circle: as wide as the circle (at most the display) and starting
     * at its top edge.
     */
    public static class RoundScreenShowParams {
        public final int showHudWidth;
        public final int disPlayWidth;
        public final int topHudMargin;

        public RoundScreenShowParams(@NonNull RoundScreenPos pos) {
            disPlayWidth = pos.displayWidth;
            showHudWidth = Math.min(pos.radius * 2, pos.displayWidth);
            topHudMargin = Math.max(pos.centerY - pos.radius, 0);
        }

        public int getShowHudWidth() {
            return showHudWidth;
        }

        public int getDisPlayWidth() {
            return disPlayWidth;
        }

        public int getTopHudMargin() {
            return topHudMargin;
        }
    }

    @Override
    public int process() {
        String text = mCmdBaseReqWithData.getByteDataLength() > 0 ? new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8) : "";
        try {
            JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
            RoundScreenPos pos = new RoundScreenPos();
            pos.displayWidth = json.optInt("displayWidth");
            pos.displayHeight = json.optInt("displayHeight");
            pos.centerX = json.optInt("centerX");
            pos.centerY = json.optInt("centerY");
            pos.radius = json.optInt("radius");
            mPxcCallback.onReceiveRoundScreenPos(pos);
        } catch (JSONException e) {
            L.e(TAG, e);
            mProcessException = e;
            return Integer.MIN_VALUE + 1;
        }
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
