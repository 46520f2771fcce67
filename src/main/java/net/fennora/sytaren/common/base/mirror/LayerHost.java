package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a layer stack needs from the root that shows it, and what it tells that root.
 */
public interface LayerHost {

    @NonNull
    LayerManagerImpl getLayerManager();

    /** The view group with this id, into which layers are added. */
    @NonNull
    ViewGroup getContainer(int id);

    @NonNull
    Context getContext();

    @NonNull
    Owner getOwner();

    /** The stack became empty: the root's own page shows again. */
    void visible();

    /** The first layer now covers the root's own page. */
    void gone();

    /** The root's own page is on top again, after poppedLayer left. */
    void onResume(@Nullable Layer poppedLayer);

    /** The root's own page is covered by topLayer. */
    void onPause(@NonNull Layer topLayer);

    /** Back was pressed on this screen (the root's whole back chain). */
    void onBackPressed();

    void onLayerAdd(@NonNull Layer topLayer);

    void onLayerPop(@NonNull Layer poppedLayer);
}
