package net.fennora.sytaren.music.view;

/**
 * The QQ Music home page as its model drives it: the link to the QQ Music app and folder clicks.
 */
public interface IQQMusicHomeView {
    void onConnected();

    void onDiscovered();

    void onConnectFailed();

    void onDisconnected();

    void onItemClick(int position);
}
