package net.fennora.sytaren.common.base;

/**
 * A screen that shows its own "mirror connecting" dialog instead of the WifiDirectCallBack one
 * (WifiDirectHandler.setMirrorDialogCallback).
 */
public interface MirrorDialogCallback {

    boolean needShowDialog();

    void showMirrorDialog();

    void dismissMirrorDialog();

    void onMirrorFailed();
}
