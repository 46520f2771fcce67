package net.fennora.sytaren.navi.driver.view;

/**
 * The group text chat page: told when a chat image has been loaded into its list, to scroll to it.
 */
public interface TextChatView {
    void onImageLoaded();
}
