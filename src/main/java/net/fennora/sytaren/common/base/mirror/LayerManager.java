package net.fennora.sytaren.common.base.mirror;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The layer stacks of the phone and of the car screen. The car stack is set while a car screen is
 * shown; the calls without a side go to the car stack then, else to the phone stack.
 */
public class LayerManager {

    private static final LayerManager INSTANCE = new LayerManager();

    @Nullable
    private LayerManagerImpl phoneImpl;
    @Nullable
    private LayerManagerImpl carImpl;

    public static LayerManager get() {
        return INSTANCE;
    }

    @Nullable
    public LayerManagerImpl getPhoneImpl() {
        return phoneImpl;
    }

    public void setPhoneImpl(@Nullable LayerManagerImpl impl) {
        phoneImpl = impl;
    }

    public void releasePhoneImpl() {
        phoneImpl = null;
    }

    @Nullable
    public LayerManagerImpl getCarImpl() {
        return carImpl;
    }

    public void setCarImpl(@Nullable LayerManagerImpl impl) {
        carImpl = impl;
    }

    public void releaseCarImpl() {
        carImpl = null;
    }

    @Nullable
    private LayerManagerImpl current() {
        return carImpl != null ? carImpl : phoneImpl;
    }

    public void add(@NonNull Layer layer) {
        add(layer, new Bundle());
    }

    public void add(@NonNull Layer layer, @Nullable Bundle bundle) {
        LayerManagerImpl impl = current();
        if (impl != null) {
            impl.add(layer, bundle);
        }
    }

    public void startForResult(@NonNull Layer layer, @Nullable Bundle bundle, int requestCode) {
        LayerManagerImpl impl = current();
        if (impl != null) {
            impl.startForResult(layer, bundle, requestCode);
        }
    }

    public void replace(@NonNull Layer layer) {
        replace(layer, new Bundle());
    }

    public void replace(@NonNull Layer layer, @Nullable Bundle bundle) {
        LayerManagerImpl impl = current();
        if (impl != null) {
            impl.replace(layer, bundle);
        }
    }

    public void replaceAll(@NonNull Layer layer) {
        replaceAll(layer, new Bundle());
    }

    public void replaceAll(@NonNull Layer layer, @Nullable Bundle bundle) {
        LayerManagerImpl impl = current();
        if (impl != null) {
            impl.replaceAll(layer, bundle);
        }
    }

    public void pop() {
        LayerManagerImpl impl = current();
        if (impl != null) {
            impl.pop();
        }
    }

    public void popAll() {
        LayerManagerImpl impl = current();
        if (impl != null) {
            impl.popAll();
        }
    }

    public void removeBackground(String tag) {
        LayerManagerImpl impl = current();
        if (impl != null) {
            impl.removeBackground(tag);
        }
    }

    /** Closes every layer and leaves this program's screen for the page of the app that opened it. */
    public void backToTripartitePage() {
        LayerManagerImpl impl = current();
        if (impl != null) {
            impl.popAll();
            Context context = impl.getHost().getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    public void pressMirrorBack() {
        LayerManagerImpl impl = current();
        if (impl != null) {
            impl.pressMirrorBack();
        }
    }

    public boolean onBackPressed() {
        LayerManagerImpl impl = current();
        return impl != null && impl.onBackPressed();
    }

    public boolean onPhoneBackPressed() {
        return phoneImpl != null && phoneImpl.onBackPressed();
    }

    @Nullable
    public Layer getTop() {
        LayerManagerImpl impl = current();
        return impl == null ? null : impl.getTop();
    }

    @Nullable
    public Layer getTopExcludeSpeech() {
        LayerManagerImpl impl = current();
        return impl == null ? null : impl.getTopExcludeSpeech();
    }

    @Nullable
    public Layer findLayerByTag(String tag) {
        LayerManagerImpl impl = current();
        return impl == null ? null : impl.findLayerByTag(tag);
    }

    @NonNull
    public java.util.List<Layer> getAllLayer() {
        LayerManagerImpl impl = current();
        return impl == null ? new java.util.ArrayList<>() : impl.getAllLayer();
    }

    public int getLayerCount() {
        LayerManagerImpl impl = current();
        return impl == null ? 0 : impl.getLayerCount();
    }
}
