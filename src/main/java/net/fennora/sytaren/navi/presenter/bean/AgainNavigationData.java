package net.fennora.sytaren.navi.presenter.bean;

/**
 * Handed from a navigation that stops to the screens, for one to start again in its place.
 */
public class AgainNavigationData {
}
