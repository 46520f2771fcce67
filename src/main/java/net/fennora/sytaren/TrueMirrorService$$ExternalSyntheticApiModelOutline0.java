/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package net.fennora.sytaren;

public final class TrueMirrorService$$ExternalSyntheticApiModelOutline0 {
}
