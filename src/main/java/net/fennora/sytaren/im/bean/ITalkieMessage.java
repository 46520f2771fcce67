package net.fennora.sytaren.im.bean;

/**
 * 一条对讲文字消息
 */
public interface ITalkieMessage {
}
