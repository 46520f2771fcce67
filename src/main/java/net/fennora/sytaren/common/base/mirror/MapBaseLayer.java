package net.fennora.sytaren.common.base.mirror;

/**
 * A map page (the map home keeps its status float over one).
 */
public abstract class MapBaseLayer extends BaseLayer {
}
