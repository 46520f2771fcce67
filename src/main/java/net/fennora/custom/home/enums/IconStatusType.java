/*
 * Lists three status constants, NORMAL, DOWNLOADING and INSTALLING, with no data.
 */
package net.fennora.custom.home.enums;

public enum IconStatusType {
    NORMAL,
    DOWNLOADING,
    INSTALLING
}
