package net.fennora.sytaren.navi.driver.bean;

/**
 * Page data that a driver hands to the next one through DriverData.
 */
public class NavigationDriverData {
}
