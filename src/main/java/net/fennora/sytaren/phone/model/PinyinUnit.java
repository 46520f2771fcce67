package net.fennora.sytaren.phone.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One character (or one run of Latin letters and digits) of a name, with the position where it starts
 * in the name and each of its readings. A unit that is not Chinese has one reading: the text itself.
 */
public class PinyinUnit {
    public boolean pinyin;
    public int startPosition;
    public final List<PinyinBaseUnit> pinyinBaseUnitIndex = new ArrayList<>();

    public PinyinUnit(boolean pinyin, int startPosition) {
        this.pinyin = pinyin;
        this.startPosition = startPosition;
    }

    public boolean isPinyin() {
        return pinyin;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public List<PinyinBaseUnit> getPinyinBaseUnitIndex() {
        return pinyinBaseUnitIndex;
    }
}
