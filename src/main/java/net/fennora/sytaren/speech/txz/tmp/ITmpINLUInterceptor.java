package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the NLU interceptor that the program hands to the engine.
 */
public interface ITmpINLUInterceptor {
}
