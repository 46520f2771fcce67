package net.fennora.sytaren.system.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Pinyin of Chinese names, to search cities by spelling.
 */
public class CharacterParser {
    private static CharacterParser sInstance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    /** True when the text holds only Latin letters, e.g. a spelling typed in the search box. */
    public boolean isEnglish(String text) {
        return !TextUtils.isEmpty(text) && text.matches("[a-zA-Z]+");
    }

    /** The whole spelling without spaces: "北京" gives "beijing". */
    public String getSelling(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return transliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.ROOT);
    }

    /** The first letter of each character's spelling: "北京" gives "bj". */
    public String getSellingToSingle(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String syllable : transliterator.transliterate(text).trim().split("\\s+")) {
            if (!syllable.isEmpty()) {
                builder.append(Character.toLowerCase(syllable.charAt(0)));
            }
        }
        return builder.toString();
    }
}
