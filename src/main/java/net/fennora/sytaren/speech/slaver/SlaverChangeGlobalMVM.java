package net.fennora.sytaren.speech.slaver;

import java.util.regex.Pattern;

/**
 * Asking to rename the wake word ("把唤醒词改成…"); such a phrase can't itself be a wake word.
 */
public final class SlaverChangeGlobalMVM {
    public static final Pattern SPEECH_CHANGE_NAME_PATTERN = Pattern.compile("^(把)?(唤醒词|名字|你的名字)(改成|换成|改为|叫)(.+)$");

    private SlaverChangeGlobalMVM() {
    }
}
