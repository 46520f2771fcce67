package net.fennora.sytaren.common.base.mirror;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.anim.Anim;

/**
 * A full page pushed on a screen's layer stack (LayerManagerImpl). The stack builds its view into
 * the host's container with id containerId(), and drives its lifecycle: onCreateView, onViewCreate,
 * onPostCreate once attached, onResume on top, onPause when covered or leaving, onDestroy.
 */
public abstract class Layer {

    /** requestCode of a layer that was not started for a result. */
    public static final int NO_REQUEST = Integer.MAX_VALUE;

    LayerManagerImpl manager;
    LayerHost host;
    ViewGroup container;
    View view;
    Bundle arguments;
    int requestCode = NO_REQUEST;
    int resultCode = Activity.RESULT_CANCELED;
    Bundle resultData;

    public abstract int getLayoutId();

    /** The id of the host view this layer is added to. */
    public abstract int containerId();

    public String TAG() {
        return getClass().getSimpleName();
    }

    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        return inflater.inflate(getLayoutId(), viewGroup, false);
    }

    public void onViewCreate(@NonNull View view) {
    }

    public void onPostCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onSplitMirrorStart() {
    }

    public void onSplitMirrorStop() {
    }

    /** @return true when this layer used the back press itself; otherwise the stack pops it */
    public boolean onBackPressed() {
        return false;
    }

    /** A result from a layer this one started with startForResult. */
    public void onLayerResult(int requestCode, int resultCode, @Nullable Bundle data) {
    }

    /** true when the root's top bar should hide while this layer is on top. */
    public boolean goneTop() {
        return false;
    }

    @Nullable
    public Anim createEnterAnim() {
        return null;
    }

    @Nullable
    public Anim createExitAnim() {
        return null;
    }

    /** The inner stack of a layer that holds pages of its own; null for a plain layer. */
    @Nullable
    public LayerManagerImpl getFragmentLayerManager() {
        return null;
    }

    public Context getContext() {
        return host == null ? null : host.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public View getView() {
        return view;
    }

    @Nullable
    public Bundle getArguments() {
        return arguments;
    }

    public Owner getOwner() {
        return host == null ? null : host.getOwner();
    }

    public LayerManagerImpl getLayerManager() {
        return manager;
    }

    /** The size of the container this layer fills. */
    @NonNull
    public Rect getContainerSize() {
        return container == null ? new Rect() : new Rect(0, 0, container.getWidth(), container.getHeight());
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, @Nullable Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /** Takes this layer off its stack. */
    public void finish() {
        if (manager != null) {
            manager.remove(this);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return TAG();
    }
}
