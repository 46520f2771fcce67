/*
 * Lists four icon kind constants: SDK, VM, MIRROR and CUSTOM.
 */
package net.fennora.custom.home.enums;

public enum IconType {
    SDK,
    VM,
    MIRROR,
    CUSTOM
}
