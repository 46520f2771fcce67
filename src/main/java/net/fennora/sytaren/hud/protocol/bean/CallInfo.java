package net.fennora.sytaren.hud.protocol.bean;

/**
 * A call state sent to the HUD (32: incoming, with the caller as content; 33: ended) and its text.
 */
public class CallInfo {
    public int state;
    public String content;

    public CallInfo(int state, String content) {
        this.state = state;
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public String getContent() {
        return content;
    }
}
