package net.fennora.sytaren.speech.txz.tmp;

/**
 * List selection forwarded to the speech engine.
 */
public interface ITmpUIBridgeManager {
    void selectItem(int position);

    void selectPage(int position);
}
