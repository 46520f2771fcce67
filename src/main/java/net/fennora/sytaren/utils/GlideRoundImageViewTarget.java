package net.fennora.sytaren.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a loaded picture (an avatar) as a circle of the given size; the placeholder stands in
 * while it loads and when it fails.
 */
public class GlideRoundImageViewTarget extends BitmapImageViewTarget {

    private final int sizePx;
    @Nullable
    private final Drawable placeholder;
    @DrawableRes
    private final int placeholderRes;

    public GlideRoundImageViewTarget(ImageView view, int sizePx, @DrawableRes int placeholderRes) {
        super(view);
        this.sizePx = sizePx;
        this.placeholder = null;
        this.placeholderRes = placeholderRes;
    }

    public GlideRoundImageViewTarget(ImageView view, int sizePx, @Nullable Drawable placeholder) {
        super(view);
        this.sizePx = sizePx;
        this.placeholder = placeholder;
        this.placeholderRes = 0;
    }

    @Override
    protected void setResource(@Nullable Bitmap resource) {
        if (resource == null) {
            showPlaceholder();
            return;
        }
        Bitmap scaled = sizePx > 0 ? Bitmap.createScaledBitmap(resource, sizePx, sizePx, true) : resource;
        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(view.getResources(), scaled);
        round.setCircular(true);
        view.setImageDrawable(round);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        showPlaceholder();
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
        super.onLoadStarted(placeholderDrawable);
        showPlaceholder();
    }

    private void showPlaceholder() {
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        } else if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
    }
}
