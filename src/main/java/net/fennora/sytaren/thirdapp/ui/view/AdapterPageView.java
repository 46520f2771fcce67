package net.fennora.sytaren.thirdapp.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One page of app cells: the adapter's views in a grid of col x row equal cells, row by row.
 */
public class AdapterPageView extends ViewGroup {
    private int mMode;
    private int mCol = 1;
    private int mRow = 1;
    @Nullable
    private BaseAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public AdapterPageView(@NonNull Context context) {
        super(context);
    }

    /**
     * 1 makes each cell fill its whole share of the page.
     */
    public void setMode(int mode) {
        mMode = mode;
        requestLayout();
    }

    public void setParams(int col, int row) {
        mCol = Math.max(1, col);
        mRow = Math.max(1, row);
        requestLayout();
    }

    public void setAdapter(@Nullable BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    private void fill() {
        int count = mAdapter == null ? 0 : Math.min(mAdapter.getCount(), mCol * mRow);
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = mAdapter.getView(i, old, this);
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellW = width / mCol;
        int cellH = height / mRow;
        int heightMode = mMode == 1 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH, heightMode));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellW = (r - l) / mCol;
        int cellH = (b - t) / mRow;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % mCol) * cellW;
            int top = (i / mCol) * cellH;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
