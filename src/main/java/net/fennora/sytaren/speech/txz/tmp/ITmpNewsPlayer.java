package net.fennora.sytaren.speech.txz.tmp;

/**
 * The engine's NewsPlayer hook; the program's player decides per request.
 */
public interface ITmpNewsPlayer extends ITmpIMediaPlayer {
}
