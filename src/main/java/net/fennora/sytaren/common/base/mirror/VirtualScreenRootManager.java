package net.fennora.sytaren.common.base.mirror;

import android.util.SparseArray;

import androidx.annotation.Nullable;

/**
 * The root view shown on each car display, by display id.
 */
public class VirtualScreenRootManager {

    private static final VirtualScreenRootManager INSTANCE = new VirtualScreenRootManager();
    private final SparseArray<VirtualScreenRootView> roots = new SparseArray<>();

    public static VirtualScreenRootManager get() {
        return INSTANCE;
    }

    public synchronized void register(int displayId, VirtualScreenRootView root) {
        roots.put(displayId, root);
    }

    public synchronized void unregister(int displayId, VirtualScreenRootView root) {
        if (roots.get(displayId) == root) {
            roots.remove(displayId);
        }
    }

    @Nullable
    public synchronized VirtualScreenRootView getVirtualScreenRootView(int displayId) {
        return roots.get(displayId);
    }
}
