package net.fennora.sytaren.speech.utils;

import android.content.Context;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;

import java.util.Random;

import net.fennora.sytaren.speech.R;

/**
 * One of several phrasings for what the voice session says often (welcome, not heard, no
 * network), so that it does not repeat itself.
 */
public class RandomStringUtils {
    private static final Random RANDOM = new Random();

    @NonNull
    private static String pick(@NonNull Context context, @ArrayRes int id) {
        String[] all = context.getResources().getStringArray(id);
        return all.length == 0 ? "" : all[RANDOM.nextInt(all.length)];
    }

    @NonNull
    public static String getRandomWelcome(@NonNull Context context) {
        return pick(context, R.array.speech_random_welcome);
    }

    @NonNull
    public static String getRandomNotResponseString(@NonNull Context context) {
        return pick(context, R.array.speech_random_not_response);
    }

    @NonNull
    public static String getRandomNetUnavailableString(@NonNull Context context) {
        return pick(context, R.array.speech_random_net_unavailable);
    }
}
