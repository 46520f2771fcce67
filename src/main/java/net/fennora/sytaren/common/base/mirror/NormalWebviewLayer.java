package net.fennora.sytaren.common.base.mirror;

import net.fennora.sytaren.system.layer.ConnectWebviewLayer;

/**
 * A web page layer: the page at the "url" argument, titled by "title" (ConnectWebviewLayer's page,
 * under its own name).
 */
public class NormalWebviewLayer extends ConnectWebviewLayer {

    @Override
    public String TAG() {
        return "NormalWebviewLayer";
    }
}
