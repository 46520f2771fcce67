package net.fennora.sytaren.utils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a list a whole page (its visible height) up or down, for voice and wheel-key paging.
 */
public class PagingScrollHelper {

    public static final int PRE_PAGE = 0;
    public static final int NEXT_PAGE = 1;

    @Nullable
    private RecyclerView recyclerView;

    public void setUpRecycleView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** PRE_PAGE scrolls back one page, NEXT_PAGE forward one. */
    public void turnPage(int index) {
        if (recyclerView == null) {
            return;
        }
        int page = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
        recyclerView.smoothScrollBy(0, index == PRE_PAGE ? -page : page);
    }
}
