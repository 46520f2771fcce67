package net.sytaren.baidumap.inter;

import net.sytaren.baidumap.base.BaseFloatChildView;

/**
 * Hears which page floats on top of a SytarenMapView: a search or speech page, or null when only
 * the map shows.
 */
public interface BaiduViewChangeListener {
    void onTopViewChanged(BaseFloatChildView topView);
}
