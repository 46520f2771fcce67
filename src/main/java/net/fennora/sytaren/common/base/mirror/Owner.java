package net.fennora.sytaren.common.base.mirror;

/**
 * The root view that owns a layer stack (the phone home or a car screen).
 */
public interface Owner {
}
