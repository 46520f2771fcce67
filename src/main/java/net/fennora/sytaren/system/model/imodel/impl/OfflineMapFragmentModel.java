package net.fennora.sytaren.system.model.imodel.impl;

/**
 * Model of the offline map page; the city lists live in the AMap offline manager.
 */
public class OfflineMapFragmentModel {
}
