/*
 * Describes one grid entry: its key, title, an icon given as a resource id or a Drawable, the
 * PalaceGridItem subclass that builds its view, a shadow flag and an optional attached object.
 * equals and hashCode look only at key, so contains treats two entries with the same key as one
 * entry even when their other fields differ. toJSONObject exports the key, title, icon id, item
 * class name and attached object, but not the drawable or the shadow flag.
 */
package net.fennora.custom.home.palace_grid;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PalaceGrid {
    /**
     * key是一个grid的唯一标识
     */
    @NonNull
    public final String key;
    @NonNull
    public final String title;
    /**
     * Stays 0 when the Drawable constructor is used, and the key-only and key-title constructors
     * pass 0 explicitly.
     */
    public int iconResId;
    /**
     * Needs a public (Context, PalaceGrid) constructor, because PalaceGridHolder's adapter builds
     * the item through that constructor by reflection.
     */
    @NonNull
    public final Class<? extends PalaceGridItem> itemClass;
    public Drawable mDrawable;
    public boolean isShowShadow = false;

    @Nullable
    public Object obj;

    public PalaceGrid(@NonNull String key, @NonNull String title, int iconResId, @NonNull Class<? extends PalaceGridItem> itemClass) {
        this.key = key;
        this.title = title;
        this.iconResId = iconResId;
        this.itemClass = itemClass;
    }

    /**
     * Leaves iconResId at 0, so the icon lives only in mDrawable.
     */
    public PalaceGrid(@NonNull String key, @NonNull String title, Drawable mDrawable, @NonNull Class<? extends PalaceGridItem> itemClass) {
        this.key = key;
        this.title = title;
        this.mDrawable = mDrawable;
        this.itemClass = itemClass;
    }

    public PalaceGrid(@NonNull String key, @NonNull Class<? extends PalaceGridItem> itemClass) {
        this(key, "", 0, itemClass);
    }

    public PalaceGrid(@NonNull String key, @NonNull String title, @NonNull Class<? extends PalaceGridItem> itemClass) {
        this(key, title, 0, itemClass);
    }

    public void setObject(@Nullable Object obj) {
        this.obj = obj;
    }

    @Nullable
    public Object getObject() {
        return obj;
    }

    public void setShowShadow(boolean showShadow) {
        isShowShadow = showShadow;
    }

    public boolean isShowShadow() {
        return isShowShadow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals a plain PalaceGrid that
        // has the same key.
        if (o == null || getClass() != o.getClass()) return false;
        PalaceGrid that = (PalaceGrid) o;
        return Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }

    @NonNull
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("title", title);
            jsonObject.put("iconResId", iconResId);
            jsonObject.put("itemClass", itemClass.getName());
            if (obj != null) {
                // The obj entry is written only when obj is not null, so readers of the JSON must
                // treat it as optional.
                jsonObject.put("obj", obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    @NonNull
    public String toString() {
        return toJSONObject().toString();
    }
}
