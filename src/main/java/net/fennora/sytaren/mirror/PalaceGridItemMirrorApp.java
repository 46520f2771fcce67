package net.fennora.sytaren.mirror;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import net.fennora.custom.home.R;
import net.fennora.custom.home.palace_grid.PalaceGrid;
import net.fennora.custom.home.palace_grid.PalaceGridItem;
import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.utils.AppIconCacheContainer;

/**
 * A palace grid cell of an app mirrored to the car (the grid's object is its AppInfo): it shows the
 * app's icon and a tap opens the app in the mirror.
 */
public class PalaceGridItemMirrorApp extends PalaceGridItem {

    public PalaceGridItemMirrorApp(@NonNull Context context, @NonNull PalaceGrid palaceGrid) {
        super(context, palaceGrid);
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        ImageView icon = view.findViewById(R.id_2.iv_icon);
        if (icon != null && palaceGrid.getObject() instanceof AppInfo) {
            AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context,
                    ((AppInfo) palaceGrid.getObject()).getPackage_name(), icon::setImageBitmap, false, null);
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        if (palaceGrid.getObject() instanceof AppInfo) {
            OpenMirrorAppBridge.getImpl().openMirrorApp(context, ((AppInfo) palaceGrid.getObject()).getPackage_name());
        } else {
            super.onClick(view);
        }
    }
}
