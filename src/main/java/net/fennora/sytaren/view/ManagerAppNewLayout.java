package net.fennora.sytaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import net.fennora.sytaren.thirdapp.ui.mirror.IManagerAppUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The pages of the app manager (ThirdAppNewManagerView, ThirdAppNewSettingOrientationView): a
 * horizontal pager whose pages are grids. From its own size it works out how many cells a page
 * holds (PageInfo) and cuts the app list into pages of that many.
 */
public class ManagerAppNewLayout extends FrameLayout {

    /** A cell at least this wide and high, in dp. */
    private static final int CELL_MIN_WIDTH_DP = 80;
    private static final int CELL_MIN_HEIGHT_DP = 96;

    /**
     * A page's geometry: a = columns, b = rows, c/d = horizontal/vertical spacing, e/f = cell
     * width/height, all in pixels but the counts.
     */
    public static final class PageInfo {
        public final int a;
        public final int b;
        public final int c;
        public final int d;
        public final int e;
        public final int f;
        public final int columns;
        public final int rows;

        public PageInfo(int columns, int rows, int horizontalSpacing, int verticalSpacing, int cellWidth, int cellHeight) {
            this.a = columns;
            this.b = rows;
            this.c = horizontalSpacing;
            this.d = verticalSpacing;
            this.e = cellWidth;
            this.f = cellHeight;
            this.columns = columns;
            this.rows = rows;
        }

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "PageInfo{%dx%d, spacing %d/%d, cell %dx%d}", a, b, c, d, e, f);
        }
    }

    private final ViewPager2 mPager;
    @Nullable
    private PageInfo mPageInfo;
    private int mInfoWidth;
    private int mInfoHeight;

    public ManagerAppNewLayout(@NonNull Context context) {
        this(context, null);
    }

    public ManagerAppNewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager2(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addOnPageChangeListener(@NonNull ViewPager2.OnPageChangeCallback callback) {
        mPager.registerOnPageChangeCallback(callback);
    }

    public void removeOnPageChangeListener(@NonNull ViewPager2.OnPageChangeCallback callback) {
        mPager.unregisterOnPageChangeCallback(callback);
    }

    public void setAdapter(@Nullable RecyclerView.Adapter<?> adapter) {
        mPager.setAdapter(adapter);
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        mPager.setCurrentItem(item);
    }

    /**
     * The geometry for the current size; the same object while the size stays, a new one once it
     * changed (the callers compare by reference).
     */
    @NonNull
    public PageInfo calculatePageInfo() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mPageInfo != null && width == mInfoWidth && height == mInfoHeight) {
            return mPageInfo;
        }
        float density = getResources().getDisplayMetrics().density;
        int minWidth = Math.round(CELL_MIN_WIDTH_DP * density);
        int minHeight = Math.round(CELL_MIN_HEIGHT_DP * density);
        int columns = Math.max(1, width / minWidth);
        int rows = Math.max(1, height / minHeight);
        int horizontalSpacing = Math.max(0, (width - columns * minWidth) / (columns + 1));
        int verticalSpacing = Math.max(0, (height - rows * minHeight) / (rows + 1));
        mInfoWidth = width;
        mInfoHeight = height;
        mPageInfo = new PageInfo(columns, rows, horizontalSpacing, verticalSpacing, minWidth, minHeight);
        return mPageInfo;
    }

    /** Cuts the list into pages of columns x rows, in order; an empty list gives no pages. */
    @NonNull
    public List<List<IManagerAppUI.PageAppInfo>> convertPageList(@NonNull List<IManagerAppUI.PageAppInfo> list, int columns, int rows) {
        int pageSize = Math.max(1, columns * rows);
        List<List<IManagerAppUI.PageAppInfo>> pages = new ArrayList<>();
        for (int start = 0; start < list.size(); start += pageSize) {
            pages.add(new ArrayList<>(list.subList(start, Math.min(list.size(), start + pageSize))));
        }
        return pages;
    }
}
