/*
 * Shows chat images in an ImageView, with a display size chosen from the image's own proportions.
 * showImage first preloads the full bitmap through Glide only so it can be measured.
 * BitmapSimpleListener then sets the view's layout size, starts a second load of the same URL or
 * file into the view with a tenth-size thumbnail and the compressing options, and notifies the
 * chat view. Both loads use DiskCacheStrategy.ALL, so the source fetched by the first load can
 * serve the second.
 */
package net.fennora.sytaren.navi.utils;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.driver.view.TextChatView;
import net.fennora.sytaren.utils.CompressBitmapTransformation;

public class TextChatImageHelper {

    public TextChatView chatView;
    public RequestOptions compressOptions;
    public RequestOptions defaultOptions;

    public TextChatImageHelper(TextChatView chatView) {
        this.chatView = chatView;
        compressOptions = new RequestOptions()
                .centerCrop()
                .transform(new CompressBitmapTransformation(1024 * 100)).diskCacheStrategy(DiskCacheStrategy.ALL);

        defaultOptions = new RequestOptions()
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public void showImage(@Nullable BaseFragment fragment, @Nullable final ImageView imageView, @Nullable final String url) {
        // Nothing is loaded for a null argument or for a fragment not yet added, so the view keeps
        // whatever it showed before.
        if (fragment != null && imageView != null && url != null && fragment.isAdded()) {
            Glide.with(fragment)
                    .asBitmap()
                    .load(url)
                    .listener(new BitmapSimpleListener<>(fragment, imageView, url))
                    .apply(defaultOptions)
                    .preload();
        }
    }

    public void showImage(@Nullable BaseFragment fragment, @Nullable final ImageView imageView, @Nullable final File file) {
        if (fragment != null && imageView != null && file != null && fragment.isAdded()) {
            Glide.with(fragment)
                    .asBitmap()
                    .load(file)
                    .listener(new BitmapSimpleListener<>(fragment, imageView, file))
                    .apply(defaultOptions)
                    .preload();
        }
    }

    /**
     * Declared as an inner class because it uses the helper's compressOptions and chatView; one
     * instance is created per request.
     */
    public class BitmapSimpleListener<T> implements RequestListener<Bitmap> {

        public ImageView imageView;
        public BaseFragment fragment;
        public T model;
        public ViewGroup.LayoutParams layoutParams;
        public int maxSize;
        public int thumbSize;
        public float aspectThreshold;

        public BitmapSimpleListener(@NonNull BaseFragment fragment, @NonNull ImageView imageView, T model) {
            this.imageView = imageView;
            this.fragment = fragment;
            this.model = model;
            maxSize = (int) fragment.getResources().getDimension(R.dimen.x300);
            thumbSize = (int) fragment.getResources().getDimension(R.dimen.x90);
            // The threshold is a tenth of maxSize divided by thumbSize. With maxSize 300 and
            // thumbSize 90 it is 300 * 0.1 / 90 ≈ 0.333, so images narrower than 1:3 or wider than
            // 3:1 count as extreme.
            aspectThreshold = maxSize * 0.1f / thumbSize;
            layoutParams = imageView.getLayoutParams();
            // layoutParams is the view's own object, so these writes reset any size left from an
            // earlier image before the new one is measured.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setMaxHeight(maxSize);
            imageView.setMaxWidth(maxSize);
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false lets Glide handle the failure as usual; no display load starts and
            // chatView.onImageLoaded is not called.
            return false;
        }

        @Override
        public boolean onResourceReady(@Nullable Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (resource != null) {
                final int width = resource.getWidth();
                final int height = resource.getHeight();
                float aspectRatio = width * 1.0f / height;

                // A -1 dimension leaves the wrap_content size set in the constructor.
                if (width == -1 || height == -1) {
                    //do nothing
                } else if (aspectRatio < aspectThreshold) {
                    layoutParams.width = thumbSize;
                    layoutParams.height = maxSize;

                } else if (aspectRatio > (1f / aspectThreshold)) {
                    layoutParams.width = maxSize;
                    layoutParams.height = thumbSize;

                } else {
                    // An image in range that fits keeps its size, e.g. 200x150 stays 200x150. A
                    // larger one is scaled so its longer side is maxSize, e.g. 600x400 becomes
                    // 300x200.
                    if (width <= maxSize && height <= maxSize) {
                        layoutParams.width = width;
                        layoutParams.height = height;

                    } else {
                        if (width > height) {
                            layoutParams.width = maxSize;
                            layoutParams.height = (int) (maxSize / aspectRatio);

                        } else {
                            layoutParams.height = maxSize;
                            layoutParams.width = (int) (aspectRatio * maxSize);
                        }
                    }
                }
            }

            // The display load starts even when resource is null, and thumbnail(0.1f) shows a
            // tenth-size version while the full one loads.
            Glide.with(fragment)
                    .load((Object) this.model)
                    .thumbnail(0.1f)
                    .apply(compressOptions)
                    .into(imageView);
            // Called once the display load has been started, not after it finishes.
            chatView.onImageLoaded();
            // Returning false lets Glide deliver the result to the preload target as usual.
            return false;
        }
    }

}
