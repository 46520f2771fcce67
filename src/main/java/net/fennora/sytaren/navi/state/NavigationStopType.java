/*
 * Lists five kinds of stop, from automatic to a refused protocol.
 */
package net.fennora.sytaren.navi.state;

public enum NavigationStopType {
    AUTO, CLICK, ASR, PXC, REFUSE_NAVI_PROTOCOL,
}
