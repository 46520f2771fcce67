package net.fennora.sytaren.common.base.mirror;

/**
 * A page shown on the phone's own screen.
 */
public abstract class MobileBaseLayer extends BaseLayer {

    /** The car link came up or went; phone pages that show the link's state override this. */
    public void pxcConnChange() {
    }
}
