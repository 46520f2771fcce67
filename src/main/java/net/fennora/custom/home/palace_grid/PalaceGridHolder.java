/*
 * Keeps an ordered list of PalaceGrid entries, unique by key, behind a PalaceGridPager. Each add,
 * remove and move is passed to the pager as a matching adapter notification. The adapter turns
 * each entry into a view by constructing the entry's PalaceGridItem class by reflection and
 * tagging the view with that item. sendMessage2Item and sendMessage2AllItem use the same tag to
 * reach the items that currently have views. Each item is given this holder, whose layer calls go
 * to the OnLayerActionListener when one is set.
 */
package net.fennora.custom.home.palace_grid;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import net.fennora.custom.home.LogUtil;
import net.fennora.custom.home.R;

public class PalaceGridHolder implements IPalaceGridHolder {
    public static final String TAG = "PalaceGridHolder";
    @NonNull
    public final PalaceGridPager pager;
    /**
     * Copy-on-write list: each add, remove or move copies the backing array, and reads take no
     * lock.
     */
    @NonNull
    public final List<PalaceGrid> palaceGridList = new CopyOnWriteArrayList<>();
    @NonNull
    public final Adapter mAdapter = new Adapter();

    @Nullable
    public OnLayerActionListener mLayerActionListener;

    @Nullable
    public OnPalaceGridClickListener mPalaceGridClickListener;

    @Nullable
    public Handler mMessageHandler;

    @NonNull
    public List<PalaceGrid> getPalaceGridList() {
        return palaceGridList;
    }

    /**
     * Clears the entries, notifies the adapter and drops the message handler. Both listeners and
     * the pager's adapter stay attached.
     */
    @Override
    public void release() {
        LogUtil.INSTANCE.d(TAG, "release()");
        palaceGridList.clear();
        mAdapter.notifyDataSetChanged();
        mMessageHandler = null;
    }

    /**
     * The adapter is attached here, so the pager reads this holder's list from construction on.
     */
    public PalaceGridHolder(@NonNull PalaceGridPager pager) {
        this.pager = pager;
        pager.setAdapter(mAdapter);
    }

    @Override
    public void setMessageHandler(@Nullable Handler messageHandler) {
        this.mMessageHandler = messageHandler;
    }

    @Nullable
    public Handler getMessageHandler() {
        return mMessageHandler;
    }

    /**
     * Appends the batch at the current end of the list.
     */
    @Override
    public void addPalaceGridList(@NonNull List<PalaceGrid> tmpPalaceGridList) {
        addPalaceGridList(palaceGridList.size(), tmpPalaceGridList);
    }

    @Override
    public void addPalaceGridList(int position, @NonNull List<PalaceGrid> tmpPalaceGridList) {
        // Duplicates are filtered against both the held list and the rest of the batch, using key
        // equality. Holding [a] and adding [b, a, b] inserts only [b]. An empty batch, or one made
        // only of duplicates, does nothing.
        if (tmpPalaceGridList.size() > 0) {
            List<PalaceGrid> list = new ArrayList<>();
            for (PalaceGrid tmpGrid : tmpPalaceGridList) {
                if (!palaceGridList.contains(tmpGrid) && !list.contains(tmpGrid))
                    list.add(tmpGrid);
            }

            if (list.size() > 0) {
                // position may equal the size, which appends. The new entries are reported as one
                // inserted range; a position out of range drops the whole batch with a log.
                if (position >= 0 && position <= palaceGridList.size()) {
                    palaceGridList.addAll(position, list);
                    mAdapter.notifyItemRangeInserted(position, list.size());
                } else {
                    LogUtil.INSTANCE.e(TAG, "This position exceeds the length of the PalaceGrid");
                }
            }
        }
    }

    @Override
    public void addPalaceGrid(@NonNull PalaceGrid grid) {
        addPalaceGrid(palaceGridList.size(), grid);
    }

    @Override
    public void addPalaceGrid(int position, @NonNull PalaceGrid grid) {
        // An entry whose key is already held is ignored without a log.
        if (!palaceGridList.contains(grid)) {
            if (position >= 0 && position <= palaceGridList.size()) {
                palaceGridList.add(position, grid);
                mAdapter.notifyItemInserted(position);
            } else {
                LogUtil.INSTANCE.e(TAG, "This position exceeds the length of the PalaceGrid");
            }
        }
    }

