package net.fennora.sytaren.speech.txz.tmp;

/**
 * Handle of an engine task (a search, a spoken text) that can be cancelled.
 */
public class ITmpCancelableTask {
    public boolean cancelled;
}
