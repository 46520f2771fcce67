package net.fennora.sytaren.system.present;

/**
 * Lifecycle a page hands on to its presenter.
 */
public interface BasePresent {
    void resume();

    void pause();

    void destroy();
}
