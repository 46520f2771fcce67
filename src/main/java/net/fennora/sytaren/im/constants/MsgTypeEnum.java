package net.fennora.sytaren.im.constants;

/**
 * 消息类型：文字、语音、转账红包
 */
public enum MsgTypeEnum {
    MSG_RECEIVE_TYPE_TEXT,
    MSG_RECEIVE_TYPE_VOICE,
    MSG_RECEIVE_TYPE_MONEY
}
