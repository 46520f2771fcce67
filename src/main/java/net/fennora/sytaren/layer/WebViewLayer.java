package net.fennora.sytaren.layer;

import net.fennora.sytaren.system.layer.ConnectWebviewLayer;

/**
 * The car's browse-card page: the web page at the "url" argument (ConnectWebviewLayer's page,
 * under its own name).
 */
public class WebViewLayer extends ConnectWebviewLayer {

    @Override
    public String TAG() {
        return "WebViewLayer";
    }
}
