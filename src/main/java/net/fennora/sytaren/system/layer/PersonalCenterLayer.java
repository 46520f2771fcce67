package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.common.base.mirror.BaseLayer;

/**
 * A personal center page on the car screen; the OTA hint waits while one is on top.
 */
public abstract class PersonalCenterLayer extends BaseLayer {
}
