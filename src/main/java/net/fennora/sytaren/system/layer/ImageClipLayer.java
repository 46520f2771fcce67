package net.fennora.sytaren.system.layer;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.PhotoUpImageItem;
import net.fennora.sytaren.system.present.impl.ImageClipPresent;
import net.fennora.sytaren.system.view.custom.ClipImageView;
import net.fennora.sytaren.system.view.custom.ClipView;
import net.fennora.sytaren.system.view.sub_inter.IImageClipView;

/**
 * 图像裁切
 */
public final class ImageClipLayer extends BaseLayer implements IImageClipView {

    public static final String TAG = "ImageClipLayer";

    protected RelativeLayout mRlLeft;
    protected TextView mTvTitle;
    protected RelativeLayout mRlRight;
    protected TextView mTvRight;
    protected ClipImageView mClipImageView;
    protected ClipView mClipView;

    @Nullable
    protected ImageClipPresent mPresent;
    @Nullable
    protected PhotoUpImageItem mPhotoUpImageItem;

    @Override
    public void onCreate(@NonNull View v) {
        super.onCreate(v);
        mRlLeft = v.findViewById(R.id.rl_left);
        mTvTitle = v.findViewById(R.id.tv_title);
        mRlRight = v.findViewById(R.id.rl_right);
        mTvRight = v.findViewById(R.id.tv_right);
        mClipImageView = v.findViewById(R.id.clipImageView);
        mClipView = v.findViewById(R.id.clipView);
        mRlRight.setOnClickListener(mSingleClickListener);
        mRlLeft.setOnClickListener(mSingleClickListener);

        mPresent = new ImageClipPresent(getContext(), this);
        // The key matches the one GalleryLayer puts. A null item leaves showContent with no path,
        // so nothing is loaded.
        mPhotoUpImageItem = getArguments().getParcelable("IMAGE_CLIP_FLAG");

        setTopTitle();
        showTopRight();
        showContent();
    }

    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            // One listener serves both header buttons, which are told apart by view id.
            int i = v.getId();
            if (R.id.rl_left == i) {
                onClickTopLeftButton();
            } else if (R.id.rl_right == i) {
                // The crop is taken from ClipImageView at tap time, so it matches what is on
                // screen then.
                Bitmap clipBitmap = getClipBitmap();
                mPresent.requestApi(clipBitmap);
            }
        }
    };

    public final boolean saveUserIcon(Bitmap bmp) {
        // Writes to a fixed name in the app's private files directory, and a new FileOutputStream
        // truncates any earlier icon.
        File file = getContext().getFileStreamPath("userIcon.bmp");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect. The result is whether
            // compress wrote the image.
            return bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file that cannot be opened yields false instead of throwing.
            return false;
        } finally {
            // The stream is closed in every outcome, and a failed close is only logged.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_system_personal_details_image_clip;
    }


    @Override
    public void onClickTopLeftButton() {
        LayerManager.get().pressMirrorBack();
    }

    /**
     * The right button is handled in mSingleClickListener instead.
     */
    @Override
    public void onClickRightButton() {

    }

    @Override
    public void setTopTitle() {
        mTvTitle.setText(R.string.system_personal_details_clip_photo);
    }

    @Override
    public void showTopRight() {
        mRlRight.setVisibility(View.VISIBLE);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(R.string.system_personal_details_upload);
    }

    @Override
    public void showContent() {
        String url = null;
        if (mPhotoUpImageItem != null) {
            url = mPhotoUpImageItem.getImagePath();
        }

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("local://")) {
                String finalUrl = url.substring(8);
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                // Using the application context ties the Glide request to the app rather than to
                // this layer.
                Glide.with(getContext().getApplicationContext()).load("file:///android_asset/" + finalUrl)
                        .apply(requestOptions)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(mClipImageView);
            } else {
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                File file = new File(url);
                // If the file is missing, the view stays empty and no message is shown.
                if (file.exists()) {
                    Glide.with(getContext().getApplicationContext()).load(file)
                            .apply(requestOptions)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(mClipImageView);
                }
            }
        }
    }

    @Override
    public void updateAvatar(boolean success) {
        // On failure nothing happens here, so the user stays on this screen and can try again.
        if (success) {
            // GalleryLayer.onLayerResult passes this result to its own caller and then closes as
            // well.
            setResult(-1);
            finish();
        }
    }

    @Override
    public Bitmap getClipBitmap() {
        return mClipImageView.clip();
    }
}
