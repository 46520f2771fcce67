/*
 * Callbacks the adapter drives for each grid item: type and layout select and inflate the holder,
 * onCreate and onBindViewHolder fill it, and onDestroy ends it.
 */
package net.fennora.custom.home.staggered_grid;

import androidx.annotation.NonNull;

import net.fennora.custom.home.staggered_grid.viewholder.IViewFinder;

public interface StaggeredGridLifecycle {
    void notifyItemChanged();

    int getItemType();

    int getItemLayout();

    void onCreate(@NonNull IViewFinder vf);

    void onBindViewHolder(@NonNull IViewFinder vf, int position);

    void onDestroy();
}
