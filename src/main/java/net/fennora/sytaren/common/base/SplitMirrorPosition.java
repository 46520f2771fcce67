/*
 * Names the two split positions and converts them to and from the integer codes 1 and 2.
 */
package net.fennora.sytaren.common.base;

public enum  SplitMirrorPosition {
    START(1), END(2);

    private final int value;
    SplitMirrorPosition(int value) {
        this.value = value;
    }
    /**
     * Every value other than 1, including 0 and 2, becomes END.
     */
    public static SplitMirrorPosition convert(int value) {
        if (value == START.value) {
            return START;
        }
        return END;
    }

    public int getValue() {
        return value;
    }
}
