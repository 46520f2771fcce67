/*
 * Lists three origins an action can carry: click, speech, settings page.
 */
package net.fennora.sytaren.navi.state;

public enum ActionFrom {
    FROM_CLICK, FROM_SPEECH, FROM_NAVIGATION_SETTING_PAGE
}
