/*
 * Hosts the personal payment web page in a WebView and exposes a PhoneObject to it under the
 * JavaScript name "phone". On view creation it turns off the WebView database and cache. It then
 * installs clients that cancel pages with certificate errors, route mailto, tel and a custom
 * scheme to native handling, and load other URLs in place. Login changes arrive through
 * PersonalInfoChangeManager and are forwarded to the page as callbacks. Back navigation is held
 * while a payment is recorded as finished unless the page asked to leave, and onDestroy interrupts
 * the charge flow and releases the bridge.
 */
package net.fennora.sytaren.system.pay.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.PersonalInfoChangeManager;
import net.fennora.sytaren.common.view.NormalWebviewFragment;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.pay.CustomChargeManger;
import net.fennora.sytaren.system.pay.PhoneObject;
import net.fennora.sytaren.system.pay.inter.H5PayInterface;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.BlueToothPhoneTools;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public class H5PersonalPayFragment extends NormalWebviewFragment implements PersonalInfoChangeManager.RefreshListener, H5PayInterface {
    /**
     * Argument key for the hardware id; it is read in onAttach and passed to PhoneObject.
     */
    public static final String KEY_HARDWARE_ID = "mUid";
    /**
     * Stays null when there are no arguments or they lack this key.
     */
    public String mUid;
    /**
     * Set by popSelf so that the back press it triggers is not held here.
     */
    public boolean popSelf = false;
    public PhoneObject phoneObject;

    @NonNull
    @Override
    public String getSelfTag() {
        return "H5PersonalPayFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mUid = bundle.getString(KEY_HARDWARE_ID);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is registered only when no token is stored, so a later login result can
        // reach the page.
        initListener();

        hideTitleText();

        //设置webView属性
        WebSettings settinges = mWebView.getSettings();

        //不开启数据库
        settinges.setDatabaseEnabled(false);
        settinges.setCacheMode(WebSettings.LOAD_NO_CACHE);//不缓存
        // PhoneObject's constructor reads the WebView through getWeb, so it is built here once the
        // view exists.
        phoneObject = new PhoneObject(this, mUid);
        // Page scripts call the bridge methods through the name phone.
        mWebView.addJavascriptInterface(phoneObject,"phone");
        setWebViewConfig();
    }

    private void initListener() {
        if (!PersonalInfoChangeManager.get().isRegistListener(this) && TextUtils.isEmpty(Accounts.getToken(getContext()))) {
            PersonalInfoChangeManager.get().addListener(this);
        }
    }

    public final void hideTitleText() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public WebView getWeb() {
        return mWebView;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setWebViewConfig() {

        //WebViewClient  可以通过HttpAuthhandler进行用户身份验证
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(@NonNull WebView view, @NonNull SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load instead of proceeding.
                handler.cancel();//证书错误时不加载
                L.d(getSelfTag(), "cancel:" + view.getOriginalUrl());
            }

            @SuppressLint("MissingPermission")
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull final WebView view, @NonNull final String url) {
                L.p(getSelfTag(), "shouldOverrideUrlLoading() url:" + url);
                // mailto
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        L.d(getSelfTag(), "no activity for url:" + url);
                    }
                    return true;
                }
                //tel
                if (url.startsWith("tel:")) {
                    // For example, "tel:123" gives "123".
                    String phoneNumber = url.substring("tel:".length());
                    PXCForCar pxcForCar = PXCService.getInstance(mActivity).getPXCForCar();
                    // When the car side supports Bluetooth calls and a phone client is connected,
                    // the number is sent as a call command, serving as both name and number.
                    // Otherwise a direct call starts only if CALL_PHONE is granted, and nothing
                    // happens without it.
                    if (pxcForCar.isSupportBTCall() && BlueToothPhoneTools.isClientConnected()) {
                        ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH cmd = new ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH(mActivity);
                        cmd.setName(phoneNumber);
                        cmd.setNumber(phoneNumber);
                        pxcForCar.addSendCmdIfConnected(cmd);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            mActivity.startActivity(intent);
                        }
                    }
                    return true;
                }
                //自定义scheme调用
                if (url.startsWith("edriveneutral:")) {
                    //统计事件注入
                    if (url.contains("addWebStatisticsInfo")) {
                        //tag=items&action=watch_hospital&hospital_type=interior
                        String subUrl = url.substring((url.indexOf("?") + 1), url.length());
                        // For the sample above, the text after "?" is split on "&" and then "=",
                        // and each pair is shown as a toast, such as "tag=items"; a part without
                        // "=" shows an empty value.
                        String[] args = subUrl.split("&");
                        for (String string : args) {
                            String[] params = string.split("=");
                            CToast.show(params[0] + "=" + (params.length > 1 ? params[1] : ""));
                        }
                        return true;
                    } else if (url.contains("wlanHelp")) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("AUTO_CLICK", true);
                        // The wlanHelp link is consumed without loading anything.
                        return true;
                    }
                }

                // Any other URL is loaded in this same WebView, including custom-scheme URLs not
                // matched above.
                view.loadUrl(url);
                return true;
            }

        });

//      WebChromeClient 主要辅助WebView处理JavaScript的对话框、网站图标、网站标 题等
        mWebView.setWebChromeClient(new WebChromeClient() {
            //获取网页标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page title is applied only while the title view is visible, and hideTitleText
                // hides it at view creation.
                if (!TextUtils.isEmpty(title) && titleView.getVisibility() == View.VISIBLE) {
                    titleView.setTitleText(title);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Yields false when popSelf was called or the bridge reports a finished payment, and
        // defers to the base class only otherwise.
        return !popSelf && (phoneObject == null || !phoneObject.isPayFinish()) && super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //中断 connectPro
        CustomChargeManger.getInstance().getConnectPro().onInterruptPro();
        if(phoneObject != null){
            // Releases any getData call still waiting on a pay result.
            phoneObject.onDestroy();
        }
        // Removes the listener that initListener may have added.
        if (PersonalInfoChangeManager.get().isRegistListener(this)) {
            PersonalInfoChangeManager.get().removeListener(this);
        }
    }

    @NonNull
    @Override
    public String tag() {
        return getSelfTag();
    }

    @Override
    public void popSelf() {
        // Set before posting the back press so that onBackPressed sees it.
        popSelf = true;
        if (mActivity instanceof BaseActivity) {
            mActivity.runOnUiThread(() -> mActivity.onBackPressed());
        }
    }

    @Override
    public boolean onRefresh(int cmd) {
        // Acts only when the stored WhichFragmentFrom value names this fragment. Command 11 sends
        // '1' to the page and returns true, command 15 sends '0' and returns false, and any other
        // command returns false.
        if (cmd == 11 && SpUtil.getString(MainApplication.getInstance(), "WhichFragmentFrom", "").equalsIgnoreCase(getSelfTag())) {
            if (mActivity != null) {
                mActivity.runOnUiThread(()->{
                    mWebView.loadUrl("javascript:phoneGetDataAsyncCallback('1')");
                });
            }
            return true;
        } else if (cmd == 15 && SpUtil.getString(MainApplication.getInstance(), "WhichFragmentFrom", "").equalsIgnoreCase(getSelfTag())) {
            if (mActivity != null) {
                mActivity.runOnUiThread(()->{
                    mWebView.loadUrl("javascript:phoneGetDataAsyncCallback('0')");
                });
            }
        }
        return false;
    }

    @Override
    public int getPageType() {
        // PhoneObject passes this value to the experience dialog as its type.
        return 1;
    }
}
