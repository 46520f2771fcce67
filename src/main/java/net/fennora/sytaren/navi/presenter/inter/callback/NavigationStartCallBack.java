package net.fennora.sytaren.navi.presenter.inter.callback;

import net.fennora.sytaren.navi.presenter.NavigationPathData;

/**
 * Told when a navigation starts, with its route.
 */
public interface NavigationStartCallBack {
    void onNavigationStart(NavigationPathData pathData);
}
