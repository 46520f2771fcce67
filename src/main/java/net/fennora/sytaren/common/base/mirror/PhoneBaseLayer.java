package net.fennora.sytaren.common.base.mirror;

/**
 * A phone (calls and contacts) page.
 */
public abstract class PhoneBaseLayer extends BaseLayer {
}
