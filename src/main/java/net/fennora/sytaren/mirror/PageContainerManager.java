package net.fennora.sytaren.mirror;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.inter.OnImPlayingListener;

/**
 * The pages a home screen shows in its page container (connect page, content and grid pages):
 * their lifecycle, paging and the car link state they follow.
 */
public abstract class PageContainerManager implements OnImPlayingListener {

    @NonNull
    public final FrameLayout vPageContainer;
    @NonNull
    public final Context mContext;

    public PageContainerManager(@NonNull FrameLayout pageContainer) {
        vPageContainer = pageContainer;
        mContext = pageContainer.getContext();
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract int getPageIndex();

    public abstract int getPageSize();

    public abstract void onDestroy();

    public abstract void show(boolean showCtrl);

    public abstract void switchPage();

    public void onPXCConnectStateChange(boolean isConnected) {
    }

    public void onReceivePxcState(int pxcState) {
    }
}
