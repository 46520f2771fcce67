package net.fennora.sytaren.im.bean;

/**
 * 当前所在的对讲房间
 */
public interface IRoom {
    String getId();

    String getName();

    /** 私有房间（车队、好友群），区别于公共频道 */
    boolean isPrivateType();

    boolean isPrivateRoom();
}
