/*
 * Feeds a ListView-style widget with photo buckets. Each row's view is built and filled by a
 * FragmentSystemPersonalDetailsImagelistItemHolder, which is kept in the row's tag so recycled
 * rows reuse it.
 */
package net.fennora.sytaren.system.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.system.holder.FragmentSystemPersonalDetailsImagelistItemHolder;
import net.fennora.sytaren.system.model.PhotoUpImageBucket;

public class GalleryAdapter extends BaseAdapter {


    public List<PhotoUpImageBucket> mDataList = new ArrayList<>();

    public List<PhotoUpImageBucket> getmDataList() {
        return mDataList;
    }

    /**
     * Replaces the list reference and refreshes every row, using the list passed in as it is.
     */
    public void setmDataList(List<PhotoUpImageBucket> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    public GalleryAdapter(List<PhotoUpImageBucket> _dataList ){
        mDataList = _dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public PhotoUpImageBucket getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Points only to the item holder made for the newest row; earlier holders are reached through
     * each row's tag.
     */
    public FragmentSystemPersonalDetailsImagelistItemHolder mItemHolder;

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A recycled row already carries its ViewHolder as a tag. A new row gets a fresh item
        // holder whose own view becomes the row, and the tag is set so later reuse finds it.
        if(convertView != null) {
            mViewHolder = (ViewHolder) convertView.getTag();
        }else {
            mViewHolder = new ViewHolder();

            mItemHolder = new FragmentSystemPersonalDetailsImagelistItemHolder();
            mViewHolder.view = mItemHolder;
            convertView = mViewHolder.view.getView();

            convertView.setTag(mViewHolder);
        }
        mViewHolder.view.setPhotoUpImageBucket(getItem(position));

        return convertView;
    }

    public static class ViewHolder{
        public FragmentSystemPersonalDetailsImagelistItemHolder view;

    }

}
