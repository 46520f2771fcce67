package net.fennora.custom.home.palace_grid;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The host's layer stack, asked by grid items to open pages.
 */
public interface OnLayerActionListener {
    void onAddLayer(@NonNull Class<?> layerClass, @Nullable Bundle extras);

    void onReplaceLayer(@NonNull Class<?> layerClass, @Nullable Bundle extras);

    void onReplaceAllLayer(@NonNull Class<?> layerClass, @Nullable Bundle extras);
}
