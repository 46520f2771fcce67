/*
 * Draws the image drawable as a circle with an optional ring border, and falls back to normal
 * ImageView drawing when no bitmap can be obtained. On each onDraw the drawable is turned into a
 * bitmap, wrapped in a cached BitmapShader, scaled to fill the square inside the border, and then
 * painted as a circle after the border ring.
 */
package net.fennora.sytaren.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import net.fennora.sytaren.music.R;

/**
 * 圆形图片View
 */
public class CircleImageView extends AppCompatImageView {
    @NonNull
    public Paint mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull
    public Paint mPaintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float mBorderWidth;
    public int mBorderColor;

    @NonNull public Matrix mMatrix = new Matrix();

    @Nullable
    public Bitmap mRawBitmap;
    @Nullable
    public BitmapShader mShader;

    /**
     * Border width and colour come from the CircleImageView styleable, with defaults of 0 px and
     * black.
     */
    public CircleImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        int defaultBorderSize = 0;
        mBorderWidth = a.getDimensionPixelOffset(R.styleable.CircleImageView_border_width, defaultBorderSize);
        mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        a.recycle();
    }

    @Nullable
    public final Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            Rect bounds  = drawable.getBounds();
            int width=bounds.right-bounds.left;
            int height=bounds.bottom-bounds.top;
            int color = ((ColorDrawable) drawable).getColor();

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas(bitmap);
            canvasTemp.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bitmap;
        }

        return null;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap != null) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int size = Math.min(viewWidth, viewHeight);

            // The shader is rebuilt only when the bitmap differs from the cached one, so redraws
            // of the same image reuse it.
            if (mShader == null || !bitmap.equals(mRawBitmap)) {
                mRawBitmap = bitmap;
                mShader = new BitmapShader(mRawBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

            // Each axis is scaled on its own, so the image fills the inner square even when it is
            // not square. For example, with size 100, border 5 and a 200x100 bitmap, the scales
            // are 0.45 and 0.9, and both sides become 90 px.
            mMatrix.setScale((size -mBorderWidth *2) / (float)bitmap.getWidth(),
                    (size -mBorderWidth *2)/ (float) bitmap.getHeight());
            mShader.setLocalMatrix(mMatrix);

            mPaintBitmap.setShader(mShader);

            mPaintBorder.setStyle(Paint.Style.STROKE);
            mPaintBorder.setStrokeWidth(mBorderWidth);
            mPaintBorder.setColor(mBorderColor);

            // A stroke is centred on its path, so a radius of size/2 - border/2 keeps the ring
            // inside the view. With size 100 and border 4, the radius is 48 and the ring covers 46
            // to 50.
            canvas.drawCircle(viewWidth/2.0f, viewHeight/2.0f, size/2.0f - mBorderWidth / 2, mPaintBorder);
            // The shader starts at the canvas origin, so shifting by the border lines the scaled
            // image up with the inner circle, whose centre is moved back by the same amount.
            canvas.translate(mBorderWidth, mBorderWidth);
            canvas.drawCircle(viewWidth/2.0f - mBorderWidth, viewHeight/2.0f-mBorderWidth, size/2.0f-mBorderWidth, mPaintBitmap);
        } else {
            super.onDraw(canvas);
        }
    }
}
