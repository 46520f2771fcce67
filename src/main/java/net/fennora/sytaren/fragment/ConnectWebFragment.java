package net.fennora.sytaren.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.CommonTitleView;
import net.fennora.sytaren.common.view.NormalWebView;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.utils.ConnectJavascriptInterface;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;

public class ConnectWebFragment extends BaseFragment implements CommonTitleView.OnTiltleClick2Listener {
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_BACK_CLICK_NEED_CLOSE = "key_back_click_need_close";
    public static final String KEY_IS_CHANGE_TITLE = "isChangeTitle";
    protected NormalWebView mWebView;
    protected CommonTitleView titleView;
    protected String mTitle;
    protected String defaultUrl;
    public boolean isPageActive = false;

    public final void setupTitleView(@NonNull View rootView, String title) {
        titleView = rootView.findViewById(R.id_2.normal_tv_title);
        titleView.setLineVisibility(View.INVISIBLE);
        mWebView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Config.isMotoOrEasyRide()) {
                    titleView.onThemeChanged(ThemeManager.get().getPhoneTheme());
                } else {
                    titleView.onThemeChanged(ThemeManager.get().forceGetDarkTheme());
                }
            }
        }, 100);
        if (!TextUtils.isEmpty(mTitle)) {
            titleView.setTitleText(title);
        }
        titleView.setOnTitleClickListener(this);
    }

    @Override
    public @NonNull
    String getSelfTag() {
        return "NormalWebviewFragment";
    }

    public final NormalWebView.OnWebViewActionListener webViewActionListener = new NormalWebView.OnWebViewActionListener() {

        @Override
        public void refreshViewOnBadNetWork() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(NormalWebView mWebView, String url) {
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    L.d(getSelfTag(), "no activity for url:" + url);
                }
                return true;
            } else if (url.startsWith("tel:")) {
                String number = url.substring(4);
                PXCForCar pxcForCar = PXCService.getInstance(mActivity).getPXCForCar();
                if (pxcForCar.isSupportBTCall() && BluetoothUtil.isBlueToothHeadsetConnected()) {
                    ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH p2c = new ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH(mActivity);
                    p2c.setName(number);
                    p2c.setNumber(number);
                    pxcForCar.addSendCmdIfConnected(p2c);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) ==
                            PermissionChecker.PERMISSION_GRANTED) {
                        mActivity.startActivity(intent);
                    }
                }
                return true;
            } else if (url.startsWith("edriveneutral:")) {
                if (url.contains("addWebStatisticsInfo")) {
                    String result = url.substring(url.indexOf("?") + 1, url.length());
                    String[] results = result.split("&");
                    for (String r : results) {
                        String[] kv = r.split("=");
                        CToast.show(kv[0]+"="+(kv.length > 1 ? kv[1] : ""));
                    }
                    return true;
                } else if (url.contains("wlanHelp")) {
                    Bundle b = new Bundle();
                    b.putBoolean("AUTO_CLICK", true);
                    return true;
                }
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                mWebView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(String title, String url) {
            L.d(getSelfTag(),"onPageFinished()  " + url + "   title = " + title);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                boolean show = !url.equalsIgnoreCase(defaultUrl);
                titleView.showClose(show);
            }
        }

        @Override
        public void onReceiveTitle(String mWebviewTitle){
            L.d(getSelfTag(),"onReceiveTitle()    title = " + mWebviewTitle);
            if(!TextUtils.isEmpty(mWebviewTitle) && titleView.getVisibility()==View.VISIBLE) {
                titleView.setTitleText(mWebviewTitle);
            }
        }
    };


    @Override
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isPageActive = true;
        View root = inflater.inflate(R.layout.layout_webview_normal, container, false);
        View rootContainer = root.findViewById(R.id_2.ll_webview_bg);
        rootContainer.setBackgroundColor(ThemeManager.get().getPhoneTheme().color(R.color.C_Main_BG));
        mWebView = root.findViewById(R.id_2.normal_web_view);
        mWebView.setOnWebViewActionListener(webViewActionListener);
        //开启网页调试
        WebView.setWebContentsDebuggingEnabled(
                (inflater.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        Bundle b = getArguments();
        if (b != null) {
            mTitle = b.getString(KEY_TITLE);
            setupTitleView(root, mTitle);
            defaultUrl = b.getString(KEY_URL);
            L.d(getSelfTag(),"defaultUrl:" + defaultUrl);
            mWebView.addJavascriptInterface(new ConnectJavascriptInterface(getContext()),
                    "AndroidInterface");
            if (!TextUtils.isEmpty(defaultUrl)) {
                mWebView.loadUrl(defaultUrl);
            }
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        titleView.onThemeChanged(theme);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPageActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(getTag(), "onResume : ");
        if (!isPageActive) {
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    L.d(getTag(), "mWebView : 刷新");
                    mWebView.reload();
                }
            }, 1000);
        }
    }

    @Override
    public void onClickTitleBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onClickTitleCancel() {

    }

    @Override
    public void onClickTitleDone(boolean isSharecard) {

    }

    @Override
    public void onClickClose() {
        ComponentActivity activity = getActivity();
        boolean isActivity = activity != null && activity.getClass().getName().contains("MainActivity");
        if(isActivity) {
            activity.onBackPressed();
        }else {
            ActivityBridge.getImpl().popTopFragment();
        }
    }
}
