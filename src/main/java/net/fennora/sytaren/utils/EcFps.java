/*
 * Maps a frame-rate tier code to its tier and fps value: HIGH is code 16 at 60 fps, MIDDLE is 17
 * at 36, LOW is 18 at 25.
 */
package net.fennora.sytaren.utils;

public enum EcFps {
    /**
     * 高帧率（高码率）
     */
    HIGH(16, 60),
    /**
     * 中帧率（中码率）
     */
    MIDDLE(17, 36),
    /**
     * 低帧率（低码率）
     */
    LOW(18, 25),
    ;
    private final int type;
    private final int value;

    EcFps(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int type() {
        return type;
    }

    public int value() {
        return value;
    }

    /**
     * Any code other than 16 or 18 falls back to MIDDLE, so convert(17) and convert(99) both
     * return MIDDLE.
     */
    public static EcFps convert(int type) {
        // 0x12 低帧率（低码率) 25 fps
        if (type == LOW.type) {
            return LOW;
        }
        // 0x10 高帧率（高码率) 60 fps
        if (type == HIGH.type) {
            return HIGH;
        }
        // 其余为中帧率（中码率) 36 fps
        return MIDDLE;
    }
}
