package net.fennora.sytaren.speech.txz.tmp;

/**
 * Download state of a voice model; callers branch on the ordinal: 0, 2, 4 idle or paused, 1 downloading, 3 done.
 */
public enum ITmpDownloadStatus {
    NONE, DOWNLOADING, PAUSED, DOWNLOADED, FAILED
}
