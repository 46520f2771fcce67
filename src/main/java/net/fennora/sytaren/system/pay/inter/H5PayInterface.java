package net.fennora.sytaren.system.pay.inter;

import android.webkit.WebView;

/**
 * The payment web page, as its JavaScript bridge (PhoneObject) sees it.
 */
public interface H5PayInterface {
    WebView getWeb();

    int getPageType();

    void popSelf();

    String tag();
}
