/*
 * Builds the body of a show-or-hide message for a lane guidance picture. show encodes a Bitmap as
 * PNG and frames it with a status byte and two 4-byte fields, while hide replaces the body with a
 * single status byte. preRequest copies whichever of the two ran last into the outgoing request,
 * so one of them must be called first.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ByteUtils;

/**
 * app send draw hud lane data
 *
 */
public class ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE extends SendCmdProcessor {
    private static final String TAG = "ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE";

    /**
     * 状态 隐藏
     */
    public static final int ECP_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE_STATUS_HIDE = 0;
    /**
     * 状态 显示
     */
    public static final int ECP_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE_STATUS_SHOW = 1;

    public byte[] data;

    public ECP_P2C_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE(@NonNull Context context) {
        super(context);
    }
    /**
     * This is static scratch space for ByteUtils.getIntBytes, shared by every instance of this
     * class.
     */
    public static final byte[] intBytes = new byte[4];
    /**
     * The body is a status byte of 1, four bytes holding 1, four bytes holding the PNG length, and
     * then the PNG. For example, a 500-byte PNG gives 509 bytes. On IOException the error is
     * logged and data keeps its previous value.
     */
    public void show(Bitmap pic){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] dataPic = byteArrayOutputStream.toByteArray();
        try {
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream(9 + dataPic.length);
            byteArrayOutputStream2.write(ECP_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE_STATUS_SHOW);
            byteArrayOutputStream2.write(ByteUtils.getIntBytes(intBytes,1));
            byteArrayOutputStream2.write(ByteUtils.getIntBytes(intBytes,dataPic.length));
            byteArrayOutputStream2.write(dataPic);
            data = byteArrayOutputStream2.toByteArray();
        } catch (IOException e) {
            L.e(TAG, e);
        }

    }

    /**
     * The hide body is one byte holding 0, with no length fields or image.
     */
    public void hide(){
        data = new byte[]{ECP_PHONE_HUDINFO_LANE_GUIDANCE_PICTURE_STATUS_HIDE};
    }

    @Override
    public int preRequest() {
        // A null body means neither show nor hide has run; it is logged and still passed on
        // unchanged.
        if (data == null) {
            L.e(TAG, "data null");
        }
        mCmdBaseReq.setByteData(data);
        return 0;
    }


    @Override
    public int getCMD() {
        return 132160;
    }


}
