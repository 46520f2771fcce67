package net.fennora.sytaren.common.httpapi.model;

/**
 * Devices that must use the software codec; the list is read from the raw answer.
 */
public class SoftCodeModel implements java.io.Serializable {
}
