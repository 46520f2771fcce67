package net.fennora.custom.home.palace_grid;

/**
 * Told when the pager's page count changes after its cells were added, removed or resized.
 */
public interface OnLayoutChangedListener {
    void onLayoutChanged(int pageCount);
}
