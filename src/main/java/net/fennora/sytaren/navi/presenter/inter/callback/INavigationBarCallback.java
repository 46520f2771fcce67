package net.fennora.sytaren.navi.presenter.inter.callback;

import net.fennora.sytaren.navi.presenter.NavigationInfo;

/**
 * The phone's navigation bar: shown while navigating, with the next manoeuvre.
 */
public interface INavigationBarCallback {
    void onNavigationStart();

    void onNavigationInfoUpdate(NavigationInfo info);

    void onNavigationInfoHide();

    void onNavigationStop();
}
