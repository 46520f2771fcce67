package net.fennora.sytaren.speech.inter;

import java.util.List;

import net.fennora.sytaren.speech.IProcessInterceptor;

/**
 * A view that registers its own voice words with the engine while it shows (a play bar, a list
 * page) and handles them.
 */
public interface IVoiceController {
    List<String> getMvwWords();

    boolean mvwSuccess(String text, IProcessInterceptor interceptor);

    default String[] getBizTypes() {
        return new String[0];
    }

    default String getStatFriendlyName() {
        return getClass().getSimpleName();
    }
}
