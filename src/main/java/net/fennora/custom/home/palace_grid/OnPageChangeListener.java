package net.fennora.custom.home.palace_grid;

/**
 * Told when the pager settles on another page.
 */
public interface OnPageChangeListener {
    void onPageSelected(int page);
}
