package net.fennora.sytaren.speech.slaver;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Random;
import java.util.regex.Pattern;

import net.fennora.sytaren.speech.R;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;

/**
 * Content on request: tells a joke, and the session listens on after it.
 */
public class SlaverContentService extends VoiceSlaver {
    private static final Pattern JOKE = Pattern.compile("(讲|说|来)(一?个|段)?(笑话|段子)");
    private final Random random = new Random();

    /**
     * A joke being told: while it is spoken, the always-on session ignores what it hears.
     */
    public static class SlaverJokeResult extends SimpleResult {
        SlaverJokeResult(String joke) {
            super(ProcessResultCode.TTS, joke, false, null);
        }
    }

    public SlaverContentService(@NonNull Context context) {
        super(context);
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        return JOKE.matcher(data.getRawText()).find() ? 1f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        String[] jokes = context.getResources().getStringArray(R.array.speech_jokes);
        return new SlaverJokeResult(jokes[random.nextInt(jokes.length)]);
    }
}
