package net.fennora.sytaren.navi.presenter.inter.callback;

import net.fennora.sytaren.navi.presenter.NavigationPathData;

/**
 * Told when a navigation starts, with its route. Answering true unregisters it, so it hears one
 * start only.
 */
public interface NavigationStartCallBack {
    boolean onNavigationStart(NavigationPathData pathData);
}
