/*
 * Empty final class with no members; nothing in it runs.
 */
package net.fennora.sytaren.sdk;

public final class ECSDKService$$ExternalSyntheticApiModelOutline1 {
}
