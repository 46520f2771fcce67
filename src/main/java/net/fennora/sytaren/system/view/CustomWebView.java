package net.fennora.sytaren.system.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page that tells its owner when the main page fails to load.
 */
public class CustomWebView extends WebView {

    public interface LoadErroListener {
        void refreshViewOnBadNetWork();
    }

    private LoadErroListener mErroListener;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && mErroListener != null) {
                    mErroListener.refreshViewOnBadNetWork();
                }
            }
        });
    }

    public void setErroListener(LoadErroListener listener) {
        mErroListener = listener;
    }
}
