package net.fennora.sytaren.utils;

/**
 * The projection's encode quality: the largest frame it encodes, and the value it is stored as.
 */
public enum EncodeQuality {
    LOW(0, 1280, 720),
    MIDDLE(1, 1600, 900),
    HIGH(2, 1920, 1080);

    private final int type;
    private final int width;
    private final int height;

    EncodeQuality(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public int type() {
        return type;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** The quality stored as type; HIGH for an unknown value. */
    public static EncodeQuality convert(int type) {
        for (EncodeQuality quality : values()) {
            if (quality.type == type) {
                return quality;
            }
        }
        return HIGH;
    }
}
