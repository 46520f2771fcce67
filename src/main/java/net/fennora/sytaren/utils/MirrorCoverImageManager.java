package net.fennora.sytaren.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.ec.R;

/**
 * The cover the car shows while the phone's mirrored content cannot be captured: a black image
 * with the "cannot be mirrored" text, sent as an overlay over the mirror until it is stopped.
 */
public class MirrorCoverImageManager {

    private static final String TAG = "MirrorCoverImageManager";
    /** Overlay types from 3 on send the cover image instead of the captured frames. */
    public static final int OVERLAY_TYPE_MIRROR_FAIL = 3;

    private static final MirrorCoverImageManager INSTANCE = new MirrorCoverImageManager();
    private volatile boolean showing;

    public static MirrorCoverImageManager getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Covers the car's mirror with the failure image, sized to the car's frames. */
    public synchronized void startMirrorFail() {
        MediaProjectService service = MediaProjectService.getInstance();
        int displayId = service.getDefaultDisplayId();
        int width = service.getBitmapWidth(displayId);
        int height = service.getBitmapHeight(displayId);
        L.d(TAG, "startMirrorFail " + width + "x" + height);
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 20f);
        String text = MainApplication.getInstance().getString(R.string.fennora_mirror_fail_for_single_app);
        int padding = width / 20;
        StaticLayout layout = new StaticLayout(text, paint, width - 2 * padding, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.translate(padding, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        showing = true;
        service.startOverLay(OVERLAY_TYPE_MIRROR_FAIL);
        service.setImageCoverData(bitmap);
    }

    /** Takes the failure cover away; the captured frames show again. */
    public synchronized void stopMirrorFail() {
        if (!showing) {
            return;
        }
        showing = false;
        L.d(TAG, "stopMirrorFail");
        MediaProjectService.getInstance().stopOverLay();
    }
}
