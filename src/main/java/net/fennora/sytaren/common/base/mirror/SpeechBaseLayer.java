package net.fennora.sytaren.common.base.mirror;

/**
 * A voice-session page, shown over the other layers of a screen; stacks look past it for the
 * page below (getTopExcludeSpeech).
 */
public abstract class SpeechBaseLayer extends Layer {
}
