package net.fennora.sytaren.mirror;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import net.fennora.custom.home.palace_grid.PalaceGrid;
import net.fennora.custom.home.palace_grid.PalaceGridItem;
import net.fennora.sytaren.utils.L;

/**
 * A palace grid cell of one of the program's own entries. performGridItem runs a grid's tap where
 * no grid holds it (a card's shortcut row): it builds the grid's item as the grid holder does and
 * taps it.
 */
public class PalaceGridItemLocal extends PalaceGridItem {

    public PalaceGridItemLocal(@NonNull Context context, @NonNull PalaceGrid palaceGrid) {
        super(context, palaceGrid);
    }

    public static void performGridItem(@NonNull Context context, @NonNull PalaceGrid palaceGrid) {
        try {
            PalaceGridItem item = palaceGrid.itemClass.getConstructor(Context.class, PalaceGrid.class)
                    .newInstance(context, palaceGrid);
            item.onClick(new View(context));
        } catch (ReflectiveOperationException e) {
            L.e("PalaceGridItemLocal", e);
        }
    }
}
