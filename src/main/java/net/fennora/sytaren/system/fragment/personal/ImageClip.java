package net.fennora.sytaren.system.fragment.personal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.io.File;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.model.PhotoUpImageItem;
import net.fennora.sytaren.system.present.impl.ImageClipPresent;
import net.fennora.sytaren.system.view.custom.ClipImageView;
import net.fennora.sytaren.system.view.sub_inter.IImageClipView;

/**
 * Clips a picture (argument "IMAGE_CLIP_FLAG") to a square and uploads it as the avatar.
 */
public class ImageClip extends BaseSystemFragment implements IImageClipView {
    public static final String TAG = "ImageClip";
    @Nullable
    private PhotoUpImageItem mItem;
    private ClipImageView mClipImageView;
    private TextView mTvTitle, mTvRight;
    private ImageClipPresent mPresent;

    public static ImageClip newInstance(Bundle bundle) {
        ImageClip fragment = new ImageClip();
        fragment.setArguments(bundle);
        return fragment;
    }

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
        return R.layout.fragment_system_personal_details_image_clip;
    }

    @Override
    public void getBundleExtras(@Nullable Bundle bundle) {
        mItem = bundle == null ? null : bundle.getParcelable("IMAGE_CLIP_FLAG");
    }

    @Override
    public void initPresenter() {
        mPresent = new ImageClipPresent(getContext(), this);
    }

    @Override
    public void assignViews(@NonNull View view) {
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvRight = view.findViewById(R.id.tv_right);
        mClipImageView = view.findViewById(R.id.clipImageView);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> onClickTopLeftButton());
        view.findViewById(R.id.rl_right).setOnClickListener(v -> onClickRightButton());
    }

    @Override
    public void registListener() {
    }

    @Override
    public void doAction() {
        setTopTitle();
        showTopRight();
        showContent();
    }

    @Override
    public void setTopTitle() {
        mTvTitle.setText(R.string.system_personal_details_clip_photo);
    }

    @Override
    public void onClickTopLeftButton() {
        if (mFragmentActivity != null) {
            mFragmentActivity.onBackPressed();
        }
    }

    @Override
    public void onClickRightButton() {
        mPresent.requestApi(getClipBitmap());
    }

    @Override
    public void showTopRight() {
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(R.string.system_personal_details_upload);
    }

    @Override
    public void showContent() {
        String path = mItem == null ? null : mItem.getImagePath();
        if (path == null) {
            return;
        }
        Object model = path.startsWith("local://") ? "file:///android_asset/" + path.substring(8) : new File(path);
        Glide.with(requireContext().getApplicationContext()).load(model).into(mClipImageView);
    }

    @Override
    public Bitmap getClipBitmap() {
        return mClipImageView.clip();
    }

    @Override
    public void updateAvatar(boolean success) {
        if (success) {
            onClickTopLeftButton();
        }
    }
}
