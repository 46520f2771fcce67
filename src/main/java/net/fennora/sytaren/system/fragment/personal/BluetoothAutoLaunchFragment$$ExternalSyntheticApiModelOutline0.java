/*
 * Declares an empty final class with no fields or methods.
 */
package net.fennora.sytaren.system.fragment.personal;

public final /* synthetic */ class BluetoothAutoLaunchFragment$$ExternalSyntheticApiModelOutline0 {
}
