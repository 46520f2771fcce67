package net.fennora.sytaren.speech.txz.tmp;

/**
 * Told about a voice model download.
 */
public interface ITmpDownloadListener {
}
