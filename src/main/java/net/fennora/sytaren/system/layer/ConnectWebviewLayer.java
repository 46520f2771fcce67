/*
 * Shows a web page in a full-screen mirror layer under a title bar, and decides where each link
 * the page opens should go. toConnectWebFragment picks the anti-disconnect URL and adds the layer
 * with it in a bundle. onCreate reads that bundle, attaches a JavaScript bridge named
 * AndroidInterface and loads the page. The web view listener routes each URL by its scheme, keeps
 * same-origin pages in place and hands everything else to other apps. Hardware back and the title
 * bar's back button both walk the web view's history before closing the layer.
 */
package net.fennora.sytaren.system.layer;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerWebViewTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.OnTitleActionClickListener;
import net.fennora.sytaren.common.base.mirror.OnTitleBackClickListener;
import net.fennora.sytaren.common.httpapi.HttpConstants;
import net.fennora.sytaren.common.view.NormalWebView;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.utils.ConnectJavascriptInterface;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.TranslucentStatusUtil;

public class ConnectWebviewLayer extends BaseLayer {
    public LayerWebViewTitleView vTitleView;
    public NormalWebView mWebView;
    public String defaultUrl;
    public View vRoot;


    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String TAG = "ConnectWebviewLayer";
    public String mTitle;


