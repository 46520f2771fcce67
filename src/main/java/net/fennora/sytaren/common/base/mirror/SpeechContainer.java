package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The area over a screen (phone or car) where the voice pages show: a layer stack of its own,
 * drawn above the screen's pages, and empty (letting touches through) while no voice page is up.
 */
public class SpeechContainer extends FrameLayout implements Owner {

    private final LayerManagerImpl layerManager;

    public SpeechContainer(@NonNull Context context) {
        this(context, null);
    }

    public SpeechContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayerManagerImpl[] impl = new LayerManagerImpl[1];
        impl[0] = new LayerManagerImpl(new LayerHost() {
            @NonNull
            @Override
            public LayerManagerImpl getLayerManager() {
                return impl[0];
            }

            @NonNull
            @Override
            public ViewGroup getContainer(int id) {
                return SpeechContainer.this;
            }

            @NonNull
            @Override
            public Context getContext() {
                return SpeechContainer.this.getContext();
            }

            @NonNull
            @Override
            public Owner getOwner() {
                return SpeechContainer.this;
            }

            @Override
            public void visible() {
                setClickable(false);
            }

            @Override
            public void gone() {
                setClickable(true);
            }

            @Override
            public void onResume(@Nullable Layer poppedLayer) {
            }

            @Override
            public void onPause(@NonNull Layer topLayer) {
            }

            @Override
            public void onBackPressed() {
                impl[0].pop();
            }

            @Override
            public void onLayerAdd(@NonNull Layer topLayer) {
            }

            @Override
            public void onLayerPop(@NonNull Layer poppedLayer) {
            }
        });
        layerManager = impl[0];
    }

    @NonNull
    public LayerManagerImpl getLayerManager() {
        return layerManager;
    }

    /** Shows the voice page over the others in this area. */
    public void show(@NonNull SpeechBaseLayer layer, @Nullable Bundle bundle) {
        layerManager.add(layer, bundle);
    }

    @Nullable
    public SpeechBaseLayer getTopLayer() {
        Layer top = layerManager.getTop();
        return top instanceof SpeechBaseLayer ? (SpeechBaseLayer) top : null;
    }

    /** Closes every voice page here. */
    public void dismissAll() {
        layerManager.popAll();
    }
}
