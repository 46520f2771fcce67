package net.fennora.sytaren.speech.txz.tmp;

/**
 * Error of a voice model list query.
 */
public enum ITmpModelListError {
    OK, FAILED
}
