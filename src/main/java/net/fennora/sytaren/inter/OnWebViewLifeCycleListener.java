package net.fennora.sytaren.inter;

/**
 * Follows the car's browse page (WebviewContainManager's listeners).
 */
public interface OnWebViewLifeCycleListener {
    /** A browse card was tapped: its page opens. */
    void onCardClick();
}
