package net.fennora.sytaren.view.home2;

/**
 * A home view that shows the car connection state ConnectCardPresenter works out (its STATUS_
 * values).
 */
public interface IConnectCardUI {
    void onStatusChanged(int status);
}
