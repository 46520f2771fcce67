/*
 * Opens a shopping app, or a web page as a fallback, from any Context. checkPackage tests through
 * PackageManager whether a package is installed. openApp picks a deep link or a web URL, starts it
 * as a new task, and retries with a web URL if the first start throws.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.MToast;

public class OpenTaobaoTmallApp {

    /**
     * 通过包名判断应用是否已安装。
     *
     * @param myContext 上下文对象
     * @param pkgName   包名。
     * @return 是否已安装
     */
    public static boolean checkPackage(@NonNull final Context myContext, final String pkgName) {
        // A null or empty name gives false, and so does any exception from the lookup, such as a
        // package that is not found.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        ApplicationInfo info;
        try {
            info = myContext.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            info = null;
        }
        return info != null;
    }

    /**
     * 调用别的应用
     * @param context
     * @param isOpenTaobao true 打开淘宝，否则打开天猫
     * @param tokenValue
     */
    public static void openApp(@NonNull Context context, boolean isOpenTaobao, String tokenValue) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url;
        // Uses the app's own scheme when BaseActivity.checkPackage reports it installed, and the
        // plain http page otherwise.
        if (isOpenTaobao) {
            //淘宝
            String url = BaseActivity.checkPackage(context, "com.taobao.taobao") ? "taobao://store.example/"
                    : "http://store.example/";
            content_url = Uri.parse(url);
        } else {
            //天猫
            if (!checkPackage(context, "com.tmall.wireless")) {
                String url = "https://store.example";
                content_url = Uri.parse(url);
            } else {
                // tokenValue is inserted unchanged as the item id inside the JSON-like query.
                String url = "tmall://tmallclient/?{\"action\":\"item:id=" + tokenValue + "\"}";
                content_url = Uri.parse(url);
            }
        }
        // NEW_TASK is required because the start below uses the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(content_url);
        try {
            context.getApplicationContext().startActivity(intent);
            if (context instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) context;
                // When a BaseActivity is showing its cover, a toast asks the user to operate on
                // the phone and the screen is lit.
                if (baseActivity.getCoverRoot() != null && baseActivity.getCoverRoot().isShowing()) {
                    MToast.show(net.fennora.sytaren.common.R.string.please_operation_phone);
                    ((BaseActivity) context).lightScreenAndDarkLater();
                }
            }
        } catch (Throwable e) {
            L.e("OpenTaobaoTmallApp", e);
            // 打开失败时改用网页打开
            String url = "https://store.example";
            content_url = Uri.parse(url);
            Intent innerIntent = new Intent();
            innerIntent.setAction("android.intent.action.VIEW");
            innerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            innerIntent.setData(content_url);
            try {
                // If the web fallback also fails, the error is only logged.
                context.getApplicationContext().startActivity(innerIntent);
            } catch (Throwable t) {
                L.e("OpenTaobaoTmallApp", t);
            }
        }
    }

}
