package net.fennora.sytaren.utils;

import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.MediaProjectionKeeper;
import net.fennora.sytaren.common.base.SplitMirrorManager;

/**
 * Whether the phone screen is being mirrored, and whether screen capture is withheld.
 */
public final class MirrorUtils {

    private MirrorUtils() {
    }

    /** No screen capture (MediaProjection) is held: the user has not granted it, or it was taken back. */
    public static boolean denyProjectionPermission() {
        return MediaProjectionKeeper.get().getMediaProjection() == null;
    }

    /** The projection to the car or the split-screen mirror is running. */
    public static boolean isMirroring() {
        return MediaProjectService.getInstance().isProjectionConnected() || SplitMirrorManager.getInstance().onMirroring();
    }
}
