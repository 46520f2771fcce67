package net.fennora.sytaren.phone.model;

/**
 * One reading of one character of a name: the character, its pinyin (or the character itself when it
 * has none) and the T9 digits of that pinyin.
 */
public class PinyinBaseUnit {
    public String originalString;
    public String pinyin;
    public String number;

    public PinyinBaseUnit(String originalString, String pinyin, String number) {
        this.originalString = originalString;
        this.pinyin = pinyin;
        this.number = number;
    }

    public String getOriginalString() {
        return originalString;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getNumber() {
        return number;
    }
}
