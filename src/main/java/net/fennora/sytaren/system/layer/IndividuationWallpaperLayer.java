package net.fennora.sytaren.system.layer;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import net.fennora.sytaren.common.base.mirror.LayerManager;

/**
 * Picks a picture for the car's personalized wallpaper and opens its crop, for the first slot
 * and at most MAX_SIZE bytes.
 */
public class IndividuationWallpaperLayer extends PictureSelectorLayer {
    public static final int MAX_SIZE = 2 * 1024 * 1024;

    @Override
    public String TAG() {
        return "IndividuationWallpaperLayer";
    }

    @Override
    protected void onPicked(String path) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putInt("maxSize", MAX_SIZE);
        bundle.putParcelable("com.yalantis.ucrop.InputUri", Uri.fromFile(new File(path)));
        bundle.putParcelable("com.yalantis.ucrop.OutputUri",
                Uri.fromFile(new File(getContext().getCacheDir(), "individuation_wallpaper.png")));
        LayerManager.get().getPhoneImpl().add(new IndividuationWallpaperCropLayer(), bundle);
    }
}
