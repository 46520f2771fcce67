/*
 * Shows a grid of avatar image choices: eight bundled default images followed by the device
 * albums. onCreate builds a presenter and asks it for albums once the permission check calls back,
 * and the album list reaches the grid through getAlbumList. Tapping a default image opens
 * ImageClipLayer with an asset path, and tapping an album opens SubImageListLayer. In both cases
 * the child's result is passed to this layer's caller and this layer closes.
 */
package net.fennora.sytaren.system.layer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.view.OnItemSingleClickListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.GalleryAdapter;
import net.fennora.sytaren.system.fragment.personal.SubImageList;
import net.fennora.sytaren.system.model.PhotoUpImageBucket;
import net.fennora.sytaren.system.model.PhotoUpImageItem;
import net.fennora.sytaren.system.present.impl.GalleryFragmentPresent;
import net.fennora.sytaren.system.view.sub_inter.IGalleryView;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.PermissionCheck;

public final class GalleryLayer extends BaseLayer implements IGalleryView {

    public static final String TAG = "GalleryLayer";

    protected RelativeLayout mRlLeft;
    protected TextView mTvTitle;
    protected GridView mGv;
    protected GalleryAdapter adapter;
    protected GalleryFragmentPresent mPresent;
    public ImageView vBack;

    /**
     * Asset file names of the built-in images, shown first and in this order.
     */
    @NonNull
    public String[] defaultNames = {"user_default_1.png", "user_default_2.png", "user_default_3.png",
            "user_default_4.png", "user_default_5.png", "user_default_6.png", "user_default_7.png", "user_default_8.png"};

    @Override
    public void onCreate(@NonNull View v) {
        super.onCreate(v);
        mRlLeft = v.findViewById(R.id.rl_left);
        mTvTitle = v.findViewById(R.id.tv_title);
        mGv = v.findViewById(R.id.gv);
        vBack = v.findViewById(R.id.iv_left);
        mRlLeft.setOnClickListener(mSingleClickListener);
        mGv.setOnItemClickListener(itemSingleClickListener);
        mTvTitle.setText(R.string.system_personal_details_select_gallery);
        // Always called with false here, so the grid has 3 columns with 1 pixel spacing.
        setGridViewColums(false);

        mPresent = new GalleryFragmentPresent(this);
        PermissionCheck.startCheckPermission(1, isSuccess -> {
            // The album list is requested after the check returns; isSuccess is not read.
            mPresent.setAlbumList();
        });
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        vBack.setImageDrawable(theme.drawable(getContext(), R.drawable.common_back_selector));
    }

    @Nullable
    protected static GalleryLayer INSTANCE;

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_system_personal_details_imagelist;
    }


    @Override
    public void setTopTitle() {
    }

    @Override
    public void onClickTopLeftButton() {
        LayerManager.get().pressMirrorBack();
    }

    @Override
    public void getAlbumList(@NonNull List<PhotoUpImageBucket> dataList) {
        // Walks the names backward and inserts each one at index 0, so they end up in order ahead
        // of the albums. Example with names 1..8 and album X: 8 goes in first, then 7 in front of
        // it, and so on, giving [1,...,8,X]. The caller's list is changed in place.
        for (int index = defaultNames.length - 1; index >= 0; index--) {
            PhotoUpImageBucket temp = new PhotoUpImageBucket();
            temp.setDefaultPath(defaultNames[index]);
            dataList.add(0, temp);
        }
        // The first delivery creates and attaches the adapter; later ones hand the new data to the
        // existing adapter.
        if (adapter == null) {
            adapter = new GalleryAdapter(dataList);
            mGv.setAdapter(adapter);
        } else {
            adapter.setmDataList(dataList);
        }
    }

    private void setGridViewColums(boolean isVer) {
        if (isVer) {
            mGv.setNumColumns(4);
        } else {
            mGv.setNumColumns(3);
            mGv.setHorizontalSpacing(1);
        }
    }

    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onClickTopLeftButton();
        }
    };

    /**
     * Request code for child layers. It starts as 11103, but showSubImageListFragment overwrites
     * it with 11133, so later clip requests use that value too.
     */
    public int requestCode = 11103;

    @NonNull
    public OnItemSingleClickListener itemSingleClickListener = new OnItemSingleClickListener() {
        @Override
        public void onItemSingleClick(AdapterView<?> parent, View view, int position, long id) {
            PhotoUpImageBucket bucket = adapter.getItem(position);
            // Album buckets have an empty default path and default buckets do not; that is how the
            // two kinds are told apart.
            if (TextUtils.isEmpty(bucket.getDefaultPath())) {
                mPresent.showSubImageListFragment(bucket);
            } else {
                PhotoUpImageItem item = new PhotoUpImageItem();
                item.setImageId(bucket.getDefaultPath());
                item.setImagePath("local://" + bucket.getDefaultPath());
                Bundle args = new Bundle();
                args.putParcelable("IMAGE_CLIP_FLAG", item);
                LayerManager.get().startForResult(new ImageClipLayer(), args, requestCode);
            }
        }
    };

    @Override
    public void onLayerResult(int requestCode, int resultCode, @Nullable Bundle bundle) {
        super.onLayerResult(requestCode, resultCode, bundle);
        // Any child result, whatever its request code, is passed up and this layer closes, so the
        // picker ends after one child returns a result.
        setResult(resultCode, bundle);
        finish();
    }

    @Override
    public void showSubImageListFragment(PhotoUpImageBucket bucket) {
        Bundle args = new Bundle();
        args.putParcelable("IMAGE_LIST_SUB_DATA_FLAG", bucket);
        SubImageList fragement = new SubImageList();
        fragement.setArguments(args);
        requestCode = 11133;
        LayerManager.get().startForResult(new SubImageListLayer(), args, requestCode);
    }
}
