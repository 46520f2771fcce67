package net.fennora.sytaren.common.base;

import android.hardware.display.VirtualDisplayConfig;

public final class MediaProjectionKeeper$$ExternalSyntheticApiModelOutline3 {
    /**
     * Only wraps the VirtualDisplayConfig.Builder constructor, with the same four arguments.
     */
    public static VirtualDisplayConfig.Builder m(String name, int width, int height, int densityDpi) {
        return new VirtualDisplayConfig.Builder(name, width, height, densityDpi);
    }
}
