package net.fennora.sytaren.navi.layer;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import net.fennora.sytaren.navi.layer.helper.MirrorImHelper;

/**
 * The map page that holds a stack of drivers (MirrorMapDriverManager) over one map.
 */
public interface MirrorMapDriverHost {
    Context getContext();

    /** The view of the host with that id, where drivers put their views. */
    ViewGroup getContainer(int id);

    @Nullable
    MirrorImHelper getImHelper();

    @Nullable
    MirrorMapView getMapView();

    /** The last driver left the stack with a result. */
    void onLayerResult(int requestCode, int resultCode, @Nullable Bundle data);

    /** The last driver left the stack; the host shows alone again. */
    void onResume();
}
