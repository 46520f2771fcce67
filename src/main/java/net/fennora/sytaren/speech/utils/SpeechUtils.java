package net.fennora.sytaren.speech.utils;

import java.util.regex.Pattern;

/**
 * Phrases the voice session recognises itself.
 */
public class SpeechUtils {
    /**
     * "None of them" while a multi-select list is open.
     */
    public static final Pattern DENY_ALL = Pattern.compile("^(都不是|都不对|都不要|一个都不要|没有我要的|没有想要的)[。！!]?$");

    /**
     * A title asked for in a list turn: group 1 is the title.
     */
    public static final Pattern multi_select_pattern2 = Pattern.compile("(?:我要听|我想听|播放|来一首|听)(.+?)(?:这首歌|这首)?[。！!]?$");
}
