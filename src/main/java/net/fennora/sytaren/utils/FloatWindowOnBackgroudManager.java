package net.fennora.sytaren.utils;

import android.content.Context;

/**
 * The state of the floating window the app shows while it projects from the background: which way
 * the phone is held (TrueMirrorService follows the configuration), and whether the next time the
 * app leaves the front is the app's own doing (a settings page it opened), when no window is due.
 */
public class FloatWindowOnBackgroudManager {

    private static final String TAG = "FloatWindowOnBackgroudManager";
    private static volatile FloatWindowOnBackgroudManager instance;

    private boolean mVertical = true;
    private boolean skipNextShow;

    private FloatWindowOnBackgroudManager() {
    }

    public static FloatWindowOnBackgroudManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindowOnBackgroudManager.class) {
                if (instance == null) {
                    instance = new FloatWindowOnBackgroudManager();
                }
            }
        }
        return instance;
    }

    public void setmVertical(boolean vertical) {
        L.d(TAG, "setmVertical " + vertical);
        mVertical = vertical;
    }

    /** The app itself is about to leave the front: no floating window this time. */
    public void dontShow() {
        L.d(TAG, "dontShow, vertical = " + mVertical);
        skipNextShow = true;
    }
}
