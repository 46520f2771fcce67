package net.fennora.custom.home.palace_grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Lays the adapter's cells out in pages of col x row, side by side, and pages horizontally by
 * swipe or setCurrentItem. Children stay in adapter order, so child i shows item i.
 */
public class PalaceGridPager extends ViewGroup {
    private Adapter mAdapter;
    private int mCol = 4;
    private int mRow = 4;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    /**
     * Share of the page width a swipe must pass to turn the page.
     */
    private float mHorizontalMinPageOffset = 0.2f;
    private int mCurrentItem;
    private int mPageCount;
    @Nullable
    private OnLayoutChangedListener mLayoutChangedListener;
    @Nullable
    private OnPageChangeListener mPageChangeListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private final Map<View, Object> mItemOfView = new IdentityHashMap<>();

    public PalaceGridPager(Context context) {
        this(context, null);
    }

    public PalaceGridPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(@NonNull Adapter adapter) {
        mAdapter = adapter;
        adapter.mPager = this;
        dataChanged();
    }

    public void setGridSize(int col, int row, int horizontalSpacing, int verticalSpacing) {
        mCol = Math.max(1, col);
        mRow = Math.max(1, row);
        mHorizontalSpacing = horizontalSpacing;
        mVerticalSpacing = verticalSpacing;
        updatePageCount();
        if (mCurrentItem >= mPageCount) {
            setCurrentItem(mPageCount - 1);
        }
        requestLayout();
    }

    public void setHorizontalMinPageOffset(float horizontalMinPageOffset) {
        mHorizontalMinPageOffset = horizontalMinPageOffset;
    }

    public void setOnLayoutChangedListener(@Nullable OnLayoutChangedListener listener) {
        mLayoutChangedListener = listener;
    }

    public void setOnPageChangeListener(@Nullable OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Moves to the page, clamped to the pages there are.
     */
    public void setCurrentItem(int page) {
        int target = Math.max(0, Math.min(page, mPageCount - 1));
        scrollTo(target * getWidth(), 0);
        if (target != mCurrentItem) {
            mCurrentItem = target;
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageSelected(target);
            }
        }
    }

    /**
     * Rebuilds the children in adapter order. A view already shown for an equal item is handed
     * back to the adapter as convertView, so moved or kept cells keep their views.
     */
    void dataChanged() {
        if (mAdapter == null) {
            return;
        }
        Map<Object, View> shown = new HashMap<>();
        for (Map.Entry<View, Object> entry : mItemOfView.entrySet()) {
            shown.put(entry.getValue(), entry.getKey());
        }
        mItemOfView.clear();
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Object item = mAdapter.getItem(i);
            View view = mAdapter.getView(i, shown.get(item), this);
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                mItemOfView.put(view, item);
                addView(view);
            }
        }
        updatePageCount();
        if (mCurrentItem >= mPageCount) {
            setCurrentItem(mPageCount - 1);
        }
        requestLayout();
    }

    private void updatePageCount() {
        int perPage = mCol * mRow;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int pageCount = Math.max(1, (count + perPage - 1) / perPage);
        if (pageCount != mPageCount) {
            mPageCount = pageCount;
            if (mLayoutChangedListener != null) {
                mLayoutChangedListener.onLayoutChanged(pageCount);
            }
        }
    }

    private int cellWidth(int width) {
        return (width - getPaddingLeft() - getPaddingRight() - (mCol - 1) * mHorizontalSpacing) / mCol;
    }

    private int cellHeight(int height) {
        return (height - getPaddingTop() - getPaddingBottom() - (mRow - 1) * mVerticalSpacing) / mRow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellW = Math.max(0, cellWidth(width));
        int cellH = Math.max(0, cellHeight(height));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int cellW = cellWidth(width);
        int cellH = cellHeight(b - t);
        int perPage = mCol * mRow;
        for (int i = 0; i < getChildCount(); i++) {
            int page = i / perPage;
            int inPage = i % perPage;
            int left = page * width + getPaddingLeft() + (inPage % mCol) * (cellW + mHorizontalSpacing);
            int top = getPaddingTop() + (inPage / mCol) * (cellH + mVerticalSpacing);
            getChildAt(i).layout(left, top, left + cellW, top + cellH);
        }
        scrollTo(mCurrentItem * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = (mPageCount - 1) * getWidth();
                int x = (int) (getScrollX() + mLastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = (mDownX - ev.getX()) / Math.max(1, getWidth());
                int page = mCurrentItem;
                if (offset > mHorizontalMinPageOffset) {
                    page++;
                } else if (offset < -mHorizontalMinPageOffset) {
                    page--;
                }
                mDragging = false;
                setCurrentItem(page);
                scrollTo(mCurrentItem * getWidth(), 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Cells of a pager; any notify call rebuilds the pager's children from it.
     */
    public abstract static class Adapter {
        @Nullable
        PalaceGridPager mPager;

        public abstract int getCount();

        public abstract Object getItem(int position);

        public abstract long getItemId(int position);

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            if (mPager != null) {
                mPager.dataChanged();
            }
        }

        public void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemRangeInserted(int position, int count) {
            notifyDataSetChanged();
        }

        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemMoved(int fromPosition, int toPosition) {
            notifyDataSetChanged();
        }
    }
}
