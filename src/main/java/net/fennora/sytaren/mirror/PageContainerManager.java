package net.fennora.sytaren.mirror;

import android.content.Context;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.custom.home.palace_grid.OnPalaceGridClickListener;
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
    @Nullable
    public OnPageChangedListener mOnPageChangedListener;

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

    public void setVisibility(int visibility) {
        vPageContainer.setVisibility(visibility);
    }

    public void setOnPageChangedListener(@Nullable OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }

    /** Tells the menu icon which page shows; mirroring hides the home pages. */
    public void refreshMenuIconType(boolean mirroring) {
    }

    public void refreshContainerMargin(@NonNull Display display) {
    }

    public void refreshQQMusicCard() {
    }

    /** The menu icon type follows the page shown. */
    public interface OnPageChangedListener {
        void onPageChanged(int menuIconType);
    }

    @Nullable
    private OnPalaceGridClickListener palaceGridClickListener;

    /** Handed to the page's palace grids; it passes their taps on to the listener set later. */
    public final OnPalaceGridClickListener mPalaceGridClickListener = palaceGrid -> {
        if (palaceGridClickListener != null) {
            palaceGridClickListener.onPalaceGridClick(palaceGrid);
        }
    };

    public void setOnPalaceGridClickListener(@Nullable OnPalaceGridClickListener listener) {
        palaceGridClickListener = listener;
    }

    /** The home status bar came or went. */
    public void refreshContainerMargin(boolean statusBarShown) {
    }
}
