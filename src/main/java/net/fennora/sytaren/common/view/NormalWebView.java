package net.fennora.sytaren.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view for H5 pages: JavaScript and DOM storage on, and page events (title,
 * finished, link clicks, network errors) handed to an OnWebViewActionListener. A client set by
 * the caller replaces the built-in one.
 */
public class NormalWebView extends WebView {

    public static abstract class OnWebViewActionListener {
        /** The page failed to load for want of network. */
        public abstract void refreshViewOnBadNetWork();

        /** True when the listener handled the link itself. */
        public boolean shouldOverrideUrlLoading(NormalWebView webView, String url) {
            return false;
        }

        public void onPageFinished(String title, String url) {
        }

        public void onReceiveTitle(String title) {
        }
    }

    private OnWebViewActionListener actionListener;

    public NormalWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public NormalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return actionListener != null
                        && actionListener.shouldOverrideUrlLoading(NormalWebView.this, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (actionListener != null) {
                    actionListener.onPageFinished(view.getTitle(), url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && actionListener != null) {
                    actionListener.refreshViewOnBadNetWork();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (actionListener != null) {
                    actionListener.onReceiveTitle(title);
                }
            }
        });
    }

    public void setOnWebViewActionListener(OnWebViewActionListener listener) {
        this.actionListener = listener;
    }

    /** Stops the page and frees the view; it is not used again. */
    public void onDestroy() {
        stopLoading();
        setWebChromeClient(null);
        removeAllViews();
        destroy();
    }
}
