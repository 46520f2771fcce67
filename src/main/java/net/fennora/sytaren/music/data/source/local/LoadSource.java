package net.fennora.sytaren.music.data.source.local;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Runs a list's load-more and refresh callbacks on the main thread.
 */
public class LoadSource {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface LoadMore {
        void onLoadMore();
    }

    public interface Refresh {
        void onRefresh();
    }

    public static void getLoadMore(@NonNull LoadMore loadMore) {
        sMainHandler.post(loadMore::onLoadMore);
    }

    public static void getRefresh(@NonNull Refresh refresh) {
        sMainHandler.post(refresh::onRefresh);
    }
}
