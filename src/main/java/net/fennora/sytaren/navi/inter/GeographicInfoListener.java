package net.fennora.sytaren.navi.inter;

/**
 * A screen that NaviDataManager keeps as the receiver of geographic (position) info.
 */
public interface GeographicInfoListener {
}
