/*
 * Forwards each display call straight to the OfflineMapChild view with its arguments unchanged, so
 * the view does all the display work; the resume, pause and destroy hooks do nothing.
 */
package net.fennora.sytaren.system.present.impl;

import io.reactivex.rxjava3.disposables.Disposable;

import net.fennora.sytaren.system.model.OfflineMapChild;
import net.fennora.sytaren.system.model.imodel.impl.OfflineMapChildModel;
import net.fennora.sytaren.system.present.BasePresent;

public class OfflineMapChildPresent implements BasePresent {
    protected OfflineMapChildModel model;
    protected OfflineMapChild view;
    protected Disposable mNotifyByMainSubscrip;

    /**
     * Keeps the given view and creates a new model for each presenter.
     */
    public OfflineMapChildPresent(OfflineMapChild view) {
        this.view = view;
        this.model = new OfflineMapChildModel();
    }

    public void initDefaulStatus(boolean hasUpdate) {
        view.initDefaulStatus(hasUpdate);
    }

    public void showCityListLayout() {
        view.showCityListLayout();
    }

    public void showUnZipStatus() {
        view.showUnZipStatus();
    }

    public void showDownManageLayout() {
        view.showDownManageLayout();
    }

    /**
     * Forwards to the view's showCheckUpdatesStatus, passing mapLevel and mapVersion in the same
     * order.
     */
    public void showHasUpdateStatus(int mapLevel, String mapVersion) {
        view.showCheckUpdatesStatus(mapLevel, mapVersion);
    }

    public void showDownloadedStatus(int mapCount, int unZipSize) {
        view.showDownloadedStatus(mapCount, unZipSize);
    }

    public void showDownloadingStatus(int mapLevel) {
        view.showDownloadingStatus(mapLevel);
    }

    public void showPauseStatus(int mapLevel) {
        view.showPauseStatus(mapLevel);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

}
