package net.fennora.sytaren.common.base.mirror;

/**
 * A page shown on the phone's own screen.
 */
public abstract class MobileBaseLayer extends BaseLayer {
}
