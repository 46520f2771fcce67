/*
 * Carries one incoming notification (app name, title, text and package) and maps its package name
 * to a numeric code in two encodings. getCode and getCodeNew test the package in the same order:
 * the system message list first, then QQ_PACKAGE_NAME, then WX_PACKAGE_NAME. The first match wins,
 * and any other package, null included, yields 0. getCode returns single-bit values 0x80, 0x40 and
 * 0x20, while getCodeNew returns 0x01, 0x04 and 0x02.
 */
package net.fennora.sytaren.hud.protocol.bean;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class AppMessage {
    public static final int CODE_SMS = 0x80;
    public static final int CODE_QQ = 0x40;
    public static final int CODE_WECHAT = 0x20;
    public static final int CODE_WHATSAPP = 0x10;
    public final String WX_PACKAGE_NAME = "com.tencent.mm";
    public final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public final List<String> SYSTEM_MSG_PACKAGE_NAME = Arrays.asList("com.android.mms", "com.android.mms.service");
    public String appName;
    public byte code;
    public String title;
    public String message;
    public String packageName;

    public byte getCode() {
        // CODE_SMS is 0x80 (128), which is out of byte range, so the cast turns it into -128.
        // CODE_QQ (64) and CODE_WECHAT (32) keep their values.
        return (byte) (isSystemMSG(packageName) ? CODE_SMS :
                (isQQ(packageName) ? CODE_QQ :
                        (isWX(packageName) ? CODE_WECHAT : 0)));
    }

    public int getCodeNew() {
        // The numbering differs from getCode: QQ is tested before WX, yet QQ maps to 0x04 and WX
        // maps to 0x02.
        return (isSystemMSG(packageName) ? 0x01 :
                (isQQ(packageName) ? 0x04 :
                        (isWX(packageName) ? 0x02 : 0)));
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * TextUtils.equals returns false when exactly one side is null. The constant is never null, so
     * a null package gives false.
     */
    public final boolean isQQ(String packageName) {
        return TextUtils.equals(packageName, QQ_PACKAGE_NAME);
    }

    public final boolean isWX(String packageName) {
        return TextUtils.equals(packageName, WX_PACKAGE_NAME);
    }

    /**
     * contains compares with equals, so a null packageName returns false instead of throwing.
     */
    public final boolean isSystemMSG(String packageName) {
        return SYSTEM_MSG_PACKAGE_NAME.contains(packageName);
    }

    @Override
    public String toString() {
        return "AppMessage{" +
                "name=" + appName +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
