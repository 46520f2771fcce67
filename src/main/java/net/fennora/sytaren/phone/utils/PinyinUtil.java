package net.fennora.sytaren.phone.utils;

import androidx.annotation.Nullable;

import net.fennora.sytaren.phone.model.PinyinBaseUnit;
import net.fennora.sytaren.phone.model.PinyinUnit;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits a name into pinyin units for sorting, the letter index and T9 search: each Chinese character
 * is a unit with each of its readings; each run of other characters is one unit holding the run itself.
 */
public final class PinyinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinUtil() {
    }

    /** The T9 key of each letter and digit (a-c 2 ... w-z 9); a space stays a space, other characters go. */
    public static String toT9(String text) {
        StringBuilder digits = new StringBuilder();
        for (char c : text.toLowerCase().toCharArray()) {
            if (c >= '0' && c <= '9' || c == ' ') {
                digits.append(c);
            } else if (c >= 'a' && c <= 'z') {
                digits.append("22233344455566677778889999".charAt(c - 'a'));
            }
        }
        return digits.toString();
    }

    @Nullable
    private static String[] readings(char c) {
        try {
            return PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    public static void chineseStringToPinyinUnit(@Nullable String name, List<PinyinUnit> units) {
        units.clear();
        if (name == null) {
            return;
        }
        int runStart = -1;
        for (int i = 0; i <= name.length(); i++) {
            String[] pinyins = i < name.length() ? readings(name.charAt(i)) : null;
            boolean chinese = pinyins != null && pinyins.length > 0;
            if ((chinese || i == name.length()) && runStart >= 0) {
                String run = name.substring(runStart, i);
                if (!run.trim().isEmpty()) {
                    PinyinUnit unit = new PinyinUnit(false, runStart);
                    unit.pinyinBaseUnitIndex.add(new PinyinBaseUnit(run, run.toLowerCase(), toT9(run)));
                    units.add(unit);
                }
                runStart = -1;
            }
            if (chinese) {
                PinyinUnit unit = new PinyinUnit(true, i);
                Set<String> distinct = new LinkedHashSet<>();
                for (String p : pinyins) {
                    distinct.add(p);
                }
                for (String p : distinct) {
                    unit.pinyinBaseUnitIndex.add(new PinyinBaseUnit(String.valueOf(name.charAt(i)), p, toT9(p)));
                }
                units.add(unit);
            } else if (i < name.length() && runStart < 0) {
                runStart = i;
            }
        }
    }

    /** The first reading of each unit, upper case, separated by spaces: the key contacts sort by. */
    @Nullable
    public static String getSortKey(@Nullable List<PinyinUnit> units) {
        if (units == null || units.isEmpty()) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (PinyinUnit unit : units) {
            if (!unit.getPinyinBaseUnitIndex().isEmpty()) {
                if (key.length() > 0) {
                    key.append(' ');
                }
                key.append(unit.getPinyinBaseUnitIndex().get(0).getPinyin().trim().toUpperCase());
            }
        }
        return key.toString();
    }

    /** The first character of the sort key, or null when the name gives none. */
    @Nullable
    public static String getSortFirstLetter(@Nullable List<PinyinUnit> units) {
        String key = getSortKey(units);
        return key == null || key.isEmpty() ? null : key.substring(0, 1);
    }

    /** A name of Latin letters with at least one letter, words separated by spaces. */
    public static boolean isEngName(@Nullable String name) {
        return name != null && name.matches("[A-Za-z ]*[A-Za-z][A-Za-z ]*");
    }
}
