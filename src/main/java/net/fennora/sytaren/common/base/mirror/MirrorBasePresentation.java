package net.fennora.sytaren.common.base.mirror;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

import net.fennora.sytaren.utils.L;

/**
 * The window on a car display (one per display id) that holds that screen's root view. The page
 * to open when the next one starts (a layer page, a dialog page such as the Bluetooth pairing
 * dialog, 1) is kept here until a presentation takes it.
 */
public abstract class MirrorBasePresentation extends Presentation {

    public static final int LAUNCH_NONE = 0;
    public static final int LAUNCH_DIALOG_BLUETOOTH = 1;

    private static volatile int sLaunchLayerPage = LAUNCH_NONE;
    private static volatile int sLaunchDialogPage = LAUNCH_NONE;

    protected final int displayId;

    public MirrorBasePresentation(Context outerContext, Display display, int theme, int displayId) {
        super(outerContext, display, theme);
        this.displayId = displayId;
    }

    public int getDisplayId() {
        return displayId;
    }

    /** Shows the window; a display that went away throws WindowManager.InvalidDisplayException. */
    public void _show() {
        L.d("MirrorBasePresentation", "show on display " + displayId);
        show();
    }

    /** Opens a page of the car screen at once (-1 closes the page opened this way). */
    public abstract void shortCutStartSpecialFragment(int page);

    public static void setLaunchLayerPage(int page) {
        sLaunchLayerPage = page;
    }

    public static int getLaunchLayerPage() {
        return sLaunchLayerPage;
    }

    public static void resetLaunchLayerPage() {
        sLaunchLayerPage = LAUNCH_NONE;
    }

    public static void setLaunchDialogPage(int page) {
        sLaunchDialogPage = page;
    }

    public static int getLaunchDialogPage() {
        return sLaunchDialogPage;
    }

    /** Forgets a pending Bluetooth pairing dialog page. */
    public static void resetLaunchBluetoothDialogPage() {
        if (sLaunchDialogPage == LAUNCH_DIALOG_BLUETOOTH) {
            sLaunchDialogPage = LAUNCH_NONE;
        }
    }

    /** The voice multi-select page is the layer page opened when the car screen next starts. */
    public static void setVoiceSelectPage(int page) {
        sLaunchLayerPage = page;
    }

    /** The wheel key the car root acts on when it next shows ("WRC_LEFT_UP", "WRC_LEFT_DOWN"); "DEFAULT" none. */
    public static volatile String LAUNCH_ACTION = "DEFAULT";

    /** The layer page the next car screen opens (the same value as getLaunchLayerPage()). */
    public static int getsLayerPage() {
        return sLaunchLayerPage;
    }
}
