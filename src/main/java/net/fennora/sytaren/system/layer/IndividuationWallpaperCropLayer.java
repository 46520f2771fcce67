/*
 * Lets the user pan and zoom a picture inside a fixed-ratio crop window whose size comes from a
 * decoded instrument image, then uploads the result. onCreate reads the arguments, sizes the crop
 * window and the vInst overlay, and wires the save button. A save crops the picture to the output
 * URI, then grabs the on-screen crop area with PixelCopy, or with the decor view's drawing cache
 * before Android O or after a failed copy. loadImage reloads the cropped file with Glide, and
 * sendToPXC Base64-encodes both bitmaps and uploads them under mIndex, closing with RESULT_OK once
 * the upload callback fires.
 */
package net.fennora.sytaren.system.layer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.personalized.PersonalizedEffectCallback;
import net.fennora.sytaren.personalized.PersonalizedEffectManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.Base64ImageUtils;
import net.fennora.sytaren.utils.L;

/**
 * Full screen cropping layer
 */
public class IndividuationWallpaperCropLayer extends IndividuationBaseLayer {

    /**
     * Inner crop view of the UCropView; rotation is switched off and its target ratio is the crop
     * width over the crop height.
     */
    public GestureCropImageView mGestureCropImageView;
    public OverlayView mOverlayView;

    /**
     * Decoded from the manager's instrument image string; when decoding works, its pixel size
     * becomes the crop size and it is shown in vInst.
     */
    @Nullable
    public Bitmap mOverlayBitmap;
    public ImageView vInst;
    /**
     * Crop size in pixels, set only from mOverlayBitmap; both stay 0 without one, which makes
     * onCreate finish the layer. Also the requested width and height for both Base64 conversions.
     */
    public float mCropWidth;
    public float mCropHeight;
    /**
     * Read from the "maxSize" argument, default 0, and passed unchanged to each Base64 conversion.
     */
    public int mMaxSize;
    /**
     * Slot from the "index" argument, default 0, passed to uploadWallpaper.
     */
    public int mIndex;