    @Override
    public void removePalaceGrid(@NonNull PalaceGrid grid) {
        removePalaceGrid(grid.key);
    }

    @Override
    public void removePalaceGrid(@NonNull String gridKey) {
        // Only the first entry with the key is removed, and an unknown key does nothing.
        int curPosition = -1;
        for (int i = 0; i < palaceGridList.size(); i++) {
            if (palaceGridList.get(i).key.equals(gridKey)) {
                curPosition = i;
                break;
            }
        }

        if (curPosition != -1) {
            palaceGridList.remove(curPosition);
            mAdapter.notifyItemRemoved(curPosition);
        }
    }

    @Override
    public void removePalaceGrid(int position) {
        if (position >= 0 && position < palaceGridList.size()) {
            palaceGridList.remove(position);
            mAdapter.notifyItemRemoved(position);
        } else {
            LogUtil.INSTANCE.e(TAG, "This position exceeds the length of the PalaceGrid");
        }
    }

    @Override
    public void movePalaceGrid(@NonNull PalaceGrid grid, int targetPosition) {
        int position = findPositionWithPalaceGrid(grid);
        if (position != -1)
        movePalaceGrid(position, targetPosition);
    }

    @Override
    public void movePalaceGrid(@NonNull String gridKey, int targetPosition) {
        int position = findPositionWithPalaceGrid(gridKey);
        if (position != -1) {
            movePalaceGrid(position, targetPosition);
        }
    }

    @Override
    public void movePalaceGrid(int position, int targetPosition) {
        // Moving an entry to its own index does nothing. Both indices must lie inside the current
        // list.
        if (position != targetPosition) {
            if (position >= 0 && position < palaceGridList.size() &&
                    targetPosition >= 0 && targetPosition < palaceGridList.size()) {
                // The entry is removed and then inserted, so targetPosition counts in the list
                // after removal, as notifyItemMoved expects. Holding [a, b, c], moving 0 to 2
                // removes a to give [b, c], then inserts at 2 to give [b, c, a].
                PalaceGrid grid = palaceGridList.get(position);
                palaceGridList.remove(position);
                palaceGridList.add(targetPosition, grid);
                mAdapter.notifyItemMoved(position, targetPosition);
            } else {
                LogUtil.INSTANCE.e(TAG, "This fromPosition or toPosition exceeds the length of the PalaceGrid");
            }
        }
    }

    @Override
    public int findPositionWithPalaceGrid(@NonNull PalaceGrid grid) {
        return findPositionWithPalaceGrid(grid.key);
    }

    @Override
    public int findPositionWithPalaceGrid(String key) {
        for (int i = 0; i < palaceGridList.size(); i++) {
            if (key.equals(palaceGridList.get(i).key)) {
                return i;
            }
        }
        // -1 means no entry has the key, and the move methods check for it before moving.
        return -1;
    }

