package net.fennora.sytaren.system.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.PhotoUpImageItem;

/**
 * The pictures of one album, as thumbnails.
 */
public class SubImageListAdapter extends BaseAdapter {
    private final List<PhotoUpImageItem> mDataList = new ArrayList<>();

    public SubImageListAdapter(@Nullable List<PhotoUpImageItem> dataList) {
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public PhotoUpImageItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_image_list, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.iv_image);
        Glide.with(parent.getContext().getApplicationContext()).load(new File(getItem(position).getImagePath())).into(image);
        return convertView;
    }
}