    @Override
    public String TAG() {
        return "IndividuationWallpaperCropLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_individuation_wallpaper_crop;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        UCropView gestureCropImageView = view.findViewById(R.id.ucrop_view);
        vInst = view.findViewById(R.id.iv_inst);
        mGestureCropImageView = gestureCropImageView.getCropImageView();
        mGestureCropImageView.setRotateEnabled(false);
        // Must run after the views are found, since it fills vInst and loads the image into the
        // crop view, and before the size check, since it is what sets the crop size.
        processArguments();
        if (mCropWidth <= 0 || mCropHeight <= 0) {
            L.e(TAG(), "invalid crop size, mCropWidth: " + mCropWidth + ", mCropHeight: " + mCropHeight);
            finishSafely();
            return;
        }
        // Example: an 800 by 480 instrument image gives a ratio of about 1.667.
        float dimensionRatio = mCropWidth / mCropHeight;
        L.d(TAG(), "mCropWidth: " + mCropWidth + ", mCropHeight: " + mCropHeight
                + ", targetAspectRatio: " + dimensionRatio);
        mGestureCropImageView.setTargetAspectRatio(dimensionRatio);
        mGestureCropImageView.setPadding(0, 0, 0, 0);
        mOverlayView = gestureCropImageView.getOverlayView();
        mOverlayView.setPadding(0, 0, 0, 0);
        mOverlayView.setShowCropGrid(false);
        mOverlayView.setShowCropFrame(false);
        // 设置cropImageView位置
        ConstraintLayout constraintLayout = view.findViewById(R.id.cl_root);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // Floats print with a decimal, so 800 by 480 gives "H,800.0:480.0"; the H prefix makes
        // ConstraintLayout derive vInst's height from its width, keeping the overlay at the crop
        // ratio.
        String ratio = "H," + mCropWidth + ":" + mCropHeight;
        constraintSet.setDimensionRatio(vInst.getId(), ratio);
        constraintSet.applyTo(constraintLayout);
        TextView vSave = view.findViewById(R.id.tv_save);
        Theme theme = ThemeManager.get().getPhoneTheme();
        // Text colour and button background come from the current phone theme.
        vSave.setTextColor(theme.color(R.color.c_t3));
        vSave.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_radius_3_button));
        vSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 防止重复点击
                vSave.setEnabled(false);
                // PNG at quality 100; uCrop writes the cropped result to the output URI from the
                // arguments, and the callbacks decide what happens next.
                mGestureCropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new BitmapCropCallback() {
                    @Override
                    public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                        L.d(TAG(), "onBitmapCropped: " + resultUri);
                        LayerManager.get().removeBackground("IndividuationWallpaperSelectLayer");
                        L.d(TAG(), "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
                        // PixelCopy from a window needs API 26 (O); older devices go straight to
                        // the drawing-cache capture.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            captureScreenRegion(resultUri);
                        } else {
                            captureScreenRegionO(resultUri);
                        }
                    }

                    @Override
                    public void onCropFailure(@NonNull Throwable t) {
                        L.e(TAG(), "onCropFailure: " + t);
                        // Re-enabling the button lets the user retry after a failed crop.
                        vSave.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Copies the on-screen crop area into a bitmap the size of the crop rectangle. Does nothing
     * unless the context is an Activity, since a window is needed. The copy finishes
     * asynchronously and its callback runs on the main looper.
     */
    public final void captureScreenRegion(@NonNull Uri resultUri) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        RectF mCropViewRect = mOverlayView.getCropViewRect();
        // Width and height are truncated to whole pixels, so the copy is taken at screen
        // resolution.
        Bitmap fullScreenBitmap = Bitmap.createBitmap(
                (int) mCropViewRect.width(),
                (int) mCropViewRect.height(),
                Bitmap.Config.ARGB_8888
        );
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        // 需要同时考虑屏幕位置和裁切区域，否则当控件在屏幕第二行时，会获取到第一行的内容
        int[] location = new int[2];
        mOverlayView.getLocationInWindow(location);
        // Both positions are shifted by the overlay's window location. PixelCopy scales this
        // source rectangle into the bitmap, e.g. overlay y 100, crop top 50, height 300 copies
        // window rows 150 to 450.
        Rect windowRect = new Rect((int) (location[0] + mCropViewRect.left),
                (int) (location[1] + mCropViewRect.top),
                (int) (location[0] + mCropViewRect.right),
                (int) (location[1] + mCropViewRect.top + mCropViewRect.height())
        );
        long before = System.currentTimeMillis();
        PixelCopy.request(
                window,
                windowRect,
                fullScreenBitmap,
                result -> {
                    L.d(TAG(), "onPixelCopyFinished: " + result
                            + ", cost: " + (System.currentTimeMillis() - before));
                    // On failure the unused bitmap is recycled and the drawing-cache capture is
                    // tried with the same URI.
                    if (result != PixelCopy.SUCCESS) {
                        L.e(TAG(), "PixelCopy failed: " + result);
                        fullScreenBitmap.recycle();
                        captureScreenRegionO(resultUri);
                        return;
                    }
                    loadImage(resultUri, fullScreenBitmap);
                },
                new Handler(Looper.getMainLooper())
        );
    }

    /**
     * Same capture done by drawing the whole decor view into its drawing cache and cutting out the
     * crop area; used below Android O and as the PixelCopy fallback. Runs synchronously and
     * returns silently when the context is not an Activity or the cache is null.
     */
    public final void captureScreenRegionO(@NonNull Uri resultUri) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        long before = System.currentTimeMillis();
        Activity activity = (Activity) getContext();
        // 1. 获取整个屏幕的视图
        View rootView = activity.getWindow().getDecorView();
        // 2. 启用View的drawing cache
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        // 3. 获取截图
        Bitmap fullScreenBitmap = rootView.getDrawingCache();
        if (fullScreenBitmap == null) {
            L.e(TAG(), "captureScreenRegionO: fullScreenBitmap is null");
            return;
        }
        // 4. 获取裁切区域的坐标并裁剪
        RectF mCropViewRect = mOverlayView.getCropViewRect();
        int[] location = new int[2];
        mOverlayView.getLocationInWindow(location);
        // Unlike the PixelCopy path, edges are clamped to the cached bitmap, so a crop window
        // partly off screen is cut down; e.g. a right edge at 1100 on a 1080-wide bitmap becomes
        // 1080.
        Rect regionRect = new Rect(
                Math.max(0, (int) (location[0] + mCropViewRect.left)),
                Math.max(0, (int) (location[1] + mCropViewRect.top)),
                Math.min(fullScreenBitmap.getWidth(), (int) (location[0] + mCropViewRect.right)),
                Math.min(fullScreenBitmap.getHeight(), (int) (location[1] + mCropViewRect.bottom))
        );
        Bitmap regionBitmap = Bitmap.createBitmap(
                fullScreenBitmap,
                regionRect.left,
                regionRect.top,
                regionRect.width(),
                regionRect.height()
        );
        // 5. 清理资源
        rootView.setDrawingCacheEnabled(false);
        L.d(TAG(), "captureScreenRegionO cost: " + (System.currentTimeMillis() - before));
        // The cut-out region is handed on as the preview bitmap for the upload.
        loadImage(resultUri, regionBitmap);
        if (!fullScreenBitmap.isRecycled()) {
            fullScreenBitmap.recycle();
        }
    }

    /**
     * Shows the progress dialog on the main thread, then reads the cropped file back through
     * Glide. The decoded file becomes sendToPXC's first argument and the screen capture its
     * second, the preview. A failed load only dismisses the dialog.
     */
    public final void loadImage(@NonNull Uri resultUri, Bitmap regionBitmap) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            SytarenDialogUtil.show();
        });
        Glide.with(getContext())
                .asBitmap()
                .load(resultUri)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        sendToPXC(resource, regionBitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        L.e(TAG(), "onLoadFailed: " + resultUri);
                        SytarenDialogUtil.dismiss();
                    }
                });
    }

    /**
     * Encodes the cropped file image and the preview with the same settings, both aimed at the
     * crop size and mMaxSize, then uploads them under mIndex. The first parameter holds the
     * Glide-loaded crop file, not the screen region.
     */
    public final void sendToPXC(Bitmap regionBitmap, Bitmap previewBitmap) {
        L.d(TAG(), "sendToPXC");
        long before = System.currentTimeMillis();
        int reqWidth = (int) mCropWidth;
        int reqHeight = (int) mCropHeight;
        String base64 = Base64ImageUtils.convertBitmapToBase64(regionBitmap, 2, mMaxSize, reqWidth, reqHeight);
        String previewBase64 = Base64ImageUtils.convertBitmapToBase64(previewBitmap, 2, mMaxSize, reqWidth, reqHeight);
        L.d(TAG(), "handle image cost: " + (System.currentTimeMillis() - before));
        PersonalizedEffectManager.getInstance().uploadWallpaper(mIndex, base64, previewBase64,
                new PersonalizedEffectCallback() {
                    @Override
                    public void onHandleEffectResult() {
                        L.d(TAG(), "sendToPXC success");
                        SytarenDialogUtil.dismiss();
                        setResult(Activity.RESULT_OK);
                        finish();
                        CBThreadPoolExecutor.runOnMainThread(() -> {
                            if (!previewBitmap.isRecycled()) {
                                previewBitmap.recycle();
                            }
                        });
                    }
                });
    }

    /**
     * Reads index, max size and instrument image, sets image URI from bundle
     */
    private void processArguments() {
        // A missing bundle returns before any field is set, leaving the crop size at 0 so onCreate
        // finishes the layer.
        Bundle bundle = getArguments();
        if (bundle == null) return;
        mIndex = bundle.getInt("index", 0);
        mMaxSize = bundle.getInt("maxSize", 0);
        String instImageString = PersonalizedEffectManager.getInstance().getInstImageString();
        // Without an instrument image string the crop size also stays 0, so the layer closes after
        // the URIs are handled.
        if (!TextUtils.isEmpty(instImageString)) {
            mOverlayBitmap = Base64ImageUtils.base64ToBitmap(instImageString);
            if (mOverlayBitmap != null) {
                vInst.setImageBitmap(mOverlayBitmap);
                vInst.setVisibility(View.VISIBLE);
                mCropWidth = mOverlayBitmap.getWidth();
                mCropHeight = mOverlayBitmap.getHeight();
            } else {
                L.e(TAG(), "instImage is null");
                MToast.showPhone("仪表图片异常");
                // finishSafely does not return here; the URI handling below still runs.
                finishSafely();
            }
        }
        // Keys match the extras uCrop uses for its input URI, output URI and custom loader flag;
        // both URIs are required or the layer finishes.
        Uri inputUri = bundle.getParcelable("com.yalantis.ucrop.InputUri");
        Uri outputUri = bundle.getParcelable("com.yalantis.ucrop.OutputUri");
        boolean useCustomLoader = bundle.getBoolean("com.yalantis.ucrop.CustomLoaderCropBitmap", false);
        if (inputUri != null && outputUri != null) {
            mGestureCropImageView.setImageUri(inputUri, outputUri, useCustomLoader);
        } else {
            L.w(TAG(), "inputUri or outputUri is null");
            finishSafely();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instrument image string so a later opening of this layer starts
        // without it.
        PersonalizedEffectManager.getInstance().setInstImageString(null);
    }
}
