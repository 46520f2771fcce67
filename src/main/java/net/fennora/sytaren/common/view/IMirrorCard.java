package net.fennora.sytaren.common.view;

import net.fennora.sytaren.common.home.IHomeType;

/**
 * A card of the car's home screen.
 */
public interface IMirrorCard {
    /** The card's home type (the fixed cards' types are laid out again in the card order). */
    IHomeType getCardType();
}
