package net.fennora.sytaren.common.field;

/**
 * The car-screen pages that report themselves.
 */
public enum Page {
    MAP_CLICK_SELECT
}
