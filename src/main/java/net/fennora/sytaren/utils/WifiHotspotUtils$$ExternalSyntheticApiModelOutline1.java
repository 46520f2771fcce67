/*
 * Declares an empty final class with no fields or methods.
 */
package net.fennora.sytaren.utils;

public final class WifiHotspotUtils$$ExternalSyntheticApiModelOutline1 {
}
