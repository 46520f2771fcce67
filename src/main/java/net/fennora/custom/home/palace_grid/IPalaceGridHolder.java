package net.fennora.custom.home.palace_grid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.regex.Pattern;

/**
 * What a palace grid's owner may do with its cells, pages, listeners and item messages.
 */
public interface IPalaceGridHolder {
    void release();

    void setMessageHandler(@Nullable Handler messageHandler);

    void addPalaceGridList(@NonNull List<PalaceGrid> palaceGridList);

    void addPalaceGridList(int position, @NonNull List<PalaceGrid> palaceGridList);

    void addPalaceGrid(@NonNull PalaceGrid grid);

    void addPalaceGrid(int position, @NonNull PalaceGrid grid);

    void removePalaceGrid(@NonNull PalaceGrid grid);

    void removePalaceGrid(@NonNull String gridKey);

    void removePalaceGrid(int position);

    void movePalaceGrid(@NonNull PalaceGrid grid, int targetPosition);

    void movePalaceGrid(@NonNull String gridKey, int targetPosition);

    void movePalaceGrid(int position, int targetPosition);

    int findPositionWithPalaceGrid(@NonNull PalaceGrid grid);

    int findPositionWithPalaceGrid(String key);

    int findPositionWithPalaceGrid(@NonNull Pattern keyRegex);

    void setCurrentItem(int position);

    void setItemSize(int col, int row);

    void setItemSize(int col, int row, int horizontalSpacing, int verticalSpacing);

    void setHorizontalMinPageOffset(float horizontalMinPageOffset);

    int getCurrentItem();

    int getPageCount();

    void setOnLayoutChangedListener(@Nullable OnLayoutChangedListener layoutChangedListener);

    void setOnPageChangeListener(@Nullable OnPageChangeListener pageChangeListener);

    void setOnLayerActionListener(@Nullable OnLayerActionListener layerActionListener);

    void setOnPalaceGridClickListener(@Nullable OnPalaceGridClickListener palaceGridClickListener);

    void sendMessage2Item(@NonNull PalaceGrid grid, @NonNull Message message);

    void sendMessage2Item(@NonNull String gridKey, @NonNull Message message);

    void sendMessage2AllItem(@NonNull Message message);

    void addLayer(@NonNull Class<?> layerClass, @Nullable Bundle extras);

    void replaceLayer(@NonNull Class<?> layerClass, @Nullable Bundle extras);

    void replaceAllLayer(@NonNull Class<?> layerClass, @Nullable Bundle extras);

    void notifyDataSetChanged();
}
