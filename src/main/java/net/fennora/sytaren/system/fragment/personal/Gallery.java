package net.fennora.sytaren.system.fragment.personal;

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

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.view.OnItemSingleClickListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.GalleryAdapter;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.model.PhotoUpImageBucket;
import net.fennora.sytaren.system.model.PhotoUpImageItem;
import net.fennora.sytaren.system.present.impl.GalleryFragmentPresent;
import net.fennora.sytaren.system.view.sub_inter.IGalleryView;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.PermissionCheck;

public final class Gallery extends BaseSystemFragment implements IGalleryView {
    public static final String TAG = "Gallery";

    /**
     * Shared instance handed out by newInstance; onDestroyView sets it back to null so the next
     * newInstance call builds a new fragment.
     */
    @Nullable
    protected static Gallery INSTANCE;

    protected GalleryFragmentPresent mPresent;

    protected RelativeLayout mRlLeft;
    public ImageView vBack;
    protected TextView mTvTitle;
    protected GridView mGv;
    protected GalleryAdapter adapter;

    /**
     * getAlbumList adds one bucket per name, in this order, ahead of the loaded albums, so grid
     * positions 0 to 7 hold these defaults.
     */
    @NonNull
    public String[] defaultNames = {
            "user_default_1.png", "user_default_2.png", "user_default_3.png",
            "user_default_4.png", "user_default_5.png", "user_default_6.png",
            "user_default_7.png", "user_default_8.png"
    };

    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onClickTopLeftButton();
        }
    };
    @NonNull
    public OnItemSingleClickListener itemSingleClickListener = new OnItemSingleClickListener() {
        @Override
        public void onItemSingleClick(AdapterView<?> parent, View view, int position, long id) {
            // Buckets with an empty default path are loaded albums; a non-empty default path marks
            // one of the bundled defaults added in getAlbumList.
            PhotoUpImageBucket photoUpImageBucket = adapter.getItem(position);
            if (TextUtils.isEmpty(photoUpImageBucket.getDefaultPath())) {
                mPresent.showSubImageListFragment(photoUpImageBucket);
            }else{
                PhotoUpImageItem item = new PhotoUpImageItem();
                item.setImageId(photoUpImageBucket.getDefaultPath());
                item.setImagePath("local://" + photoUpImageBucket.getDefaultPath());
                Bundle bundle = new Bundle();
                bundle.putParcelable("IMAGE_CLIP_FLAG",item);
                ImageClip imageClip = ImageClip.newInstance(bundle);
                // The null check covers a failed newInstance, and isAdded keeps an already
                // attached clip fragment from being added a second time.
                if (imageClip != null && !imageClip.isAdded()) {
                    ActivityBridge.getImpl().addFragment(imageClip);
                }
            }
        }
    };

    @Override
    @NonNull
    public String getSelfTag() {
        return TAG;
    }

    @Nullable
    public static Gallery newInstance() {
        return newInstance(null);
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. A non-null
     * bundle replaces its arguments; a null bundle leaves any arguments from an earlier call in
     * place.
     */
    @Nullable
    public static Gallery newInstance(@Nullable Bundle bundle) {
        if(null == INSTANCE){
            INSTANCE = new Gallery();
        }
        if(null != bundle){
            INSTANCE.setArguments(bundle);
        }
        return INSTANCE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != INSTANCE)
            INSTANCE = null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_system_personal_details_imagelist;
    }

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    /**
     * Builds the presenter only when none exists yet, repeating the check inside the class lock.
     */
    @Override
    public void initPresenter() {
        if (mPresent == null) {
            //noinspection ConstantConditions
            synchronized (Gallery.class) {
                if (mPresent == null) {
                    mPresent = new GalleryFragmentPresent(this);
                }
            }
        }
    }

    @Override
    public void assignViews(@NonNull View rootView) {
        mRlLeft = rootView.findViewById(R.ViewIds.rl_left);
        mTvTitle = rootView.findViewById(R.ViewIds.tv_title);
        mGv = rootView.findViewById(R.ViewIds.gv);
        vBack = rootView.findViewById(R.ViewIds.iv_left);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        vBack.setImageDrawable(theme.drawable(getContext(), R.drawable.common_back_selector));
    }

    @Override
    public void registListener() {
        mRlLeft.setOnClickListener(mSingleClickListener);
        mGv.setOnItemClickListener(itemSingleClickListener);
    }

    @Override
    public void doAction() {
        setTopTitle();
        // The permission callback does not read isAllGranted, so the album request is made
        // whatever the check reports.
        PermissionCheck.startCheckPermission(1, isAllGranted -> {
            mPresent.setAlbumList();
        });
        // The column count is set right after the album request is made, and the album result may
        // arrive later.
        setGridViewColums(false);
    }

    @Override
    public void onClickTopLeftButton() {
        if (null != mFragmentActivity) {
            mFragmentActivity.onBackPressed();
        }
    }

    /**
     * Returning false leaves back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setTopTitle() {
        mTvTitle.setText(mStringBean.system_personal_details_select_gallery);
    }

    @Override
    public void getAlbumList(@NonNull List<PhotoUpImageBucket> list) {
        // Walking the names backwards and inserting each at index 0 leaves them in array order at
        // the front. With eight names the list ends up as user_default_1 through user_default_8,
        // then the loaded albums. The list passed in is changed in place.
        for (int i = defaultNames.length - 1; i >= 0; i--) {
            PhotoUpImageBucket item = new PhotoUpImageBucket();
            item.setDefaultPath(defaultNames[i]);
            list.add(0, item);
        }
        // The first result creates the adapter and attaches it to the grid; later results only
        // replace the adapter's data.
        if (adapter == null) {
            adapter = new GalleryAdapter(list);
            mGv.setAdapter(adapter);
        } else {
            adapter.setmDataList(list);
        }
    }

    /**
     * true gives four columns; false gives three columns with 1-pixel horizontal spacing.
     */
    public final void setGridViewColums(boolean isSingleMode) {
        if (isSingleMode) {
            // set 4 columns
            mGv.setNumColumns(4);
        } else {
            mGv.setNumColumns(3);
            mGv.setHorizontalSpacing(1);
        }
    }

    @Override
    public void showSubImageListFragment(PhotoUpImageBucket item) {
        // Each call builds a new SubImageList carrying the chosen bucket under
        // "IMAGE_LIST_SUB_DATA_FLAG".
        Bundle bundle = new Bundle();
        bundle.putParcelable("IMAGE_LIST_SUB_DATA_FLAG", item);
        SubImageList subImageList = new SubImageList();
        subImageList.setArguments(bundle);
        ActivityBridge.getImpl().addFragment(subImageList);
    }

}
