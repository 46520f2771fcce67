package net.fennora.sytaren.navi.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a group member's avatar cut to a circle, with a white ring borderWidth dp wide.
 */
public class ImCircleImageViewTarget extends BitmapImageViewTarget {
    private final int borderWidth;

    public ImCircleImageViewTarget(ImageView view, int borderWidth) {
        super(view);
        this.borderWidth = borderWidth;
    }

    public ImCircleImageViewTarget(ImageView view, boolean border) {
        this(view, border ? 1 : 0);
    }

    /** Only http(s) addresses are loaded. */
    public boolean isUrlLegal(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    protected void setResource(Bitmap resource) {
        super.setResource(resource == null ? null : circle(resource));
    }

    private Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        float ring = borderWidth * view.getResources().getDisplayMetrics().density;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (ring > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.WHITE);
            border.setStrokeWidth(ring);
            canvas.drawCircle(r, r, r - ring / 2, border);
        }
        return out;
    }
}
