/*
 * Lays out its children as equal squares in a three-column grid, with 12-pixel gaps at the outer
 * edges and 7-pixel gaps between neighbours. onMeasure and onLayout derive the same square side
 * from the width. setImages fills the group with one stretched, rounded ImageView per drawable,
 * and the measured height fits exactly three rows.
 */
package net.fennora.custom.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.fennora.custom.home.utils.OutlineProvider;

public class GridImageView extends ViewGroup {
    /**
     * Gap between neighbouring squares, in raw pixels.
     */
    public final int itemMargin = 7;
    /**
     * Gap between the grid and the group's edges, in raw pixels.
     */
    public final int itemMarginParent = 12;
    public GridImageView(Context context) {
        this(context, null);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GridImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // 38 = two outer margins (12) plus two inner margins (7)
        int childWidth = (getWidth() - 38) / 3;

        int left = 0, top = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // Children fill the grid row by row, so index 4 sits at row 1, column 1.
            int column = i % 3;
            int row = i / 3;

            // Worked example with width 338, so childWidth is 100: column 0 starts at 12, column 1
            // at 100 + 7 + 12 = 119, and column 2 at 200 + 14 + 12 = 226. The last column ends at
            // 326, which leaves 12 on the right.
            if(column == 0) {
                left = column * childWidth + (column + 1) * itemMarginParent;
            }else if(column == 1) {
                left = column * childWidth + column * itemMargin + itemMarginParent;
            }else {
                left = column * childWidth + column * itemMargin + (column - 1) * itemMarginParent;
            }

            // Rows use the same offsets as columns, so with childWidth 100 the rows start at 12,
            // 119 and 226.
            if(row == 0) {
                top = row * childWidth + (row + 1) * itemMarginParent;
            }else if(row == 1) {
                top = row * childWidth + row * itemMargin + itemMarginParent;
            }else {
                top = row * childWidth + row * itemMargin + (row - 1) * itemMarginParent;
            }

            // Each child gets a square of side childWidth; the sizes measured in onMeasure are not
            // read here.
            childView.layout(left, top, left + childWidth, top + childWidth);
            Log.d("GridImageView", "i=" + i + ",left=" + left + ",top=" + top + ",width=" + childWidth + ",height=" + childWidth);
        }
    }

    /**
     * Replaces all current children. FIT_XY stretches each drawable to fill its square, and the
     * outline clips it to the r_4 corner radius.
     */
    public void setImages(List<Drawable> images) {
        removeAllViews();
        for (Drawable drawable : images) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(drawable);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            OutlineProvider.clipRoundRect(imageView, getResources().getDimension(R.dimen.r_4));
            addView(imageView);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Uses the same formula as onLayout, so the measured and laid-out child sizes agree.
        int childWidth = (width - 38) / 3;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            measureChild(childView, widthSpec, heightSpec);
        }

        // The height is three squares plus the gaps, so a width of 338 gives a height of 338.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), childWidth * 3 + 38);
    }
}
