/*
 * A full-page cover that shows the web page named by the "url" bundle entry under a dark-themed
 * title bar with back and close buttons. initView finds the web view, installs the clients, loads
 * the page and remembers it as defaultUrl, then wires the title bar. The page clients keep the
 * title text in step with the page and show the close button only once the web view has moved away
 * from defaultUrl. Back, from either the hardware key or the title button, first walks the web
 * history and then pops this cover off the activity's cover root.
 */
package net.fennora.sytaren.system.pay.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.BaseCoverLayout;
import net.fennora.sytaren.common.view.CoverStateView;
import net.fennora.sytaren.common.view.NormalWebView;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.L;

public class H5PersonalNormalWebCover extends CoverStateView {
    protected NormalWebView mWebView;
    public TextView tvTittle;
    public ImageView ivClose, ivBack;
    /**
     * Latest page title; seeded from the bundle's "title" and overwritten by every title the page
     * reports.
     */
    public String mTitle;
    /**
     * The first URL loaded; the close button stays hidden while the web view is on it.
     */
    public String defaultUrl;
    public ViewGroup titleView;


    public H5PersonalNormalWebCover(@NonNull Context context) {
        this(context, null, 0);
    }

    public H5PersonalNormalWebCover(@NonNull Context context, Bundle bundle) {
        super(context, bundle);
    }

    public H5PersonalNormalWebCover(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public H5PersonalNormalWebCover(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        initView();
        setmWebViewConfig();
        initUrl();
    }

    private void initUrl() {
        String url = getBundle().getString("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        L.d(tag(), "url:" + url);
    }

    public final void setmWebViewConfig() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only http and https pages refresh the title bar and close button here.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    showTittle(url);
                }
            }

            @Override
            public void onReceivedSslError(@NonNull WebView view, @NonNull SslErrorHandler handler, SslError error) {
                // Pages with invalid certificates are not loaded
                handler.cancel();
                L.d(tag(), "cancel:" + view.getOriginalUrl());
            }

