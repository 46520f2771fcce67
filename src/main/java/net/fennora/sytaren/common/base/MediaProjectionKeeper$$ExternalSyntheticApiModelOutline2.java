/*
 * Empty final class with no members or behavior.
 */
package net.fennora.sytaren.common.base;

public final class MediaProjectionKeeper$$ExternalSyntheticApiModelOutline2 {
}
