/*
 * A ListView adapter that owns a growing list of OTA update records. It renders each record as a
 * row showing an icon, a name, version text and the formatted package size, colored from the
 * current theme. Items are only ever appended, through addItem or addItems, and getItems exposes
 * the backing list itself. Rows are recycled, with their child views cached in a holder stored in
 * the row's tag.
 */
package net.fennora.sytaren.common.ftp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.httpapi.model.CheckUpdateOtaUpdateData;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

public class MirrorOtaItemAdapter extends BaseAdapter {

    @NonNull
    public final List<CheckUpdateOtaUpdateData> items = new ArrayList<>();

    public List<CheckUpdateOtaUpdateData> getItems() {
        return items;
    }

    /**
     * Appends the items in the given order; duplicates are kept and earlier items are never
     * replaced.
     */
    public void addItems(@NonNull List<CheckUpdateOtaUpdateData> items) {
        this.items.addAll(items);
    }

    public void addItem(@NonNull CheckUpdateOtaUpdateData item) {
        this.items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is simply the position, so ids follow list order rather than identifying a record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder viewHolder;
        // A row is inflated only when no recycled view is offered. Its child lookups are done once
        // and stored in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_mirror_ota_transfer, parent, false);
            viewHolder = new MyHolder();
            viewHolder.iconView = convertView.findViewById(R.id.iv_icon);
            viewHolder.nameView = convertView.findViewById(R.id.tv_name);
            viewHolder.versionView = convertView.findViewById(R.id.tv_version);
            viewHolder.sizeView = convertView.findViewById(R.id.tv_size);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyHolder) convertView.getTag();
        }
        CheckUpdateOtaUpdateData item = items.get(position);
        // Glide loads the icon asynchronously. Calling into() on a reused ImageView replaces any
        // earlier load aimed at it, so a recycled row does not keep a stale icon.
        Glide.with(parent.getContext()).load(item.getIcon()).into(viewHolder.iconView);
        viewHolder.nameView.setText(item.getName());
        // The version and size labels use fixed format strings; the size text comes from
        // OtaUtil.formatFileSize applied to the package size.
        viewHolder.versionView.setText(String.format("版本号：%s", item.getVersionCodeDesc()));
        viewHolder.sizeView.setText(String.format("大小：%s", OtaUtil.formatFileSize(item.getPkgSize())));
        // The theme is read on every bind, so each row takes the colors of the theme active at the
        // moment it is drawn.
        Theme theme = ThemeManager.get().getTheme(convertView.getContext());
        viewHolder.nameView.setTextColor(theme.color(R.color.c_t1));
        viewHolder.versionView.setTextColor(theme.color(R.color.c_t2));
        viewHolder.sizeView.setTextColor(theme.color(R.color.c_t2));
        return convertView;
    }

    /**
     * The constructor is private, so holders are created only inside this adapter.
     */
    public static class MyHolder {
        public ImageView iconView;
        public TextView nameView, versionView, sizeView;

        private MyHolder() {}
    }
}
