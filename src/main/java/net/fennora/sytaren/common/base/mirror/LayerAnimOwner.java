package net.fennora.sytaren.common.base.mirror;

/**
 * An owner that may turn the layers' enter and exit animations off.
 */
public interface LayerAnimOwner extends Owner {

    boolean disableAnim();
}
