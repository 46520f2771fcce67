package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.common.base.mirror.BaseLayer;

/**
 * A page of the theme store; the car screen's navigation bar marks the theme store entry while
 * one is on top.
 */
public abstract class ThemeStoreBaseLayer extends BaseLayer {
}
