package net.fennora.sytaren.common.base.mirror;

/**
 * A music page (the car bar marks its music entry while one is on top).
 */
public abstract class MusicBaseLayer extends BaseLayer {
}
