/*
 * Exposes methods to JavaScript running in a WebView page. It shows toasts, closes the top page,
 * and answers key lookups from account data, channel and header helpers or stored preferences. It
 * also writes key-value pairs to preferences and forwards user info to ImDispatcher together with
 * the current room id. WebView calls these methods on its own bridge thread rather than the UI
 * thread, which is why close posts its work to the UI thread.
 */
package net.fennora.sytaren.im.h5;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.CallSuper;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.HttpApiUtil;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.im.bean.IRoom;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public class PhoneObject {

    /**
     * 提示语
     *
     * @param msg 提示语
     */
    @JavascriptInterface
    public void toast(String msg) {
        CToast.show(msg);
    }

    /**
     * 关闭H5
     */
    @JavascriptInterface
    public void close() {
        // Only a BaseActivity at the top of the stack is closed; any other top activity, or none,
        // is left untouched.
        final Activity act = ActivityStackManager.getInstance().getTopActivity();
        if (act instanceof BaseActivity) {
            act.runOnUiThread(act::onBackPressed);
        }
    }

    /**
     * 根据key获取对应的Data数据pre
     */
    @JavascriptInterface
    @CallSuper
    public String getData(String key, String defaultValue) {
        // Only "userId" and "token" match case-insensitively and fall back to defaultValue when
        // empty. The named branches for device, biz, project and client ignore defaultValue. Any
        // unmatched key is read from preferences with defaultValue and returned without logging.
        // For example, "TOKEN" hits the token branch, while "Device" matches no branch and is read
        // from preferences because that comparison is case-sensitive.
        String value = "";
        if ("userId".equalsIgnoreCase(key)) {
            value = Accounts.getUserId(MainApplication.getInstance());
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } else if ("token".equalsIgnoreCase(key)) {
            value = Accounts.getToken(MainApplication.getInstance());
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } else if ("device".equals(key)) {
            value = HttpApiUtil.getEncodeXDeviceStr();
        } else if ("biz".equals(key)) {
            L.d("PhoneObject", "====getData=== key = " + key + " === value=android");
            return "android";
        } else if ("project".equals(key)) {
            // Joins the package name and the link channel with a hyphen.
            value = MainApplication.getInstance().getPackageName() + "-" + ChannelUtil.getLinkChannel(MainApplication.getInstance());
        } else if ("client".equals(key)) {
            value = HttpApiUtil.getEncodeXClientStr();
        } else if ("channel".equalsIgnoreCase(key)) {
            value = ChannelUtil.getLinkChannel(MainApplication.getInstance());
        } else {
            value = SpUtil.getString(MainApplication.getInstance(), key, defaultValue);
            return value;
        }
        // 不在日志中输出token
        L.d("PhoneObject", "====getData=== key = " + key + " === value="
                + ("token".equalsIgnoreCase(key) ? "***" : value));
        return value;
    }

    /**
     * 存储key他对应的数据进入pre中
     */
    @JavascriptInterface
    public void setData(String key, String value) {
        // Stored values are returned by getData only for keys that match none of its named
        // branches. After setData("a", "b"), getData("a", "x") returns "b".
        SpUtil.put(MainApplication.getInstance(), key, value);
    }

    /**
     * 获取用户的定位信息
     */
    @JavascriptInterface
    public String getLocation() {
        L.d("PhoneObject", "getLocation");
        // The fixed default is returned until a "cityName" value has been stored.
        return SpUtil.getString(MainApplication.getInstance(), "cityName", "北京市");
    }

    @JavascriptInterface
    public void gotoPage(String url) {
    }

    /**
     * 上传用户的信息
     *
     * @param data 用户信息
     */
    @JavascriptInterface
    public void userInfo(String data) {
        L.d("PhoneObject", "======userInfo=======" + data);

        final ImDispatcher dispatcher = ImDispatcher.get();
        final IRoom currentRoom = dispatcher.getCurrentRoom();
        // Falls back to an empty room id when there is no current room or its id is null, so the
        // dispatcher always receives a non-null id.
        final String roomID = currentRoom == null || currentRoom.getId() == null ? "" : currentRoom.getId();
        dispatcher.userInfo(data, roomID);
    }
}
