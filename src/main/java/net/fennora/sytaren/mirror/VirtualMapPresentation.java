package net.fennora.sytaren.mirror;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.base.IVirtualHomeView;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.base.mirror.VirtualContext;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.view.VirtualEmptyView;
import net.fennora.sytaren.view.VirtualHomeView;
import net.fennora.sytaren.view.VirtualMapBaiduView;

/**
 * The presentation of a car display that shows only the map (virtual map, HUD or cluster screens):
 * the Baidu or AMap map view by the map engine in use, or the empty view when navigation is off.
 * The view's lifecycle follows the window.
 */
public class VirtualMapPresentation extends MirrorBasePresentation {

    @Nullable
    public IVirtualHomeView mHomeView;

    public VirtualMapPresentation(Context outerContext, Display display, int theme, int displayId) {
        super(outerContext, display, theme, displayId);
        setOnDismissListener(dialog -> {
            if (mHomeView != null) {
                mHomeView.onDestroy();
                mHomeView = null;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = new VirtualContext(getContext(), displayId);
        if (!NaviBridge.getImpl().enableNavi()) {
            mHomeView = new VirtualEmptyView(context);
        } else if (MapEngineController.get().isPreMapTypeBd()) {
            mHomeView = new VirtualMapBaiduView(context);
        } else {
            mHomeView = new VirtualHomeView(context);
        }
        setContentView(mHomeView);
        mHomeView.onCreate(savedInstanceState);
        mHomeView.onNavigationMapFragmentCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mHomeView != null) {
            mHomeView.onStart();
            mHomeView.onResume();
        }
    }

    @Override
    protected void onStop() {
        if (mHomeView != null) {
            mHomeView.onPause();
            mHomeView.onStop();
        }
        super.onStop();
    }

    /** A map screen has no pages of its own to open. */
    @Override
    public void shortCutStartSpecialFragment(int page) {
    }
}
