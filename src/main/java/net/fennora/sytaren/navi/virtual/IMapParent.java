package net.fennora.sytaren.navi.virtual;

import android.content.Context;

/**
 * The car's map-only screen (VirtualHomeView) as its map contents see it.
 */
public interface IMapParent {
    Context context();

    void showToast(String tip);
}
