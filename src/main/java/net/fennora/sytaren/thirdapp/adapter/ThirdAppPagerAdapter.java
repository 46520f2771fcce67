/*
 * Pages a grid of apps: each RecyclerView item is one AdapterPageView that shows one inner list of
 * PageAppInfo through a ThirdAppPagerSubAdapter, with column and row counts taken from the shared
 * ViewCallback.
 */
package net.fennora.sytaren.thirdapp.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fennora.sytaren.thirdapp.ui.mirror.IManagerAppUI;
import net.fennora.sytaren.thirdapp.ui.view.AdapterPageView;
import net.fennora.sytaren.utils.L;

public class ThirdAppPagerAdapter extends RecyclerView.Adapter<ThirdAppPagerAdapter.ViewHoder> {
    private static final String TAG = "ThirdAppPagerAdapter";

    private final List<List<IManagerAppUI.PageAppInfo>> pages;

    private final ViewCallback callback;

    public ThirdAppPagerAdapter(List<List<IManagerAppUI.PageAppInfo>> pages, ViewCallback callback) {
        this.pages = pages;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoder hoder, int position) {
        L.d(TAG, "onBindViewHolder: " + position);
        // A new sub adapter is created on every bind, so a recycled page view picks up this page's
        // current list and grid size.
        hoder.pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hoder.pageView.setMode(1);
        hoder.pageView.setParams(callback.getColCount(), callback.getRowCount());
        hoder.pageView.setAdapter(new ThirdAppPagerSubAdapter(pages.get(position), callback));
    }

    @NonNull
    @Override
    public ViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AdapterPageView view = new AdapterPageView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHoder(view);
    }

    public static class ViewHoder extends RecyclerView.ViewHolder {

        public final AdapterPageView pageView;

        public ViewHoder(@NonNull AdapterPageView itemView) {
            super(itemView);
            this.pageView = itemView;
        }
    }

    /**
     * Supplied by the host: the grid size for every page, whether the add limit is reached, and
     * the new checked state after a type-1 item is tapped; the same instance reaches every sub
     * adapter.
     */
    public interface ViewCallback {
        int getColCount();

        int getRowCount();

        boolean reachTotalCount();

        void onItemClick(boolean add);
    }

}
