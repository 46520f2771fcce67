/*
 * RecyclerView adapter that keeps grid items in one list with unique keys, and lets each item
 * choose its view type and layout and bind itself. Holder creation looks up an item of the
 * requested type. Each bind installs a listener through which the item can ask for its own row to
 * refresh. Messages, additions and removals are addressed by key, position or item and are
 * followed by the matching notify calls, and removal and clear call onDestroy on the items they
 * drop.
 */
package net.fennora.custom.home.staggered_grid;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fennora.custom.home.LogUtil;
import net.fennora.custom.home.staggered_grid.viewholder.IViewFinder;
import net.fennora.custom.home.staggered_grid.viewholder.ViewFinder;

public class StaggeredRecyclerAdapter<T extends StaggeredGridItem> extends RecyclerView.Adapter<ViewFinder> {
    public static final String TAG = "StaggeredRecyclerAdapter";
    @NonNull
    public List<T> mDataSet = new ArrayList<>();
    @NonNull
    public Context mContext;

    public StaggeredRecyclerAdapter(@NonNull Context context) {
        this.mContext = context;
    }

    public StaggeredRecyclerAdapter(@NonNull Context context, @NonNull List<T> dataSet) {
        this.mContext = context;
        // Goes through add, so any entry whose key is already present is dropped.
        addAll(dataSet);
    }

    @NonNull
    @Override
    public ViewFinder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the first item whose type matches for both the layout and onCreate, so when two
        // items share a type, the holder for the second one is still set up through the first
        // one's onCreate.
        for (T item : mDataSet) {
            if (viewType == item.getItemType()) {
                IViewFinder vf = ViewFinder.create(LayoutInflater.from(mContext).inflate(item.getItemLayout(), parent, false));
                item.onCreate(vf);
                return ((ViewFinder) vf);
            }
        }
        // Reached when no current item has this view type.
        throw new RuntimeException("wrong viewType");
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewFinder holder, int position) {
        final StaggeredGridItem item = mDataSet.get(position);
        item.onBindViewHolder(holder, position);
        // Set again on every bind; the item's notifyItemChanged then looks up its position with
        // indexOf at the moment it is called.
        item.setStaggeredActionListener(() -> notifyItemChanged(((T) item)));
        holder.itemView.setTag(item.key);
        //配置瀑布流对齐模式，使某个item占满一行
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            if (lp != null) {
                lp.width = StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT;
                lp.height = StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT;
                lp.setFullSpan(item.isSingleLine());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void sendMessage2Item(@NonNull String key, @NonNull Message msg) {
        // Only the first item with the key receives the message. Its row is rebound only if
        // onReceiveMessage returns true, which is the default.
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).key.equals(key)) {
                if (mDataSet.get(i).onReceiveMessage(msg)) notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewFinder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(ViewFinder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @NonNull
    public Context getContext() {
        return this.mContext;
    }

    public List<T> getData() {
        return mDataSet;
    }

    public boolean contains(@NonNull T item) {
        // Falls back to comparing keys, so a different object whose key already exists counts as
        // contained.
        if (mDataSet.contains(item)) return true;
        for (T t : mDataSet) {
            if (t.key.equals(item.key)) return true;
        }
        return false;
    }

    public synchronized void add(@NonNull T item) {
        // An item whose key is already present is ignored without any log.
        if (contains(item)) return;
        mDataSet.add(item);
        notifyItemInserted(mDataSet.size() - 1);
    }

    public synchronized void add(int position, @NonNull T item) {
        if (contains(item)) return;
        // position may equal the size, which appends: with 3 items, position 3 is accepted and
        // position 4 is rejected.
        if (position < 0 || position > mDataSet.size()) {
            LogUtil.INSTANCE.e(TAG, "This position exceeds the length of the StaggeredRecyclerAdapter");
            return;
        }
        mDataSet.add(position, item);
        notifyItemInserted(position);
        // The extra change notification with payload 1 rebinds the inserted row after the insert.
        notifyItemChanged(position, 1);
    }

    @Nullable
    public T findItemWithKey(@NonNull String key) {
        for (T item : mDataSet) {
            if (item.key.equals(key)) return item;
        }
        return null;
    }

    public int findPositionWithItem(@NonNull T item) {
        return findPositionWithKey(item.key);
    }

    public int findPositionWithKey(@NonNull String key) {
        for (int i = 0; i < mDataSet.size(); i++) {
            // Returns -1 when no item has the key.
            if (key.equals(mDataSet.get(i).key)) return i;
        }
        return -1;
    }

    public synchronized void remove(@NonNull T item) {
        // The position comes from indexOf, which compares with equals, while the loop below
        // matches the item by identity.
        int pos = mDataSet.indexOf(item);
        if (pos < 0 || pos >= mDataSet.size()) {
            LogUtil.INSTANCE.e(TAG, "This position exceeds the length of the StaggeredRecyclerAdapter");
            return;
        }
        final Iterator<T> iterator = mDataSet.iterator();
        while (iterator.hasNext()) {
            StaggeredGridItem inner = iterator.next();
            if (inner == item) {
                inner.onDestroy();
                iterator.remove();
                notifyItemRemoved(pos);
                // Rebinds every row after the removed one so their position arguments shift down:
                // removing position 1 of 5 leaves 4 items and refreshes positions 1 to 3.
                notifyItemRangeChanged(pos, mDataSet.size() - pos);
            }
        }
    }

    public synchronized void remove(int position) {
        if (position < 0 || position >= mDataSet.size()) {
            LogUtil.INSTANCE.e(TAG, "This position exceeds the length of the StaggeredRecyclerAdapter");
            return;
        }
        remove(mDataSet.get(position));
    }

    public synchronized void remove(String key) {
        T gridItem = findItemWithKey(key);
        // An unknown key is only logged.
        if (gridItem == null) {
            LogUtil.INSTANCE.e(TAG, "The current key in StaggeredRecyclerAdapter has no item content");
            return;
        }
        remove(gridItem);
    }

    public synchronized void addAll(@NonNull List<T> datas) {
        for (T item : datas) {
            add(item);
        }
    }

    public void notifyItemChanged(@NonNull T item) {
        // An item that is not in the list is only logged, and no row is refreshed.
        int pos = mDataSet.indexOf(item);
        if (pos < 0 || pos >= mDataSet.size()) {
            LogUtil.INSTANCE.e(TAG, "This position exceeds the length of the StaggeredRecyclerAdapter");
            return;
        }
        notifyItemChanged(pos);
    }

    public void clear() {
        LogUtil.INSTANCE.d(TAG, "clear()");
        // Each item gets onDestroy before the list is emptied, and then the whole view is
        // refreshed.
        for (T item : mDataSet) {
            item.onDestroy();
        }
        mDataSet.clear();
        notifyDataSetChanged();
    }

}
