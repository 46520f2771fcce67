package net.fennora.sytaren.speech.slaver;

import java.util.regex.Pattern;

/**
 * Closing words of a voice session's multi-select list.
 */
public final class SlaverExit {
    public static final Pattern SPEECH_MULTI_CANCEL = Pattern.compile("^(取消|退出|关闭|不用了|算了|不要了|返回)(吧|了)?[。！!]?$");

    private SlaverExit() {
    }
}
