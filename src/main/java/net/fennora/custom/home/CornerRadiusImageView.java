/*
 * Clips an image view to rounded corners in one of two ways: onDraw clips the canvas with a Path
 * built from radius and cornerRounded, while setCornerRadius installs an outline provider and
 * turns on outline clipping. The radius is read from the styleable radius attribute at
 * construction, and either setter can replace it. onLayout caches the view size in width and
 * height, and onDraw reads those fields, so no clipping happens before the first layout.
 */
package net.fennora.custom.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

public class CornerRadiusImageView extends AppCompatImageView { 
    public int radius; //圆角半径 
    /**
     * Copied from getWidth() and getHeight() in onLayout. Both stay 0 until the first layout, and
     * the inner check in onDraw then skips clipping.
     */
    public float width, height;
    public int defaultRadius = 0;
    /**
     * 0 rounds all four corners in onDraw, and 1 to 4 round a single corner as the case labels
     * show. It is set through setCornerRounded.
     */
    public int cornerRounded;

    public CornerRadiusImageView(Context context) {
        this(context, null);
    }

    public CornerRadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerRadiusImageView);
        // Reads the radius attribute as a pixel offset and falls back to defaultRadius, which is
        // 0, when the attribute is absent.
        radius = typedArray.getDimensionPixelOffset(R.styleable.CornerRadiusImageView_radius, defaultRadius);
        //释放
        typedArray.recycle();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) { 
        // Clipping runs whenever a single corner is chosen. For all four corners the view must be
        // at least twice the radius wide and more than twice the radius tall: with radius 10, a
        // 20×20 view fails because its height must exceed 20.
        if((width >= radius * 2 && height > radius * 2) || cornerRounded != 0) {
            if(width != 0 && height != 0) {
                Path path = new Path();
                RectF rectF = new RectF(0, 0, getWidth(), getHeight());
                switch (cornerRounded) {
                    case 1: //左上↖
                        // The eight floats are x/y radius pairs for top-left, top-right,
                        // bottom-right and bottom-left, so here only the first pair rounds a
                        // corner.
                        path.addRoundRect(rectF, new float[] {radius, radius, 0, 0, 0, 0, 0, 0}, Path.Direction.CW);
                        break;
                    case 2: //右上↗
                        path.addRoundRect(rectF, new float[] {0, 0, radius, radius, 0, 0, 0, 0}, Path.Direction.CW);
                        break;
                    case 3: //右下↘
                        path.addRoundRect(rectF, new float[] {0, 0, 0, 0, radius, radius, 0, 0}, Path.Direction.CW);
                        break;
                    case 4: //左下↙
                        path.addRoundRect(rectF, new float[] {0, 0, 0, 0, 0, 0, radius, radius}, Path.Direction.CW);
                        break;
                    case 0: 
                        if (width >= radius * 2 && height > radius * 2) {
                            // Trace for a 100×80 view with radius 10: the path starts at (10,0)
                            // and runs a line to (90,0). A quadratic curve with its control point
                            // at the corner (100,0) then ends at (100,10). The other corners
                            // repeat this, so each corner is a quadratic curve, not a circular
                            // arc.
                            path.moveTo(radius, 0); 
                            path.lineTo(width - radius, 0); 
                            path.quadTo(width, 0, width, radius); 
                            path.lineTo(width, height - radius); 
                            path.quadTo(width, height, width - radius, height); 
                            path.lineTo(radius, height); 
                            path.quadTo(0, height, 0, height - radius); 
                            path.lineTo(0, radius); 
                            path.quadTo(0, 0, radius, 0); 
                        }
                        break;
                }
                // The clip is applied before super.onDraw, so the image the parent class draws is
                // cut to the path.
                canvas.clipPath(path);
            }
        }
        super.onDraw(canvas);
    }
 
    /**
     * Rounds through the view outline rather than the Path in onDraw. The provider reads the
     * view's current size each time the outline is queried and keeps the radius passed here.
     */
    public void setCornerRadius(final int radius) {
        this.radius = radius; 
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true); 
    }
 
    public void setCornerRounded(final int radius, int cornerRounded) {
        this.radius = radius;
        this.cornerRounded = cornerRounded;
        // invalidate makes onDraw rebuild the clip path with the new values.
        invalidate();
    }
}
