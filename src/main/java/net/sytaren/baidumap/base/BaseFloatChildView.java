package net.sytaren.baidumap.base;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import net.sytaren.baidumap.view.SytarenMapView;

/**
 * A page that floats over the map of a SytarenMapView (search, search results by speech). The map
 * view keeps them in a stack; back closes the top one.
 */
public abstract class BaseFloatChildView extends FrameLayout {
    protected final SytarenMapView mapView;

    public BaseFloatChildView(@NonNull Context context, @NonNull SytarenMapView mapView) {
        super(context);
        this.mapView = mapView;
    }

    /** The page came on top of the stack. */
    public void onShow() {
    }

    /** The page left the stack. */
    public void onClose() {
    }

    /** Back on this page: true when it handled back itself, else the map view closes it. */
    public boolean onBackPressed() {
        return false;
    }

    /** Closes this page. */
    public void close() {
        mapView.popFloatView(this);
    }
}
