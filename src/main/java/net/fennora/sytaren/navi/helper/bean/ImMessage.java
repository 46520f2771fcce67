package net.fennora.sytaren.navi.helper.bean;

import net.fennora.sytaren.im.bean.IUser;

/**
 * A group room event about one member, for the map's small notifications. The views switch on the
 * type's position, so new types go at the end.
 */
public class ImMessage {
    public enum Type {
        SPEAK_START, SPEAK_STOP, USER_JOIN, USER_LEAVE, USER_ONLINE
    }

    private final Type type;
    private final IUser user;

    public ImMessage(Type type, IUser user) {
        this.type = type;
        this.user = user;
    }

    public Type getType() {
        return type;
    }

    public IUser getUser() {
        return user;
    }
}
