/*
 * Final holder class whose only member, static method m, does nothing.
 */
package net.fennora.sytaren.common.base;

public final class MediaProjectionKeeper$$ExternalSyntheticApiModelOutline4 {
    public static void m() {
    }
}
