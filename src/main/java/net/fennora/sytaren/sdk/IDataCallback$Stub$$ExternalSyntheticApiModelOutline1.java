/*
 * Declares an empty final class in this package with no members or behavior.
 */
package net.fennora.sytaren.sdk;

public final class IDataCallback$Stub$$ExternalSyntheticApiModelOutline1 {}
