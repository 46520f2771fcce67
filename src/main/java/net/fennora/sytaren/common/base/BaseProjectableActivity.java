package net.fennora.sytaren.common.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An activity whose pages can be projected to the car. While the projection runs in the back,
 * actions that need the phone's own screen ask the user to use the phone instead.
 */
public abstract class BaseProjectableActivity extends BaseActivity {

    /** True while a page moves between the phone and the car; its views keep running meanwhile. */
    public static final AtomicBoolean sSwitchingView = new AtomicBoolean(false);

    /** True while the phone's screen is being sent to the car. */
    public static boolean isBackMirror() {
        return MediaProjectService.getInstance().isDataReceiving();
    }
}
