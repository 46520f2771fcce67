package net.fennora.sytaren.speech.mvw;

import java.util.List;

import net.fennora.sytaren.speech.IProcessInterceptor;

/**
 * A page that answers wake-free voice words while it shows: the words it listens for, and what
 * to do when one is heard.
 */
public interface MVWListener {
    List<String> getMvwWords();

    /**
     * Returns true when the page handled word.
     */
    boolean mvwSuccess(String word, IProcessInterceptor interceptor);

    /**
     * The kinds of speech request the page serves, for the engine's context.
     */
    default String[] getBizTypes() {
        return new String[0];
    }

    /**
     * The page's name in the speech statistics.
     */
    default String getStatFriendlyName() {
        return getClass().getSimpleName();
    }
}
