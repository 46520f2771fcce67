package net.fennora.sytaren.ble.listener;

/** A car-screen dialog that handles the remote's left-down key. */
public interface OnBleLeftDownKeyListener {

    boolean onLeftDownKey(int keyCode);
}
