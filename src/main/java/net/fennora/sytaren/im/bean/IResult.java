package net.fennora.sytaren.im.bean;

/**
 * 对讲请求的结果
 */
public interface IResult {
    boolean isOk();
}