            // Every intercepted URL returns true, so the web view never follows a link by itself:
            // mail and phone links leave the page, some custom-scheme links are handled here, and
            // everything else is loaded again through loadUrl.
            @SuppressLint("MissingPermission")
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
                L.p("NormalWebviewFragment", "url:" + url);

                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // A device without a mail app only logs the failure instead of crashing on the
                    // click.
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        L.d(tag(), "no activity for url:" + url);
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    // Strips the four-character "tel:" prefix, so "tel:123" dials "123".
                    String number = url.substring(4);
                    PXCForCar forCar = PXCService.getInstance(mActivity).getPXCForCar();
                    // With car Bluetooth calling supported and a headset connected, the number is
                    // sent as both name and number in a callout command to the car; otherwise the
                    // phone dials directly.
                    if (forCar.isSupportBTCall() && BluetoothUtil.isBlueToothHeadsetConnected()) {
                        ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH btCall = new ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH(mActivity);
                        btCall.setName(number);
                        btCall.setNumber(number);
                        forCar.addSendCmdIfConnected(btCall);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Without the CALL_PHONE permission the link is consumed and nothing is
                        // dialled.
                        if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            mActivity.startActivity(intent);
                        }
                    }
                    return true;
                } else if (url.startsWith("edriveneutral:")) {
                    // 增加埋点解析
                    if (url.contains("addWebStatisticsInfo")) {
                        // Everything after the first "?" is split into pairs on "&" and "="; for
                        // "...?a=1&b=2" two toasts show "a=1" and "b=2", while a pair without a
                        // value such as "c" is skipped. Without a "?" the whole URL is parsed.
                        int paramStartPosition = url.indexOf("?");
                        String paramStr = url.substring(paramStartPosition + 1);
                        String[] params = paramStr.split("&");
                        for (String param : params) {
                            String[] keyValue = param.split("=");
                            if (keyValue.length > 1) {
                                CToast.show(keyValue[0] + "=" + keyValue[1]);
                            }
                        }
                        return true;
                    } else if (url.contains("wlanHelp")) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("AUTO_CLICK", true);
                        return true;
                    }
                }
                // Custom-scheme links matching neither keyword also reach this line.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                String url = view.getUrl();
                L.d(tag(), "title:" + title + ", url = " + url);
                mTitle = title;
                showTittle(url);
            }
        });
    }

    public final void showTittle(String url) {
        tvTittle.setText(mTitle);
        showClose(url != null && !url.equalsIgnoreCase(defaultUrl));
    }

    private void showClose(boolean isShow) {
        // Visibility is changed through post, so it runs on this view's message queue after the
        // current callback returns.
        post(() -> ivClose.setVisibility(isShow ? VISIBLE : GONE));
    }

    public final void initPageTitle(@NonNull View root) {
        titleView = root.findViewById(R.id.normal_tv_title);
        tvTittle = root.findViewById(R.id.tv_title);
        ivBack = root.findViewById(R.id.iv_back);
        ivClose = root.findViewById(R.id.iv_close);
        // The title bar always uses the dark theme, whatever theme is current.
        Theme theme = ThemeManager.get().forceGetDarkTheme();
        tvTittle.setTextColor(theme.color(R.color.c_t12));
        ivBack.setImageDrawable(theme.drawable(root.getContext(), R.drawable.theme_ivi_common_title_ic_back));
        ivClose.setImageDrawable(theme.drawable(root.getContext(), R.drawable.theme_ivi_common_title_ic_close));
        // With the starting URL, close starts hidden.
        showTittle(defaultUrl);
        OnSingleClickListener mOnClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                int id = v.getId();
                // Close pops the whole cover at once; back only does so once the web history is
                // empty.
                if (id == R.id.iv_close) {
                    BaseCoverLayout coverRoot = mActivity.getCoverRoot();
                    if (coverRoot != null) {
                        coverRoot.popTop();
                    }
                } else if (id == R.id.iv_back) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        BaseCoverLayout coverRoot = mActivity.getCoverRoot();
                        if (coverRoot != null) {
                            coverRoot.popTop();
                        }
                    }
                }
            }
        };
        ivClose.setOnClickListener(mOnClickListener);
        ivBack.setOnClickListener(mOnClickListener);
    }


    private void initView() {
        // The title bar views are later looked up inside this background view, so the layout must
        // nest them there.
        View viewBg = findViewById(net.fennora.sytaren.common.R.id.ll_webview_bg);
        Theme theme = ThemeManager.get().forceGetDarkTheme();
        viewBg.setBackgroundColor(theme.color(R.color.c_bg));
        mWebView = findViewById(net.fennora.sytaren.common.R.id.normal_web_view);
        setmWebViewConfig();
        BaseBundle bundle = getBundle();
        // Without a bundle nothing is loaded and the title bar is never wired, leaving its fields
        // null.
        if (bundle != null) {
            mTitle = bundle.getString("title");
            String url = bundle.getString("url");
            if (!TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);
                defaultUrl = url;
            }
            initPageTitle(viewBg);
        }
    }

    @NonNull
    @Override
    public String tag() {
        return "H5PersonalNormalWebCover";
    }

    @Override
    public int getLayoutId() {
        return R.layout.cover_webview_normal;
    }

    @Override
    public void onHide() {
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    @Override
    public void onShow() {
        invalidate();
    }

    public void show() {
        // Adding is posted so it waits for this view's message queue; if the activity has no cover
        // root the page is never shown.
        post(() -> {
            BaseCoverLayout coverRoot = mActivity.getCoverRoot();
            if (coverRoot != null) {
                coverRoot.addCoverView(H5PersonalNormalWebCover.this);
            }
        });
    }

    @NonNull
    @Override
    public BaseCoverLayout.CoverPageType getPage() {
        return BaseCoverLayout.CoverPageType.PAGE_NORMAL_LAYOUT;
    }

    @Override
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            BaseCoverLayout coverRoot = mActivity.getCoverRoot();
            if (coverRoot != null) {
                coverRoot.popTop();
            }
        }
        return true;
    }
}
