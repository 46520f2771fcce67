package net.fennora.sytaren.system.model.imodel.impl;

/**
 * Model of one offline map row; its state lives in the AMap offline manager.
 */
public class OfflineMapChildModel {
}
