package net.fennora.sytaren.common.base.mirror;

/**
 * The keys of a steering-wheel remote as a car screen takes them; true when a key was used.
 */
public interface VirtualWrcAction {

    boolean onCenterKey(int keyCode);

    boolean onLeftDownKey(int keyCode);

    boolean onLeftUpKey(int keyCode);

    boolean onRightDownKey(int keyCode);

    boolean onRightUpKey(int keyCode);

    /** The pages the wheel remote turns through: how many, and which one shows. */
    int getPageSize();

    int getPageIndex();
}