    @Override
    public int findPositionWithPalaceGrid(@NonNull Pattern keyRegex){
        for (int i = 0; i < palaceGridList.size(); i++) {
            // find() matches anywhere in the key, so the pattern "app" matches "my_app"; a
            // whole-key match needs anchors. The first matching index is returned.
            if (keyRegex.matcher(palaceGridList.get(i).key).find()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }

    @Override
    public void setItemSize(int col, int row) {
        // Same as the four-argument form with zero horizontal and vertical spacing.
        setItemSize(col, row, 0, 0);
    }

    @Override
    public void setItemSize(int col, int row, int horizontalSpacing, int verticalSpacing) {
        pager.setGridSize(col, row, horizontalSpacing, verticalSpacing);
    }

    @Override
    public void setHorizontalMinPageOffset(float horizontalMinPageOffset) {
        pager.setHorizontalMinPageOffset(horizontalMinPageOffset);
    }

    @Override
    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    @Override
    public int getPageCount() {
        return pager.getPageCount();
    }

    @Override
    public void setOnLayoutChangedListener(@Nullable OnLayoutChangedListener layoutChangedListener) {
        pager.setOnLayoutChangedListener(layoutChangedListener);
    }

    @Override
    public void setOnPageChangeListener(@Nullable OnPageChangeListener pageChangeListener) {
        pager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void setOnLayerActionListener(@Nullable OnLayerActionListener layerActionListener) {
        mLayerActionListener = layerActionListener;
    }

    @Override
    public void setOnPalaceGridClickListener(@Nullable OnPalaceGridClickListener palaceGridClickListener) {
        mPalaceGridClickListener = palaceGridClickListener;
    }

    @Override
    public void sendMessage2Item(@NonNull PalaceGrid grid, @NonNull Message message) {
        sendMessage2Item(grid.key, message);
    }

    @Override
    public void sendMessage2Item(@NonNull String gridKey, @NonNull Message message) {
        // The list position is used directly as the pager child index. The message is delivered
        // only if that child exists and is tagged with a PalaceGridItem.
        int position = findPositionWithPalaceGrid(gridKey);
        View childView = pager.getChildAt(position);
        if (childView != null) {
            Object tag = childView.getTag(R.id_2.tag_palace_grid);
            if (tag instanceof PalaceGridItem) {
                ((PalaceGridItem) tag).onReceiveMessage(message);
            }
        }
    }

    @Override
    public void sendMessage2AllItem(@NonNull Message message) {
        // Only views the pager currently holds are reached. Placeholder views from failed item
        // creation carry no tag and are skipped.
        int childCount = pager.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = pager.getChildAt(i);
                if (childView != null) {
                    Object tag = childView.getTag(R.id_2.tag_palace_grid);
                    if (tag instanceof PalaceGridItem) {
                        ((PalaceGridItem) tag).onReceiveMessage(message);
                    }
                }
            }
        }
    }

    @Override
    public void addLayer(@NonNull Class<?> layerClass, @Nullable Bundle extras) {
        // This and the other two layer methods drop the request when no listener is set.
        if (mLayerActionListener != null) {
            mLayerActionListener.onAddLayer(layerClass, extras);
        }
    }

    @Override
    public void replaceLayer(@NonNull Class<?> layerClass, @Nullable Bundle extras) {
        if (mLayerActionListener != null) {
            mLayerActionListener.onReplaceLayer(layerClass, extras);
        }
    }

    @Override
    public void replaceAllLayer(@NonNull Class<?> layerClass, @Nullable Bundle extras) {
        if (mLayerActionListener != null) {
            mLayerActionListener.onReplaceAllLayer(layerClass, extras);
        }
    }

    @Override
    public void notifyDataSetChanged() {

    }

    public class Adapter extends PalaceGridPager.Adapter {
        /**
         * With a private constructor, only the holder creates its adapter, through the mAdapter
         * field.
         */
        private Adapter() {}

        @Override
        public int getCount() {
            return palaceGridList.size();
        }

        @Override
        public Object getItem(int position) {
            return palaceGridList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it changes when an entry moves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PalaceGrid palaceGrid = palaceGridList.get(position);

            // A recycled view is kept only if its tagged item holds an equal entry, meaning the
            // same key. Otherwise a new item and view are built.
            if (convertView != null) {
                PalaceGridItem item = (PalaceGridItem) convertView.getTag(R.id_2.tag_palace_grid);
                if (item != null && item.palaceGrid.equals(palaceGrid)) {
                    return convertView;
                }
            }

            try {
                // getConstructor finds only a public constructor taking (Context, PalaceGrid).
                // Without one, construction throws and control falls into the catch.
                Constructor<? extends PalaceGridItem> constructor = palaceGrid.itemClass.getConstructor(Context.class, PalaceGrid.class);
                PalaceGridItem item = constructor.newInstance(parent.getContext(), palaceGrid);
                // The holder is set before onViewCreate, so the item already has it while it
                // builds its view.
                item.setPalaceGridHolder(PalaceGridHolder.this);
                convertView = item.onViewCreate(LayoutInflater.from(parent.getContext()), parent);
                // Both getView's reuse check and the two message methods look up this tag.
                convertView.setTag(R.id_2.tag_palace_grid, item);
            } catch (Exception e) {
                // On any failure the error is logged and an empty placeholder view is returned.
                LogUtil.INSTANCE.e(TAG, e);
                convertView = new View(parent.getContext());
            }
            return convertView;
        }
    }
}
