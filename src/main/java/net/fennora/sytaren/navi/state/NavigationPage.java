/*
 * Lists seven page identifiers, including home widget, mirror and speech screens.
 */
package net.fennora.sytaren.navi.state;

public enum NavigationPage {
  HOME_WIDGET, MAIN_NAVIGATION, IM,PXC_STOP,MIRROR_HOME,MIRROR_NAVI_MAIN,SPEECH
}
