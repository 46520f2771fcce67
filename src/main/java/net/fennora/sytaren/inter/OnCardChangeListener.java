package net.fennora.sytaren.inter;

import net.fennora.sytaren.view.home2.IHomeCard;

/**
 * Follows the app cards of a home list: a card added (at the end or at a position), removed, or
 * moved to the bottom.
 */
public interface OnCardChangeListener {
    void onAppCardAdd(IHomeCard card);

    void onAppCardAdd(IHomeCard card, int position);

    void onAppCardRemove(IHomeCard card);

    void onMoveToBottom();
}
