package net.fennora.sytaren;

import net.fennora.sytaren.ecsdk.SDKDispatcher;

/**
 * The SDK's start as the screens ask about it.
 */
public class PreInit {

    /** The SDK key's stored config was loaded and is still valid (SDKDispatcher). */
    public static boolean isSdkInitSuccess() {
        return SDKDispatcher.getDispatcher().isKeyValid();
    }
}
