/*
 * Distinguishes two route-plan kinds, NORMAL and YAW, carrying no extra data.
 */
package net.fennora.sytaren.navi.state;

public enum RoutePlanType {
    NORMAL, YAW
}
