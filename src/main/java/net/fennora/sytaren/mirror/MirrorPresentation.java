package net.fennora.sytaren.mirror;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.base.mirror.VirtualContext;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * The car screen's presentation: it holds the car root (VirtualScreenRootSplitMirror) built for
 * its display and runs the root's lifecycle with the window; the root follows the theme while it
 * is there. The car's back key goes to the root.
 */
public class MirrorPresentation extends MirrorBasePresentation {

    @Nullable
    public VirtualScreenRootSplitMirror mRootView;

    public MirrorPresentation(Context outerContext, Display display, int theme, int displayId) {
        super(outerContext, display, theme, displayId);
        setOnDismissListener(dialog -> {
            if (mRootView != null) {
                ThemeManager.get().removeThemeChangeListener(mRootView);
                mRootView.onDestroy();
                mRootView = null;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = new VirtualScreenRootSplitMirror(new VirtualContext(getContext(), displayId));
        setContentView(mRootView);
        mRootView.onCreate();
        ThemeManager.get().addThemeChangeListener(getContext(), mRootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mRootView != null) {
            mRootView.onShow();
        }
    }

    @Override
    protected void onStop() {
        if (mRootView != null) {
            mRootView.onDismiss();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (mRootView != null) {
            mRootView.onCarBackPressed();
        }
    }

    /** A page command of the car; -1 goes back to the car home. */
    @Override
    public void shortCutStartSpecialFragment(int page) {
        if (mRootView == null) {
            return;
        }
        if (page < 0) {
            mRootView.onCarHomePressed();
        } else {
            mRootView.onExecuteAppPage(page, -1);
        }
    }
}
