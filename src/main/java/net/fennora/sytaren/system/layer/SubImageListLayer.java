/*
 * Shows the images of one photo bucket in a grid so the user can pick one to clip. The bucket
 * arrives in the layer arguments, and onSetAdapter hands its image list to the grid adapter.
 * Tapping a cell opens ImageClipLayer for a result, and whatever result comes back is passed on as
 * this layer's own result before it closes, so the caller receives the clip outcome directly. The
 * top-left button goes back through the mirror back stack.
 */
package net.fennora.sytaren.system.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import net.fennora.sytaren.system.adapter.SubImageListAdapter;
import net.fennora.sytaren.system.model.PhotoUpImageBucket;
import net.fennora.sytaren.system.model.PhotoUpImageItem;
import net.fennora.sytaren.system.present.impl.SubImageListFragmentPresent;
import net.fennora.sytaren.system.view.sub_inter.ISubImageListView;

public final class SubImageListLayer extends BaseLayer implements ISubImageListView {


    public static final String TAG = "SubImageListLayer";


    @Nullable
    protected static SubImageListLayer INSTANCE;

    protected GridView mGv;
    protected SubImageListFragmentPresent mPresent;
    protected TextView mTvTitle;
    protected RelativeLayout mRlLeft;
    @Nullable
    protected List<PhotoUpImageItem> mDataList;
    @Nullable
    protected SubImageListAdapter adapter;

    /**
     * Sent with startForResult; onLayerResult does not compare it, so any returned result is
     * treated the same.
     */
    public int requestCode = 11103;

    @Nullable
    public OnItemSingleClickListener itemSingleClickListener = new OnItemSingleClickListener() {

        @Override
        public void onItemSingleClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is created in onSetAdapter during onCreate, before any click can arrive;
            // the tapped item is passed to the clip layer under "IMAGE_CLIP_FLAG".
            PhotoUpImageItem item = adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable("IMAGE_CLIP_FLAG", item);
            LayerManager.get().startForResult(new ImageClipLayer(), bundle, requestCode);
        }
    };

    @Override
    public String TAG() {
        return TAG;
    }

    /**
     * @return 返回Layer要展示的布局ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_system_personal_details_imagelist;
    }



    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        mRlLeft = rootView.findViewById(R.id.rl_left);
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mGv = rootView.findViewById(R.id.gv);

        mRlLeft.setOnClickListener(mSingleClickListener);
        mGv.setOnItemClickListener(itemSingleClickListener);

        // The presenter is created with this layer as its view before the title and adapter are
        // set up.
        mPresent = new SubImageListFragmentPresent(this);
        setTopTitle();
        onSetAdapter();
    }


    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            onClickTopLeftButton();
        }

    };

    @Override
    public void onClickTopLeftButton() {
        LayerManager.get().pressMirrorBack();
    }

    @Override
    public void onLayerResult(int requestCode, int resultCode, @Nullable Bundle data) {
        super.onLayerResult(requestCode, resultCode, data);
        // The result is forwarded whatever its request or result code, then this layer finishes,
        // so the user leaves both layers together.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onSetAdapter() {
        // When the arguments or the bucket are missing, mDataList keeps its current value (null on
        // first creation) and the adapter is built on that.
        Bundle arg = getArguments();
        if (arg != null) {
            PhotoUpImageBucket photoUpImageBucket = arg.getParcelable("IMAGE_LIST_SUB_DATA_FLAG");
            if (photoUpImageBucket != null) {
                mDataList = photoUpImageBucket.getImageList();
            }
        }
        adapter = new SubImageListAdapter(mDataList);
        mGv.setAdapter(adapter);
    }

    @Override
    public void setTopTitle() {
        mTvTitle.setText(R.string.system_personal_details_select_photo);
    }
}
