/*
 * Turns status-bar notifications from a fixed set of messaging packages into SystemStatusMsgInfo
 * records and forwards them. sendMsgToCar sends them over BleRespBridge, gated by three flags from
 * setSupportBleMsgType and cut to a display width. senMsgByPxc sends them through the PXC pair
 * with the app icon and a timestamp, and sendMsgToView posts them on EventBus. parseNotification
 * is the shared first step: it reads the title and text from the extras and strips app-specific
 * unread-count prefixes. Helpers check and request notification-listener access and map packages
 * to icons, labels and drawables.
 */
package net.fennora.sytaren.utils;

import android.app.Application;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.bridge.BleRespBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.im.bean.SystemStatusMsgInfo;
import net.fennora.sytaren.im.constants.MsgTypeEnum;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_NOTIFICATION_MESSAGE;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.greenrobot.eventbus.EventBus;

public class SystemStatusMsgManager {


    /**
     * Created lazily by getInstance.
     */
    public static SystemStatusMsgManager instance;
    /**
     * Membership in this list selects the SMS branch in parsing, in the send gate and in the
     * drawable choice.
     */
    public static final List<String> smsPackages = Arrays.asList("com.android.mms", "com.android.mms.service", "com.samsung.android.messaging", "com.google.android.apps.messaging", "com.hihonor.mms");

    /**
     * All three default to false, so nothing reaches the car until setSupportBleMsgType enables a
     * group.
     */
    public boolean wechatEnabled = false;
    public boolean qqEnabled = false;
    public boolean smsEnabled = false;

