package net.fennora.sytaren.navi.layer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import net.fennora.sytaren.common.base.mirror.anim.Anim;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;

/**
 * One page of a map layer: its view goes into the host's driver container, over the shared map.
 * MirrorMapDriverManager sets the fields and runs the life cycle, as LayerManagerImpl does for
 * layers.
 */
public abstract class MirrorMapDriver {
    public MirrorMapDriverManager manager;
    public WeakReference<MirrorMapDriverHost> host;
    public ViewGroup container;
    public View view;
    public Bundle bundle;
    public int requestCode = Integer.MAX_VALUE;
    public int resultCode;
    @Nullable
    public Bundle resultData;

    public abstract int getLayoutId();

    @NonNull
    public String TAG() {
        return getClass().getSimpleName();
    }

    @CallSuper
    public void onAttach() {
        L.d(TAG(), "onAttach()");
    }

    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    public void onViewCreate(@NonNull View view) {
        onCreate(view);
    }

    @CallSuper
    public void onCreate(@NonNull View root) {
        L.d(TAG(), "onCreate()");
    }

    @CallSuper
    public void onResume() {
        L.d(TAG(), "onResume()");
    }

    @CallSuper
    public void onPause() {
        L.d(TAG(), "onPause()");
    }

    @CallSuper
    public void onDestroy() {
        L.d(TAG(), "onDestroy()");
    }

    public void onThemeChanged(@NonNull Theme theme) {
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * A driver started for a result left; true when this driver took the result and resumes itself.
     */
    public boolean onLayerResult(int requestCode, int resultCode, @Nullable Bundle data) {
        return false;
    }

    @Nullable
    public Anim getEnterAnim() {
        return null;
    }

    @Nullable
    public Anim getExitAnim() {
        return null;
    }

    @Nullable
    public MirrorMapDriverHost getHost() {
        return host == null ? null : host.get();
    }

    @Nullable
    public MirrorMapDriverManager getDriverManager() {
        return manager;
    }

    public Context getContext() {
        MirrorMapDriverHost h = getHost();
        return h == null ? null : h.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    @NonNull
    public Bundle getArguments() {
        return bundle == null ? new Bundle() : bundle;
    }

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

    /**
     * Takes this driver off its stack; the result set before goes to the driver below.
     */
    public void finish() {
        if (manager == null) {
            return;
        }
        if (manager.getTop() == this) {
            manager.pop();
        } else if (manager.drivers.remove(this)) {
            if (container != null) {
                container.removeView(view);
            }
            onPause();
            onDestroy();
        }
    }
}
