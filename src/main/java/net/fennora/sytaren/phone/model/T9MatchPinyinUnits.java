package net.fennora.sytaren.phone.model;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Matches T9 digits against a name's pinyin units. From some unit on, each unit is matched by its full
 * reading, by its first letter, or (the last one) by the start of its reading. What matched of the name
 * is appended to the keyword buffer.
 */
public final class T9MatchPinyinUnits {

    private T9MatchPinyinUnits() {
    }

    public static boolean matchPinyinUnits(@Nullable List<PinyinUnit> units, @Nullable String baseData,
                                           @Nullable String search, StringBuffer chineseKeyWord) {
        if (units == null || baseData == null || search == null || search.isEmpty()) {
            return false;
        }
        for (int start = 0; start < units.size(); start++) {
            StringBuilder matched = new StringBuilder();
            if (match(units, start, search, matched)) {
                chineseKeyWord.append(matched);
                return true;
            }
        }
        return false;
    }

    private static boolean match(List<PinyinUnit> units, int index, String search, StringBuilder matched) {
        if (search.isEmpty()) {
            return true;
        }
        if (index >= units.size()) {
            return false;
        }
        for (PinyinBaseUnit reading : units.get(index).getPinyinBaseUnitIndex()) {
            String digits = reading.getNumber().replace(" ", "");
            String original = reading.getOriginalString();
            boolean chinese = units.get(index).isPinyin();
            if (digits.isEmpty()) {
                continue;
            }
            if (digits.startsWith(search)) {
                matched.append(chinese ? original : original.substring(0, Math.min(search.length(), original.length())));
                return true;
            }
            int mark = matched.length();
            matched.append(original);
            if (search.startsWith(digits) && match(units, index + 1, search.substring(digits.length()), matched)) {
                return true;
            }
            matched.setLength(mark);
            if (chinese && search.charAt(0) == digits.charAt(0)) {
                matched.append(original);
                if (match(units, index + 1, search.substring(1), matched)) {
                    return true;
                }
                matched.setLength(mark);
            }
        }
        return false;
    }
}