    /**
     * True from onCreate until the next onActivityPause, so only a resume that follows a pause
     * triggers the delayed reload in onActivityResume.
     */
    public boolean isCreate = false;

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_normal_webview;
    }

    @Override
    public int containerId() {
        return R.id.mirror_full_container;
    }

    /**
     * The SDK URL is used only when Config.isSdk() holds and that URL is non-empty; otherwise the
     * plain anti-disconnect URL is used. The literal key "url" matches KEY_URL, which onCreate
     * reads back.
     */
    public static void toConnectWebFragment() {

        Bundle bundle = new Bundle();
        String url = HttpConstants.getAntiDisconnectUrlSDK(MainApplication.getInstance());
        if (!Config.isSdk() || TextUtils.isEmpty(url)) {
            url = HttpConstants.getAntiDisconnectUrl();
        }
        L.d(TAG, "防断连设置url:" + url);
        bundle.putString("url", url);
        LayerManager.get().getPhoneImpl().add(new ConnectWebviewLayer(), bundle);

    }

    @Override
    public void onCreate(@NonNull View container) {
        super.onCreate(container);
        TranslucentStatusUtil.setTextDark(getContext(), Config.get().isStatusColorDark());
        isCreate = true;
        vRoot = container.findViewById(R.id.ll_root);
        vTitleView = container.findViewById(R.id.title_view);
        vTitleView.setOnTitleBackClickListener(mTitleBackClickListener);
        vTitleView.setOnTitleCloseClickListener(mTitleCloseClickListener);
        mWebView = container.findViewById(R.id.normal_web_view);
        mWebView.setOnWebViewActionListener(mWebViewActionListener);

        // Without arguments no title, bridge or page is set and the view stays blank. The title
        // defaults to empty, which lets onReceiveTitle later show the page's own title.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(KEY_TITLE, "");
            vTitleView.setTitle(mTitle);
            defaultUrl = bundle.getString(KEY_URL);
            L.d(TAG(), "defaultUrl:" + defaultUrl);
            // The bridge is added before loadUrl so that the first page load already exposes
            // AndroidInterface to its scripts.
            mWebView.addJavascriptInterface(new ConnectJavascriptInterface(getContext()),
                    "AndroidInterface");
            if (!TextUtils.isEmpty(defaultUrl)) {
                mWebView.loadUrl(defaultUrl);
            }
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        L.d(TAG, "onResume : ");
        // The first resume after onCreate is skipped. A later resume, such as returning from an
        // app a link opened, reloads the page one second later.
        if (!isCreate) {
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    L.d(TAG, "mWebView : 刷新");
                    mWebView.reload();
                }
            }, 1000);
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        L.d(TAG, "onPause : ");
        isCreate = false;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // An Activity context gets the default layer background; any other context gets the _phone
        // variant.
        if (getContext() instanceof Activity) {
            vRoot.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_layer_default));
        } else {
            vRoot.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_layer_default_phone));
        }
    }

    /**
     * Picks which layer manager closes this layer. A null context counts as not on phone.
     */
    private boolean isOnPhone() {
        if (getContext() != null) {
            return getContext() instanceof Activity;
        }
        return false;
    }

    private boolean isSameOriginAsDefault(String url) {
        if (TextUtils.isEmpty(defaultUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(defaultUrl);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    public final NormalWebView.OnWebViewActionListener mWebViewActionListener = new NormalWebView.OnWebViewActionListener() {
        @Override
        public void refreshViewOnBadNetWork() {

        }


        @Override
        public void onReceiveTitle(String title) {
            // The page title is shown only while the title bar is visible and no title came from
            // the bundle.
            if (!TextUtils.isEmpty(title))
                if (vTitleView.getVisibility() == View.VISIBLE
                        && TextUtils.isEmpty(mTitle)) {
                    vTitleView.setTitle(title);
                }
        }

        @Override
        public boolean shouldOverrideUrlLoading(NormalWebView v, String url) {
            // Returns right away even when no app can take the mailto link; that failure is only
            // logged.
            if (url.startsWith("mailto:")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    L.d(TAG, "no activity for url:" + url);
                }
                return true;
            }
            if (url.startsWith("tel:")) {
                // Everything after "tel:" is used as both the call's name and its number.
                String number = url.substring("tel:".length());
                PXCForCar pxcForCar = PXCService.getInstance(getContext()).getPXCForCar();
                // The call goes to the car over Bluetooth only when the car supports Bluetooth
                // calls and a headset is connected. Otherwise the phone dials directly.
                if (pxcForCar.isSupportBTCall() && BluetoothUtil.isBlueToothHeadsetConnected()) {
                    ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH callByBluetooth = new ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH(getContext());
                    callByBluetooth.setName(number);
                    callByBluetooth.setNumber(number);
                    pxcForCar.addSendCmdIfConnected(callByBluetooth);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Without the CALL_PHONE permission nothing happens and nothing is logged.
                    if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                        getContext().startActivity(intent);
                }
            } else if (url.startsWith("edriveneutral:") && url.contains("addWebStatisticsInfo")) {
                // Each query pair is toasted. For example,
                // "edriveneutral:addWebStatisticsInfo?a=1&b" toasts "a=1" and then "b=". With no
                // "?", indexOf gives -1 and the whole URL is split. For a pair such as "k=v=w",
                // only "v" is shown.
                String _temp = url.substring(url.indexOf("?") + 1);
                String[] temp = _temp.split("&");

                for (String _s : temp) {
                    String[] entry = _s.split("=");
                    MToast.show(getContext(), entry[0] + "=" + (entry.length > 1 ? entry[1] : ""));
                }

            } else if (isSameOriginAsDefault(url)) {
                v.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    L.d(TAG, "no activity for url:" + url);
                }
            }
            // Every URL is claimed, so the WebView never navigates by itself. Only the branches
            // above decide what happens.
            return true;
        }

        @Override
        public void onPageFinished(String view, String url) {
            // Non-http(s) URLs leave the title bar unchanged. Back on the starting page, the
            // bundle title returns and the close button hides.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.equalsIgnoreCase(defaultUrl)) {
                    vTitleView.setTitle(mTitle);
                    vTitleView.setCloseVisibility(false);
                } else {
                    vTitleView.setCloseVisibility(true);
                }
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

    public final OnTitleBackClickListener mTitleBackClickListener = new OnTitleBackClickListener() {
        @Override
        public void onBackClick() {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // With no history left, the layer is closed through the phone manager or this
                // layer's own manager, depending on the context.
                if (isOnPhone()) {
                    LayerManager.get().getPhoneImpl().pressMirrorBack();
                } else {
                    getLayerManager().pressMirrorBack();
                }
            }
        }
    };

    public final OnTitleActionClickListener mTitleCloseClickListener = new OnTitleActionClickListener() {
        @Override
        public void onActionClick(@NonNull View v) {
            if (isOnPhone()) {
                LayerManager.get().getPhoneImpl().pressMirrorBack();
            } else {
                getLayerManager().pressMirrorBack();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view exists only once onCreate has run.
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }
}
