package net.fennora.sytaren.mirror;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.inter.InstallPackageAction;
import net.fennora.sytaren.thirdapp.receiver.InstallAppBroadcastReceiver;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;

/**
 * The car home's pages: index 0 the main card page (the split screen's navigation panel), index 1
 * the palace grid of the apps added for the car. The menu icon follows the page
 * (MENU_TYPE_MAIN_CARD on the cards, MENU_TYPE_MAIN_GATHER on the grid); with the pocket off
 * (show(false)) only the card page is shown. The grid follows app installs and removals while the
 * launcher change listener is registered.
 */
public class PalaceGridContainerManager extends PageContainerManager {

    private static final String TAG = "PalaceGridContainerManager";
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_GRID = 1;
    /** The dock's menu icon types (SplitScreenNavigationBar): on the cards, on the grid. */
    public static final int MENU_TYPE_MAIN_CARD = 3;
    public static final int MENU_TYPE_MAIN_GATHER = 4;

    private final ArrayList<View> views = new ArrayList<>();
    @Nullable
    private ViewPager viewPager;
    @Nullable
    private MirrorPalaceGridView palaceGridView;
    @Nullable
    private View mainView;
    private boolean showGrid = true;

    private final InstallPackageAction launcherChangeListener = new InstallPackageAction() {
        @Override
        public void onPackageAdd(AppInfo appInfo) {
            reloadGrid();
        }

        @Override
        public void onPackageRemove(AppInfo appInfo) {
            reloadGrid();
        }

        @Override
        public int getInstallActionOrder() {
            return 0;
        }
    };

    public PalaceGridContainerManager(@NonNull FrameLayout pageContainer) {
        super(pageContainer);
        viewPager = new ViewPager(mContext);
        mainView = OrientationManager.get().isMirrorLand()
                ? new SplitScreenDefaultLand(mContext) : new SplitScreenDefaultPort(mContext);
        palaceGridView = new MirrorPalaceGridView(mContext);
        palaceGridView.setOnPalaceGridClickListener(mPalaceGridClickListener);
        views.add(mainView);
        views.add(palaceGridView);
        vPageContainer.addView(viewPager);
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new MainPageWidgetAdapter(views));
    }

    public void registerLauncherChangeListener() {
        InstallAppBroadcastReceiver.registInstallPackageListener(launcherChangeListener);
        InstallAppBroadcastReceiver.registInstallPackageListener(appPositionHelper);
        net.fennora.sytaren.thirdapp.present.AppInfoManager.getInstance().addAppActions(appPositionHelper);
        appPositionHelper.initAppCardPosition();
    }

    public void unRegisterLauncherChangeListener() {
        InstallAppBroadcastReceiver.unRegistInstallPackageListener(launcherChangeListener);
        InstallAppBroadcastReceiver.unRegistInstallPackageListener(appPositionHelper);
        net.fennora.sytaren.thirdapp.present.AppInfoManager.getInstance().removeAppActions(appPositionHelper);
        appPositionHelper.releaseCallback();
    }

    private void reloadGrid() {
        vPageContainer.post(() -> {
            if (palaceGridView != null) {
                palaceGridView.loadApps();
            }
        });
    }

    private int currentPage() {
        return viewPager != null ? viewPager.getCurrentItem() : PAGE_MAIN;
    }

    private void setPage(int page) {
        if (viewPager == null) {
            return;
        }
        onPause();
        viewPager.setCurrentItem(page, false);
        refreshMenuIconType(false);
    }

    @Override
    public void refreshMenuIconType(boolean mirroring) {
        if (mOnPageChangedListener != null) {
            mOnPageChangedListener.onPageChanged(currentPage() == PAGE_GRID ? MENU_TYPE_MAIN_GATHER : MENU_TYPE_MAIN_CARD);
        }
    }

    /** The home status bar came or went: the pages keep clear of it. */
    @Override
    public void refreshContainerMargin(boolean statusBarShown) {
        vPageContainer.requestLayout();
    }

    @Override
    public void onResume() {
        if (currentPage() == PAGE_GRID && palaceGridView != null) {
            palaceGridView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (currentPage() == PAGE_GRID && palaceGridView != null) {
            palaceGridView.onPause();
        }
    }

    /** -1 on the card page, the grid's own page on the grid, -100 once destroyed. */
    @Override
    public int getPageIndex() {
        if (palaceGridView == null) {
            return -100;
        }
        return currentPage() == PAGE_MAIN ? -1 : palaceGridView.getCurrentItem();
    }

    @Override
    public int getPageSize() {
        int size = currentPage() == PAGE_MAIN ? 1 : 0;
        if (showGrid && palaceGridView != null) {
            size += palaceGridView.getPageSize();
        }
        return size;
    }

    /** With the pocket on the grid page can be reached; with it off the card page stays. */
    @Override
    public void show(boolean showCtrl) {
        L.d(TAG, "show grid:" + showCtrl);
        showGrid = showCtrl;
        if (!showCtrl) {
            setPage(PAGE_MAIN);
        }
    }

    @Override
    public void switchPage() {
        if (!showGrid) {
            setPage(PAGE_MAIN);
            return;
        }
        setPage(currentPage() == PAGE_MAIN ? PAGE_GRID : PAGE_MAIN);
        onResume();
    }

    @Override
    public void onPXCConnectStateChange(boolean isConnected) {
        if (palaceGridView != null) {
            palaceGridView.onPXCConnectStateChange(isConnected);
        }
    }

    @Override
    public void onReceivePxcState(int pxcState) {
        if (palaceGridView != null) {
            palaceGridView.onReceivePxcState(pxcState);
        }
    }

    @Override
    public void onDestroy() {
        if (palaceGridView != null) {
            palaceGridView.onDestroy();
            palaceGridView = null;
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
        }
        mainView = null;
        views.clear();
        vPageContainer.removeAllViews();
    }

    @Override
    public void onPlayImStart(String audioId) {
    }

    @Override
    public void onPlayImPause() {
    }

    @Override
    public void onPlayImEnd() {
    }

    /** The app cards of the grid: their changes reload it and go to the car as its page list. */
    private final net.fennora.sytaren.mirror.presenter.MirrorAppPositionHelper appPositionHelper =
            new net.fennora.sytaren.mirror.presenter.MirrorAppPositionHelper(mContext, new java.util.ArrayList<>(),
                    new net.fennora.sytaren.mirror.presenter.MirrorAppPositionHelper.OnListActionListener() {
                        @Override
                        public void onAccomplish(boolean providerHint) {
                            reloadGrid();
                        }

                        @Override
                        public net.fennora.sytaren.common.view.IMirrorCard getCard(net.fennora.sytaren.common.home.IHomeType cardType) {
                            return null;
                        }
                    });
}
