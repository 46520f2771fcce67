package net.fennora.sytaren.common.view;

/**
 * A card of the car's home screen.
 */
public interface IMirrorCard {
}