    /**
     * Returns null when the extras are missing or the text is empty; otherwise it returns a record
     * whose appName may be null for an unknown package. Only the com.tencent.mm branch sets type,
     * so other packages keep the default type of SystemStatusMsgInfo.
     */
    public final SystemStatusMsgInfo parseNotification(StatusBarNotification notification) {
        SystemStatusMsgInfo messageBean = new SystemStatusMsgInfo();
        Bundle extras = notification.getNotification().extras;
        if (extras == null) {
            L.w("SystemStatusMsgManager", "notification extras is null");
            return null;
        }
        String appName = getAppName(notification.getPackageName());

        // Bundle.getString returns null when the stored value is not a String, for example a
        // styled title, and the title then becomes "".
        String name = extras.getString(Notification.EXTRA_TITLE);
        if (name == null) {
            name = "";
        }
        String content = null;
        // The text is often stored as a CharSequence, in which case getString gives null here and
        // the loop below reads it instead.
        if (extras.getString(Notification.EXTRA_TEXT) != null) {
            content = new SpannableString(extras.getString(Notification.EXTRA_TEXT)).toString();
        }

        // Only the EXTRA_TEXT key is taken; its value is cast to CharSequence and flattened to a
        // plain string.
        if (TextUtils.isEmpty(content)) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    if (key.equals(Notification.EXTRA_TEXT)) {
                        content = new SpannableString((CharSequence) value).toString();
                        L.d("SystemStatusMsgManager", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                    }
                }
            }
        }

        if (TextUtils.isEmpty(content)) {
            L.w("SystemStatusMsgManager", "notification content is null");
            return null;
        }

        // Removing newlines lets the patterns below match the whole text, since '.' does not cross
        // a line break.
        content = content.replaceAll("\n", "");

        L.w("SystemStatusMsgManager", "getMessageBean @name:" + name + " @text:" + content);

        // Matches text that contains the bracketed red-envelope tag anywhere; group 1 holds
        // whatever follows the tag.
        String weChatRedEnvelopes = "^[\\s\\S]*\\[微信红包\\](.*)$";
        Pattern weChatPattern = Pattern.compile(weChatRedEnvelopes);
        Matcher weChatMatcher = weChatPattern.matcher(content);

        // Matches a leading bracketed count such as "[2条]" with no space; the SMS pattern below
        // differs only by the space before the count word.
        String weChatCount = "^(\\[[0-9]+条\\]){1}.*$";
        Pattern weChatCountPattern = Pattern.compile(weChatCount);
        Matcher weChatCountMatcher = weChatCountPattern.matcher(content);

        // Used with find on the title, so the count in parentheses can appear anywhere; the
        // replace below runs only when the title ends with it.
        String qqCount = "(\\([0-9]+条新消息\\)){1}.*$";
        Pattern qqCountPattern = Pattern.compile(qqCount);
        Matcher qqCountMatcher = qqCountPattern.matcher(name);

        String wxCount = "^(\\[[0-9]+ 条\\]){1}.*$";
        Pattern wxCountPattern = Pattern.compile(wxCount);
        Matcher wxCountMatcher = wxCountPattern.matcher(content);

        messageBean.setAppName(appName);
        messageBean.setTitle(name);
        messageBean.setContent(content); // default
        String packageName = notification.getPackageName();
        messageBean.setPackageName(packageName);


        if (TextUtils.equals(notification.getPackageName(), "com.tencent.mm")) {//针对微信
            if (weChatMatcher.matches()) {//红包
                messageBean.type = MsgTypeEnum.MSG_RECEIVE_TYPE_MONEY;
                // Drops the sender text before the tag; for example "Ann:[tag]Thanks" becomes
                // "[tag]Thanks".
                content = "[微信红包]" + weChatMatcher.group(1);
                messageBean.content = content;
            } else if (content.endsWith("[语音]")) {
                messageBean.type = MsgTypeEnum.MSG_RECEIVE_TYPE_VOICE;
                // The whole text becomes a fixed placeholder.
                content = "[语音消息]";
                messageBean.content = content;
            } else {
                String nameTemp = name;
                String textTemp = content;
                // Example: the text "[2条]Ann: hi" with the title "Ann" loses the count to give
                // "Ann: hi", then loses "Ann:" to give " hi", and is trimmed to "hi".
                if (weChatCountMatcher.matches()) {
                    String group = weChatCountMatcher.group(1);
                    if (null != group) {
                        if (textTemp.startsWith(group)) {
                            String weChat = weChatCountMatcher.group(1);
                            if (null != weChat) {
                                // String.replace removes every occurrence of the prefix, not only
                                // the leading one.
                                textTemp = textTemp.replace(weChat, "");
                            }
                        }
                    }
                }

                // Splits on the ASCII colon only; split always returns at least one element, so
                // the first segment is compared with the title.
                String[] split = textTemp.split(":");
                if (null != split && split.length > 0) {
                    String value = split[0];
                    if (nameTemp.equals(value)) {//组名称
                        textTemp = textTemp.replace(nameTemp + ":", "");
                    }

                    L.w("SystemStatusMsgManager", "getMessageBean wx split @name:" + nameTemp + " @text:" + textTemp);
                }

                content = textTemp.trim();
                messageBean.content = content;
                messageBean.type = MsgTypeEnum.MSG_RECEIVE_TYPE_TEXT;
            }

        }

        if (TextUtils.equals(notification.getPackageName(), "com.tencent.mobileqq")) {//针对腾讯
            if (qqCountMatcher.find()) {
                String group = qqCountMatcher.group(1);
                if (null != group) {
                    // Example: the title "Team(5条新消息)" becomes "Team"; content is not changed.
                    if (name.endsWith(group)) {
                        name = name.replace(group, "");
                        L.w("SystemStatusMsgManager", "getMessageBean qq replace name @name:" + name + " @text:" + content);
                        messageBean.title = name;
                    }
                }
            }
        }

        String packageName1 = notification.getPackageName();
        if (smsPackages.contains(packageName1)) {//短信消息 默认的短信消息包名
            // Strips a leading count like "[3 条]" and trims the result.
            if (wxCountMatcher.matches()) {
                String group = wxCountMatcher.group(1);
                if (null != group) {
                    if (content.startsWith(group)) {
                        String wxCount1 = wxCountMatcher.group(1);
                        if (null != wxCount1) {
                            content = content.replace(wxCount1, "");
                            messageBean.content = content.trim();
                        }
                        L.w("SystemStatusMsgManager", "getMessageBean sys replace text @name:" + name + " @text:" + content);
                    }
                }
            }
        }

        return messageBean;
    }

    /**
     * 判断是否是支持的类型
     */
    public boolean isNeededType(String packageName) {
        // Checks the package only; the enabled flags are applied later in sendMsgToCar.
        boolean b = TextUtils.equals(packageName, "com.tencent.mm")
                || TextUtils.equals(packageName, "com.tencent.mobileqq")
                || smsPackages.contains(packageName);
        return b;
    }

    /**
     * Parses first, then returns early for a disabled group. Packages outside the three groups
     * pass with an empty appName.
     */
    public void sendMsgToCar(StatusBarNotification notification) {
        SystemStatusMsgInfo messageBean = parseNotification(notification);
        if (messageBean == null) {
            return;
        }
        String appName = "";
        if (TextUtils.equals(messageBean.getPackageName(), "com.tencent.mm")) {
            if (!wechatEnabled) {
                L.e("SystemStatusMsgManager", "sendMsgToCar:  not support wx");
                return;
            }
            appName = "微信";
        }

        if (TextUtils.equals(messageBean.getPackageName(), "com.tencent.mobileqq")) {
            if (!qqEnabled) {
                L.e("SystemStatusMsgManager", "sendMsgToCar:  not support QQ");
                return;
            }
            appName = "QQ";
        }
        String packageName = messageBean.getPackageName();
        if (smsPackages.contains(packageName)) {
            if (!smsEnabled) {
                L.e("SystemStatusMsgManager", "sendMsgToCar:  not support sys");
                return;
            }
            appName = "短信";
        }


        String packet = messageBean.content;
        // Text can still be empty here, for example when only "title:" was left and then removed.
        if (TextUtils.isEmpty(packet)) {
            packet = "";
        }
        L.d("SystemStatusMsgManager", "packet.length() == " + packet.length());
        // Cuts to a display width of 40, where getSubString counts wide chars as two, then adds "..".
        String cut = getSubString(packet, 40);
        // getSubString returns the original object when no cut happens, so equality shows whether
        // text was removed and the ".." marker is needed.
        if (!cut.equals(packet)) {

            packet = cut + "..";
        }
        L.d("SystemStatusMsgManager", "packet ===   " + packet);

        BleRespBridge.getImpl().sendAppMessage(messageBean.getPackageName(), appName, messageBean.title, packet);
    }

    public static SystemStatusMsgManager getInstance() {
        if (null == instance) {
            synchronized (SystemStatusMsgManager.class) {
                if (null == instance) {
                    instance = new SystemStatusMsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断权限是否申请
     *
     * @return true 有权限，false 没有权限
     */
    public static boolean isPermissionEnabled() {
        Context context = MainApplication.getInstance();
        String pkgName = context.getPackageName();

        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 去申请权限
     *
     * @return true 跳转到系统设置成功，false 跳转到系统设置失败
     */
    public boolean applyPermission(Context context) {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(intent);
                return true;
            } catch (Exception e1) {
                L.e("SystemStatusMsgManager", e);
                return false;
            }
        }
    }

    /**
     * drawable转bitmap
     *
     * @param drawable drawable
     * @return bitmap
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Returns null when the package is not installed.
     */
    public Bitmap getAppIcon(String packageName) {
        PackageManager packageManager = MainApplication.getInstance().getPackageManager();

        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return drawableToBitmap(info.loadIcon(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            L.e("SystemStatusMsgManager", e);
        }

        return null;
    }

    public String getAppName(String packageName) {
        PackageManager packageManager = MainApplication.getInstance().getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            L.e("SystemStatusMsgManager", e);
        }

        return null;
    }

    /**
     * SMS packages and any other package share the message background.
     */
    public int getBgImg(String packageName) {
        if (TextUtils.equals(packageName, "com.tencent.mm")) {
            return R.drawable.bg_virtual_wechat;
        } else if (TextUtils.equals(packageName, "com.tencent.mobileqq")) {
            return R.drawable.bg_virtual_qq;
        } else if (smsPackages.contains(packageName)) {
            return R.drawable.bg_virtual_message;
        }

        return R.drawable.bg_virtual_message;
    }

    public int getCircleBgImg(String packageName) {
        if (TextUtils.equals(packageName, "com.tencent.mm")) {
            return R.drawable.navigating_pop_wechat;
        } else if (TextUtils.equals(packageName, "com.tencent.mobileqq")) {
            return R.drawable.navigating_pop_qq;
        } else if (smsPackages.contains(packageName)) {
            return R.drawable.navigating_pop_message;
        }

        return R.drawable.navigating_pop_message;
    }

    /**
     * 截取最大长度为maxLen的字符串，maxLen为最大显示字符数，双字节算两个单位
     */
    public String getSubString(String origin, int maxLen) {
        String result = origin;
        int byteLen = 0;
        if (origin.toCharArray().length * 2 >= maxLen) {
            char[] chars = origin.toCharArray();
            for (int i = 0; i < chars.length; i++) {

                if (chars[i] > 256) {
                    byteLen += 2;
                    if (byteLen == maxLen) {
                        result = origin.substring(0, i + 1);
                        break;
                    } else if (byteLen == maxLen + 1) {
                        result = origin.substring(0, i);
                        break;
                    }
                } else {
                    byteLen++;
                    if (byteLen == maxLen) {
                        result = origin.substring(0, i + 1);
                        break;
                    }
                }
            }
        } else {
            result = origin;
        }

        return result;
    }


    /**
     * Uses a substring test on the raw setting, unlike isPermissionEnabled, so any entry
     * containing the package name counts.
     */
    public boolean notificationListenerEnable(Context context) {
        boolean enable = false;
        String packageName = context.getPackageName();
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            enable = flat.contains(packageName);
        }
        return enable;
    }

    /**
     * The icon can be null when the package lookup fails. The parsed content goes into setContext,
     * and the time is taken when this call runs.
     */
    public void senMsgByPxc(StatusBarNotification sbn) {
        SystemStatusMsgInfo messageBean = parseNotification(sbn);
        if (messageBean == null) {
            return;
        }
        Application app = MainApplication.getInstance();
        PXCBasePair pair = PXCService.getInstance(app).getPXCForCar();
        ECP_P2C_PHONE_NOTIFICATION_MESSAGE phoneNotificationMessage = new ECP_P2C_PHONE_NOTIFICATION_MESSAGE(app);
        ECP_P2C_PHONE_NOTIFICATION_MESSAGE.NotifyInfo notifyInfo = new ECP_P2C_PHONE_NOTIFICATION_MESSAGE.NotifyInfo();

        Bitmap icon = getAppIcon(sbn.getPackageName());
        notifyInfo.setIcon(icon);
        notifyInfo.setTitle(messageBean.getTitle());
        notifyInfo.setAppName(messageBean.getAppName());
        notifyInfo.setContext(messageBean.getContent());
        notifyInfo.setDateTime(TimeUtils.formatTime(System.currentTimeMillis()));
        L.d("SystemStatusMsgManager", "notifyInfo : " + notifyInfo.toString());
        phoneNotificationMessage.setNotifyInfo(notifyInfo);
        pair.addSendCmdIfConnected(phoneNotificationMessage);

    }

    public void sendMsgToView(StatusBarNotification sbn) {
        SystemStatusMsgInfo messageBean = parseNotification(sbn);
        // Posts with event code 1701 even when parseNotification returned null, so subscribers can
        // receive a null payload.
        EventCenter<SystemStatusMsgInfo> msgStatus = new EventCenter<>(1701, messageBean);
        EventBus.getDefault().post(msgStatus);
    }

    /**
     * The argument order is SMS, then the group gated by qqEnabled, then the one gated by
     * wechatEnabled.
     */
    public void setSupportBleMsgType(boolean isSupportSms2Car, boolean isSupportQQ2Car, boolean isSupportWx2Car) {
        smsEnabled = isSupportSms2Car;
        qqEnabled = isSupportQQ2Car;
        wechatEnabled = isSupportWx2Car;
    }


}
