/*
 * Sends album cover art as a binary payload under CMD. setBitmap shrinks the image so neither side
 * exceeds 128 pixels, setResultData encodes it as PNG and frames it, and preRequest hands the
 * framed bytes to the request. The frame is two ints written through ByteUtils, the value 1 and
 * the PNG length, followed by the PNG bytes; a null cover gives only the two ints, with a length
 * of 0.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.ByteUtils;
import net.fennora.sytaren.utils.L;

public class ECP_P2C_NOTIFY_MUSIC_INFO_COVER extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_NOTIFY_MUSIC_INFO_COVER.class.getSimpleName();
    public static final int CMD = 132176;
    public static final byte[] intBytes = new byte[4];

    /**
     * Empty until setBitmap runs, so a preRequest before it sends zero bytes.
     */
    @NonNull
    protected byte[] data = new byte[0];

    public ECP_P2C_NOTIFY_MUSIC_INFO_COVER(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    public void setBitmap(@Nullable Bitmap cover) {
        // The do-while(false) only lets the null branch break past the scaling code.
        do {
            if (null == cover) {
                ByteBuffer os = ByteBuffer.allocate(8);
                os.put(ByteUtils.getIntBytes(intBytes, 1));
                os.put(ByteUtils.getIntBytes(intBytes, 0));
                data = os.array();
                break;
            }
            int width = cover.getWidth();
            int height = cover.getHeight();
            float maxLength = 128.0f;
            // The longer side is pinned to 128, and the other keeps the aspect ratio, e.g. 512x256
            // becomes 128x64.
            if ((width > maxLength || height > maxLength) && width >= height) {
                setResultData(Bitmap.createScaledBitmap(cover, (int) maxLength, (int) (((float) height) * maxLength / ((float) width)), false));
            } else if (width > maxLength || height > maxLength) {
                // For a tall image the height becomes 128 and the width is truncated, e.g. 100x300
                // gives 42x128.
                setResultData(Bitmap.createScaledBitmap(cover, (int) (((float) width) * maxLength / ((float) height)), (int) maxLength, false));
            } else {
                // Images with both sides at 128 or less are encoded at their own size.
                setResultData(cover);
            }
        } while (false);
    }

    /**
     * Recycles the bitmap it is given in the finally block, even on failure. When setBitmap passes
     * the cover unscaled, that is the caller's own bitmap, which must not be used afterwards. On
     * IOException data keeps its previous value.
     */
    public final void setResultData(Bitmap cover) {
        L.d(TAG, "cover:" + cover.getByteCount() + " size:" + cover.getWidth() + "," + cover.getHeight());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        cover.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] coverData = baos.toByteArray();
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream(8 + coverData.length);
            os.write(ByteUtils.getIntBytes(intBytes, 1));
            os.write(ByteUtils.getIntBytes(intBytes, coverData.length));
            os.write(coverData);
            data = os.toByteArray();
        } catch (IOException e) {
            L.e(TAG, e);
        } finally {
            cover.recycle();
        }
    }

    @Override
    public int preRequest() {
        mCmdBaseReq.setByteData(data);
        return 0;
    }
}
