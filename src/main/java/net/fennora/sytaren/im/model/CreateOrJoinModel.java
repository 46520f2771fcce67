package net.fennora.sytaren.im.model;

/**
 * 创建/加入车队页面的数据模型
 */
public class CreateOrJoinModel {
}
