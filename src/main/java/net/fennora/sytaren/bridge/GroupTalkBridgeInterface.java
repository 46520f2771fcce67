package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the group-talk views.
 */
public interface GroupTalkBridgeInterface {

    boolean topViewIsGroupTalkView();
}
