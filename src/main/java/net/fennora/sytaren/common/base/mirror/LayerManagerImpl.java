package net.fennora.sytaren.common.base.mirror;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.anim.Anim;
import net.fennora.sytaren.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * One screen's stack of layers. Every change runs on the main thread (posted from others). A new
 * layer is built into its container and resumed once its enter animation ends, when the layer under
 * it is hidden and paused; a popped layer is paused and destroyed, and the one under it (or the
 * host's own page) resumes, getting the result if the popped layer was started for one.
 */
public class LayerManagerImpl {

    private static final String TAG = "LayerManagerImpl";

    @NonNull
    private final LayerHost host;
    private final Stack<Layer> layers = new Stack<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Covered layers not yet paused because a new layer's enter animation still runs. */
    private final List<Layer> pauseDeferred = new ArrayList<>();

    public LayerManagerImpl(@NonNull LayerHost host) {
        this.host = host;
    }

    @NonNull
    public LayerHost getHost() {
        return host;
    }

    public void add(@NonNull Layer layer) {
        add(layer, new Bundle());
    }

    public void add(@NonNull Layer layer, @Nullable Bundle bundle) {
        runOnMainThread(() -> push(layer, bundle, Layer.NO_REQUEST, false, false));
    }

    public void startForResult(@NonNull Layer layer, int requestCode) {
        startForResult(layer, new Bundle(), requestCode);
    }

    public void startForResult(@NonNull Layer layer, @Nullable Bundle bundle, int requestCode) {
        if (requestCode == Layer.NO_REQUEST) {
            throw new RuntimeException("not use Integer.MAX_VALUE to requestCode");
        }
        runOnMainThread(() -> push(layer, bundle, requestCode, false, false));
    }

    /** Puts the layer in place of the top one. */
    public void replace(@NonNull Layer layer) {
        replace(layer, new Bundle());
    }

    public void replace(@NonNull Layer layer, @Nullable Bundle bundle) {
        runOnMainThread(() -> push(layer, bundle, Layer.NO_REQUEST, true, false));
    }

    /** Makes the layer the only one on the stack. */
    public void replaceAll(@NonNull Layer layer) {
        replaceAll(layer, new Bundle());
    }

    public void replaceAll(@NonNull Layer layer, @Nullable Bundle bundle) {
        runOnMainThread(() -> push(layer, bundle, Layer.NO_REQUEST, false, true));
    }

    private void push(Layer layer, Bundle bundle, int requestCode, boolean replaceTop, boolean replaceAll) {
        L.d(TAG, "push " + layer.TAG() + " replaceTop:" + replaceTop + " replaceAll:" + replaceAll + " host:" + host.getOwner());
        final Layer oldTop = getTop();
        final List<Layer> replaced = new ArrayList<>();
        if (oldTop != null) {
            pauseDeferred.add(oldTop);
        }
        if (replaceAll) {
            replaced.addAll(layers);
        } else if (replaceTop && oldTop != null) {
            replaced.add(oldTop);
        }
        layer.manager = this;
        layer.host = host;
        layer.container = host.getContainer(layer.containerId());
        layer.arguments = bundle;
        layer.requestCode = requestCode;
        layer.view = layer.onCreateView(LayoutInflater.from(host.getContext()), layer.container);
        layers.push(layer);
        layer.onViewCreate(layer.view);
        layer.container.addView(layer.view);
        if (oldTop == null) {
            host.gone();
            host.onPause(layer);
        }
        host.onLayerAdd(layer);
        layer.onPostCreate();
        final Runnable entered = () -> {
            // The covered layers stay drawn until the new one is fully in.
            final boolean stillCovered = pauseDeferred.remove(oldTop) && layers.contains(oldTop);
            if (stillCovered && !replaced.contains(oldTop)) {
                oldTop.view.setVisibility(View.GONE);
                oldTop.onPause();
            }
            for (int i = replaced.size() - 1; i >= 0; i--) {
                Layer old = replaced.get(i);
                if (!layers.remove(old)) {
                    continue;
                }
                old.container.removeView(old.view);
                if (old == oldTop && stillCovered) {
                    old.onPause();
                }
                old.onDestroy();
            }
            if (getTop() == layer) {
                layer.onResume();
            }
        };
        Anim enterAnim = oldTop == null ? null : layer.createEnterAnim();
        if (enterAnim == null) {
            entered.run();
        } else {
            enterAnim.start(layer.view, entered);
        }
    }

    public void pop() {
        runOnMainThread(() -> {
            Layer top = getTop();
            if (top != null) {
                remove(top);
            }
        });
    }

    /** Takes the layer off the stack, wherever it stands. */
    public void remove(@NonNull Layer layer) {
        runOnMainThread(() -> {
            if (!layers.contains(layer)) {
                return;
            }
            if (layer != getTop()) {
                layers.remove(layer);
                layer.container.removeView(layer.view);
                if (pauseDeferred.remove(layer)) {
                    layer.onPause();
                }
                layer.onDestroy();
                return;
            }
            layers.pop();
            final Layer newTop = getTop();
            if (newTop != null) {
                newTop.view.setVisibility(View.VISIBLE);
            } else {
                host.visible();
            }
            host.onLayerPop(layer);
            final Anim exitAnim = layer.createExitAnim();
            if (exitAnim == null) {
                layer.container.removeView(layer.view);
                onExitFinished(layer);
            } else {
                layer.container.startViewTransition(layer.view);
                layer.container.removeView(layer.view);
                exitAnim.start(layer.view, () -> {
                    layer.container.endViewTransition(layer.view);
                    onExitFinished(layer);
                });
            }
        });
    }

    private void onExitFinished(Layer layer) {
        layer.onPause();
        layer.onDestroy();
        Layer nowTop = getTop();
        if (nowTop == null) {
            host.onResume(layer);
            return;
        }
        if (layer.requestCode != Layer.NO_REQUEST) {
            nowTop.onLayerResult(layer.requestCode, layer.resultCode, layer.resultData);
        }
        nowTop.onResume();
    }

    /** Empties the stack at once, without animation; the host's page shows again. */
    public void popAll() {
        runOnMainThread(() -> {
            Layer top = getTop();
            if (top == null) {
                return;
            }
            top.onPause();
            while (!layers.isEmpty()) {
                Layer layer = layers.pop();
                layer.container.removeView(layer.view);
                if (pauseDeferred.remove(layer) && layer != top) {
                    layer.onPause();
                }
                layer.onDestroy();
            }
            host.visible();
            host.onLayerPop(top);
            host.onResume(top);
        });
    }

    /** Pops every layer above the given one. */
    public void popTo(@NonNull Layer layer) {
        runOnMainThread(() -> {
            if (!layers.contains(layer)) {
                return;
            }
            while (getTop() != layer) {
                remove(getTop());
            }
        });
    }

    /** Drops the covered layers with this tag; the top layer stays. */
    public void removeBackground(String tag) {
        runOnMainThread(() -> {
            for (Layer layer : new ArrayList<>(layers)) {
                if (layer != getTop() && TextUtils.equals(layer.TAG(), tag)) {
                    remove(layer);
                }
            }
        });
    }

    /**
     * With one layer, only that layer decides whether back is used; with more, back is always
     * used, and pops the top unless it handled back itself.
     */
    public boolean onBackPressed() {
        Layer top = getTop();
        if (top == null) {
            return false;
        }
        if (layers.size() == 1) {
            return top.onBackPressed();
        }
        if (!top.onBackPressed()) {
            pop();
        }
        return true;
    }

    /** Acts as the back key of this screen, through the host's whole back chain. */
    public void pressMirrorBack() {
        runOnMainThread(host::onBackPressed);
    }

    @Nullable
    public Layer getTop() {
        return layers.isEmpty() ? null : layers.peek();
    }

    /** The top layer under any speech layer shown over the stack. */
    @Nullable
    public Layer getTopExcludeSpeech() {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (!(layers.get(i) instanceof SpeechBaseLayer)) {
                return layers.get(i);
            }
        }
        return null;
    }

    @Nullable
    public Layer findLayerByTag(String tag) {
        for (Layer layer : layers) {
            if (TextUtils.equals(layer.TAG(), tag)) {
                return layer;
            }
        }
        return null;
    }

    public int getLayerCount() {
        return layers.size();
    }

    @NonNull
    public List<Layer> getAllLayer() {
        return new ArrayList<>(layers);
    }

    public final void runOnMainThread(@NonNull Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
