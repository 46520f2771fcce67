package net.fennora.sytaren.navi.driver.bean;

import net.fennora.sytaren.amap3d.database.model.FootMarkModel;
import net.fennora.sytaren.navi.presenter.bean.AgainNavigationData;

/**
 * How a navigation ended: by itself (arrived) or stopped, with the foot mark it left and the
 * navigation to start next, if any.
 */
public class NavigationCompleteData {
    private boolean auto;
    private AgainNavigationData againNaviData;
    private FootMarkModel model;

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public AgainNavigationData getAgainNaviData() {
        return againNaviData;
    }

    public void setAgainNaviData(AgainNavigationData againNaviData) {
        this.againNaviData = againNaviData;
    }

    public FootMarkModel getModel() {
        return model;
    }

    public void setModel(FootMarkModel model) {
        this.model = model;
    }
}
