package net.fennora.custom.home.palace_grid;

import androidx.annotation.NonNull;

/**
 * Told when the user taps a grid cell.
 */
public interface OnPalaceGridClickListener {
    void onPalaceGridClick(@NonNull PalaceGrid palaceGrid);
}
