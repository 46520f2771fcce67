package net.fennora.sytaren.system.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.PhotoUpImageBucket;

/**
 * One cell of the avatar gallery: a built-in avatar, or an album with its first picture, name and
 * count.
 */
public class FragmentSystemPersonalDetailsImagelistItemHolder {
    private final View mView;
    private final ImageView mImage;
    private final TextView mName;

    public FragmentSystemPersonalDetailsImagelistItemHolder() {
        mView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.fragment_system_personal_details_imagelist_item, null);
        mImage = mView.findViewById(R.id.iv_image);
        mName = mView.findViewById(R.id.tv_name);
    }

    public View getView() {
        return mView;
    }

    public void setPhotoUpImageBucket(PhotoUpImageBucket bucket) {
        if (!TextUtils.isEmpty(bucket.getDefaultPath())) {
            mName.setText("");
            Glide.with(MainApplication.getInstance()).load("file:///android_asset/" + bucket.getDefaultPath()).into(mImage);
        } else {
            mName.setText(bucket.getBucketName() + "(" + bucket.getCount() + ")");
            if (bucket.getCount() > 0) {
                Glide.with(MainApplication.getInstance()).load(new File(bucket.getImageList().get(0).getImagePath())).into(mImage);
            }
        }
    }
}
