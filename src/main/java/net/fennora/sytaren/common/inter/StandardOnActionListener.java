package net.fennora.sytaren.common.inter;

/**
 * The buttons of a standard dialog; a listener overrides the ones it handles.
 */
public abstract class StandardOnActionListener {
    public void onEnterClick() {
    }

    public void onCancelClick() {
    }

    public void onCenterEnterClick() {
    }
}
