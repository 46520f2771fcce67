// Stand-in for the uCrop library (the served com.yalantis:ucrop:2.2.0-native is built on the support
// library, not AndroidX, and crops in Android-only native code): shows the input image fitted to the view
// and crops the part under the overlay's rectangle into the output file.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.InputStream;
import java.io.OutputStream;

public class GestureCropImageView extends ImageView {
    OverlayView mOverlay;
    private Bitmap mBitmap;
    private Uri mOutputUri;
    private boolean mRotateEnabled = true;

    public GestureCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setRotateEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public void setTargetAspectRatio(float ratio) {
        mOverlay.setTargetAspectRatio(ratio);
    }

    public void setImageUri(Uri inputUri, Uri outputUri, boolean useCustomLoader) {
        mOutputUri = outputUri;
        try (InputStream in = getContext().getContentResolver().openInputStream(inputUri)) {
            mBitmap = BitmapFactory.decodeStream(in);
            setImageBitmap(mBitmap);
        } catch (Exception e) {
            mBitmap = null;
        }
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        if (mBitmap == null || mOutputUri == null) {
            callback.onCropFailure(new IllegalStateException("no image"));
            return;
        }
        // the view's crop rectangle in bitmap pixels, with the image fitted and centred in the view
        float scale = Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
        if (scale <= 0) {
            scale = 1f;
        }
        float dx = (getWidth() - mBitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - mBitmap.getHeight() * scale) / 2;
        RectF r = mOverlay.getCropViewRect();
        int x = clamp((int) ((r.left - dx) / scale), mBitmap.getWidth() - 1);
        int y = clamp((int) ((r.top - dy) / scale), mBitmap.getHeight() - 1);
        int w = Math.max(1, Math.min(mBitmap.getWidth() - x, (int) (r.width() / scale)));
        int h = Math.max(1, Math.min(mBitmap.getHeight() - y, (int) (r.height() / scale)));
        try (OutputStream out = getContext().getContentResolver().openOutputStream(mOutputUri)) {
            Bitmap cropped = Bitmap.createBitmap(mBitmap, x, y, w, h);
            cropped.compress(format, quality, out);
            callback.onBitmapCropped(mOutputUri, x, y, w, h);
        } catch (Exception e) {
            callback.onCropFailure(e);
        }
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }
}
