package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.layer.MySettingLayer;

/**
 * The settings that the phone's status bar opens: the phone's my-settings page.
 */
public class SettingsLayer extends MySettingLayer {
}
