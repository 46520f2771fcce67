package net.fennora.sytaren.common.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import net.fennora.sytaren.utils.L;

import java.io.File;

/**
 * A Glide target for downloads that only fill the cache: the file is kept by Glide, nothing is shown.
 */
public class EasySimpleTarget extends CustomTarget<File> {
    @Override
    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
        L.d("EasySimpleTarget", "cached " + resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
