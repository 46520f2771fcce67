package net.fennora.sytaren.speech.txz.tmp;

/**
 * Result of choosing a voice model.
 */
public enum ITmpSetModelError {
    OK, NOT_DOWNLOADED, FAILED
}
