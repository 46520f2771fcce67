/*
 * Pairs a word with an integer threshold level that starts at 1000. Equality and hashing look only
 * at the word, so two instances with different thresholds count as the same key in sets and maps.
 * isExtraEquals is the stricter check that also compares thresholds.
 */
package net.fennora.sytaren.speech.mvw;

import java.util.Objects;

public class MvwThresholdWord {
    public String word;
    public int thresholdLevel;

    public MvwThresholdWord(String word) {
        thresholdLevel = 1000;
        this.word = word;
    }


    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getThresholdLevel() {
        return thresholdLevel;
    }

    public void setThresholdLevel(int thresholdLevel) {
        this.thresholdLevel = thresholdLevel;
    }

    @Override
    public String toString() {
        return "MvwFunctionWord{" +
                "word='" + word + '\'' +
                ", thresholdLevel=" + thresholdLevel +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MvwThresholdWord that = (MvwThresholdWord) o;
        return Objects.equals(word, that.word);
    }

    @Override
    public int hashCode() {
        return Objects.hash(word);
    }

    public boolean isExtraEquals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MvwThresholdWord that = (MvwThresholdWord) o;
        // Unlike equals, a matching word alone is not enough here: ("x", 1000) and ("x", 800) are
        // equal but not extra-equal.
        return word.equals(that.word) && this.thresholdLevel == that.thresholdLevel;
    }
}
