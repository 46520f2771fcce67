package net.fennora.sytaren.speech.iflytek.tmp;

/**
 * Callback of the native wake-word library: a word set with setMvwKeyWords was heard.
 */
public interface ITmpIMVWListener {
    void onWakeup(int keywordId, String word);
}
