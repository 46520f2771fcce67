package net.fennora.sytaren.system.present.impl;

import net.fennora.sytaren.system.view.sub_inter.IIntegralFragmentTopView;

/**
 * Presenter of the credits shop page.
 */
public class IntegralFragmentPresent {
    private final IIntegralFragmentTopView view;

    public IntegralFragmentPresent(IIntegralFragmentTopView view) {
        this.view = view;
    }

    public void showContent() {
        view.showContent();
    }

    public void clickRlLeft() {
        view.onClickTopLeftButton();
    }
}
