package net.fennora.sytaren.config;

import androidx.annotation.NonNull;

/**
 * The build's switches (get()) and the SDK configuration with its remote dispatcher (sdkConfig()).
 */
public class KeyConfig {
    private static volatile KeyParams sParams;
    private static volatile EcSdkConfig sSdkConfig;

    @NonNull
    public static KeyParams get() {
        if (sParams == null) {
            synchronized (KeyConfig.class) {
                if (sParams == null) {
                    sParams = new StandardParams();
                }
            }
        }
        return sParams;
    }

    @NonNull
    public static EcSdkConfig sdkConfig() {
        if (sSdkConfig == null) {
            synchronized (KeyConfig.class) {
                if (sSdkConfig == null) {
                    sSdkConfig = new EcSdkConfig();
                }
            }
        }
        return sSdkConfig;
    }
}
