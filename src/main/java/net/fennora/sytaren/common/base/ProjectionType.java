/*
 * Projection modes, each stored as a single-bit value.
 */
package net.fennora.sytaren.common.base;

public enum ProjectionType {
    STANDARD (0x0001),
    SPLIT_SCREEN (0x0002),
    TRUE_MIRROR (0x0004),
    VIRTUAL_MAP (0x0008)
    ;

    private int value;
    ProjectionType(int value) {
        this.value = value;
    }
    public int value() {
        return value;
    }
    /**
     * Matches only exact single values. For example, 0x0002 gives SPLIT_SCREEN, while any other
     * number, including combined bits such as 0x0003 or 0, gives STANDARD.
     */
    public static ProjectionType convertType(int projectionType) {
        if (projectionType == SPLIT_SCREEN.value()) {
            return SPLIT_SCREEN;
        } else if (projectionType == TRUE_MIRROR.value()) {
            return TRUE_MIRROR;
        } else if (projectionType == VIRTUAL_MAP.value()){
            return VIRTUAL_MAP;
        }
        return STANDARD;
    }
}
