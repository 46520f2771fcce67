package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.common.base.mirror.BaseLayer;

/**
 * A page of the settings; the car screen's navigation bar marks the settings entry while one is on
 * top.
 */
public abstract class SettingBaseLayer extends BaseLayer {
}
