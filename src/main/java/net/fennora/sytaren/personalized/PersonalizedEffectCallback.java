package net.fennora.sytaren.personalized;

/**
 * Answers of the car to a personalized sound or wallpaper request; each caller overrides the one
 * it waits for.
 */
public interface PersonalizedEffectCallback {
    default void onQueryEffectList(String responseData) {
    }

    default void onHandleEffectResult() {
    }
}
