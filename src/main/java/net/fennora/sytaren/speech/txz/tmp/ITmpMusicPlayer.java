package net.fennora.sytaren.speech.txz.tmp;

/**
 * The engine's MusicPlayer hook; the program's player decides per request.
 */
public interface ITmpMusicPlayer extends ITmpIMediaPlayer {
}
