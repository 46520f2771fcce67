/*
 * Base class for one cell of the staggered grid, identified by a string key that the adapter uses
 * for lookup, for rejecting duplicates and as the row view's tag. Subclasses supply the view type,
 * layout and binding. The adapter calls onCreate when it builds a holder, installs the action
 * listener on each bind, and calls onDestroy when it removes the item or clears the list.
 */
package net.fennora.custom.home.staggered_grid;

import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import net.fennora.custom.home.LogUtil;
import net.fennora.custom.home.staggered_grid.viewholder.IViewFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Left abstract because getItemType, getItemLayout and onBindViewHolder from the lifecycle
 * interface are not implemented here.
 */
public abstract class StaggeredGridItem implements StaggeredGridLifecycle {
    @NonNull
    public final String key;
    @Nullable
    public StaggeredActionListener mStaggeredActionListener;

    public StaggeredGridItem(@NonNull String key) {
        this.key = key;
    }

    @NonNull
    public String getKey() {
        return this.key;
    }

    public void setStaggeredActionListener(StaggeredActionListener listener) {
        this.mStaggeredActionListener = listener;
    }

    @Override
    public void notifyItemChanged() {
        // Does nothing until the adapter has bound the item at least once, because the listener is
        // only set in onBindViewHolder.
        if (mStaggeredActionListener != null) mStaggeredActionListener.notifyItemChanged();
    }

    @Override
    public void onCreate(@NonNull IViewFinder vf) {
        LogUtil.INSTANCE.d(key, "onCreate()");
    }

    public boolean onReceiveMessage(@NonNull Message msg) {
        LogUtil.INSTANCE.d(key, "onReceiveMessage()");
        // Returning true makes sendMessage2Item rebind this item's row, and true is the default; a
        // subclass returns false to skip the rebind.
        return true;
    }

    @Override
    public void onDestroy() {
        LogUtil.INSTANCE.d(key, "onDestroy()");
    }

    public boolean isSingleLine() {
        // False lets the item share a row with others; true makes the adapter give it full span
        // across all columns.
        return false;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the key.
        return Objects.hash(this.key);
    }

    @NonNull
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", this.key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @NonNull
    @Override
    public String toString() {
        return toJSONObject().toString();
    }

}
