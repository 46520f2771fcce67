package net.fennora.sytaren.im.bean;

import net.fennora.sytaren.im.constants.MsgTypeEnum;

/**
 * 系统通知栏消息：来自哪个应用、标题、内容与类型
 */
public class SystemStatusMsgInfo {
    public String appName;
    public String packageName;
    public String title;
    public String content;
    public MsgTypeEnum type = MsgTypeEnum.MSG_RECEIVE_TYPE_TEXT;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
