package net.fennora.sytaren.speech.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.engine.EngineSettings;

/**
 * The names the assistant answers to: its wake words, then the user's custom words (separated by
 * commas or spaces), without repeats.
 */
public class MVWWordUtils {
    @NonNull
    public static String[] buildWVMNames(@NonNull Context context, String customWords) {
        List<String> names = new ArrayList<>();
        EngineSettings settings = EngineManager.getSettings();
        if (settings.wakeupKeywords != null) {
            for (String w : settings.wakeupKeywords) {
                if (!TextUtils.isEmpty(w) && !names.contains(w)) names.add(w);
            }
        }
        if (!TextUtils.isEmpty(customWords)) {
            for (String w : customWords.split("[,，;；\\s]+")) {
                if (!w.isEmpty() && !names.contains(w)) names.add(w);
            }
        }
        return names.toArray(new String[0]);
    }
}
