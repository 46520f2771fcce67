package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the WeChat that the program hands to the engine.
 */
public interface ITmpIWechat {
}
