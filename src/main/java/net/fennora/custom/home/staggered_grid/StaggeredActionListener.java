package net.fennora.custom.home.staggered_grid;

/**
 * Installed by the adapter on each bound item, so that the item can ask for its own rebind.
 */
public interface StaggeredActionListener {
    void notifyItemChanged();
}
