package net.fennora.sytaren.common.base.mirror;

import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The car screen's two status bars, the home page's and the one over layers: who shows them and
 * how they lay out. Both start in the full layout; when the split mirror starts, the layer bar is
 * shown in its compact layout beside the mirror.
 */
public class SplitScreenStatusBarManager {

    private static final SplitScreenStatusBarManager INSTANCE = new SplitScreenStatusBarManager();

    private final CopyOnWriteArrayList<StatusBarDisplayCallback> homeDisplay = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StatusBarDisplayCallback> layerDisplay = new CopyOnWriteArrayList<>();
    @Nullable
    private StatusBarContentCallback homeContent;
    @Nullable
    private StatusBarContentCallback layerContent;

    public static SplitScreenStatusBarManager get() {
        return INSTANCE;
    }

    public void setHomeStatusBarContentCallback(@Nullable StatusBarContentCallback callback) {
        homeContent = callback;
        if (callback != null) {
            callback.onStatusBarContent(true, true);
        }
    }

    public void setLayerStatusBarContentCallback(@Nullable StatusBarContentCallback callback) {
        layerContent = callback;
        if (callback != null) {
            callback.onStatusBarContent(false, true);
        }
    }

    public void addHomeDisplayCallback(StatusBarDisplayCallback callback) {
        homeDisplay.addIfAbsent(callback);
    }

    public void removeHomeDisplayCallback(StatusBarDisplayCallback callback) {
        homeDisplay.remove(callback);
    }

    public void addLayerDisplayCallback(StatusBarDisplayCallback callback) {
        layerDisplay.addIfAbsent(callback);
    }

    public void removeLayerDisplayCallback(StatusBarDisplayCallback callback) {
        layerDisplay.remove(callback);
    }

    /** The split mirror started: the layer bar shows, compact, beside it. */
    public void onSplitMirrorStart() {
        for (StatusBarDisplayCallback callback : layerDisplay) {
            callback.onStatusBarDisplay(true);
        }
        if (layerContent != null) {
            layerContent.onStatusBarContent(false, false);
        }
    }

}
