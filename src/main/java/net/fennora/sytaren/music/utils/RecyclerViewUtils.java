package net.fennora.sytaren.music.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paging for the music lists: runs onEnd when a list is scrolled to its end and comes to rest.
 */
public class RecyclerViewUtils {
    public static void onScrollState(@NonNull RecyclerView list, @NonNull Runnable onEnd) {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    onEnd.run();
                }
            }
        });
    }
}
