package net.fennora.sytaren.system.fragment.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.SubImageListAdapter;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.model.PhotoUpImageBucket;

/**
 * The pictures of one album (argument "IMAGE_LIST_SUB_DATA_FLAG"); the one tapped is clipped for
 * the avatar.
 */
public class SubImageList extends BaseSystemFragment {
    public static final String TAG = "SubImageList";
    @Nullable
    private PhotoUpImageBucket mBucket;
    private GridView mGv;

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_system_personal_details_imagelist;
    }

    @Override
    public void getBundleExtras(@Nullable Bundle bundle) {
        mBucket = bundle == null ? null : bundle.getParcelable("IMAGE_LIST_SUB_DATA_FLAG");
    }

    @Override
    public void assignViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.system_personal_details_select_photo);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> {
            if (mFragmentActivity != null) {
                mFragmentActivity.onBackPressed();
            }
        });
        mGv = view.findViewById(R.id.gv);
    }

    @Override
    public void registListener() {
    }

    @Override
    public void doAction() {
        SubImageListAdapter adapter = new SubImageListAdapter(mBucket == null ? null : mBucket.getImageList());
        mGv.setAdapter(adapter);
        mGv.setOnItemClickListener((parent, v, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("IMAGE_CLIP_FLAG", adapter.getItem(position));
            ActivityBridge.getImpl().addFragment(ImageClip.newInstance(bundle));
        });
    }
}
