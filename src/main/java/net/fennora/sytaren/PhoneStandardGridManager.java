/*
 * Hosts two pages in a ViewPager that cannot be swiped: position 0 is a PhoneContentView and
 * position 1 a MirrorPalaceGridView, both padded for the translucent status bar. Callers move
 * between them with switchPage, switchPageMain and switchPageCard, and onResume and onPause reach
 * only the page currently shown. Connection, theme, projection and listener calls are forwarded to
 * the page views, and connection-state updates are posted to the main thread. The constructor
 * registers for theme changes and onDestroy unregisters, releases both views and nulls the fields,
 * after which the null checks turn most other methods into no-ops.
 */
package net.fennora.sytaren;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.mirror.MainPageWidgetAdapter;
import net.fennora.sytaren.mirror.MirrorPalaceGridView;
import net.fennora.sytaren.mirror.PageContainerManager;
import net.fennora.sytaren.mirror.ViewPager;
import net.fennora.sytaren.mirror.staggered.PhoneContentView;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.TranslucentStatusUtil;

public class PhoneStandardGridManager extends PageContainerManager implements OnThemeChangedListener {

    protected static final String TAG = "PhoneStandardGridManager";
    /**
     * The adapter is built from this list, and the methods below treat position 0 as contentView
     * and position 1 as palaceGridView, so the order of the adds matters.
     */
    public final ArrayList<View> views = new ArrayList<>();
    @Nullable
    public PhoneContentView contentView;
    @Nullable
    public MirrorPalaceGridView palaceGridView;
    @Nullable
    public ViewPager viewPager;

    public PhoneStandardGridManager(@NonNull FrameLayout pageContainer) {
        super(pageContainer);
        viewPager = new ViewPager(mContext);
        contentView = new PhoneContentView(mContext);
        palaceGridView = new MirrorPalaceGridView(mContext);

        TranslucentStatusUtil.applyStatusBarPadding(contentView);
        TranslucentStatusUtil.applyStatusBarPadding(palaceGridView);

        palaceGridView.setOnPalaceGridClickListener(mPalaceGridClickListener);

        views.clear();
        views.add(contentView);
        views.add(palaceGridView);

        vPageContainer.addView(viewPager);

        // Swiping is off, so pages change only through the switch methods.
        viewPager.setUserInputEnabled(false);
        MainPageWidgetAdapter pageWidgetAdapter = new MainPageWidgetAdapter(views);
        viewPager.setAdapter(pageWidgetAdapter);
        viewPager.setHorizontalMinPageOffset(0.02f);
        // Registered against the context here and removed in onDestroy; without onDestroy this
        // manager stays registered with ThemeManager.
        ThemeManager.get().addThemeChangeListener(getContext(), this);
    }

    @Override
    public void onResume() {
        if (viewPager != null) {
            // Only the page currently shown is resumed; a position other than 0 or 1 resumes
            // nothing.
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == 0) {
                if(contentView != null) {
                    contentView.onResume();
                }
            } else if (currentItem == 1) {
                if (palaceGridView != null) {
                    palaceGridView.onResume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (viewPager != null) {
            // Mirrors onResume: only the page currently shown is paused.
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == 0) {
                if(contentView != null) {
                    contentView.onPause();
                }
            } else if (currentItem == 1) {
                if (palaceGridView != null) {
                    palaceGridView.onPause();
                }
            }
        }
    }

    @Override
    public int getPageIndex() {
        // Returns -1 while the main content page is shown; otherwise the grid's own current item,
        // or -100 once the grid has been released.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            return -1;
        }
        return palaceGridView != null ? palaceGridView.getCurrentItem() : -100;
    }

    @Override
    public int getPageSize() {
        // Counts the main page only while it is shown, plus the grid's pages; with the grid
        // reporting 3 pages this gives 4 on position 0 and 3 on position 1.
        int pageSize = 0;
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            pageSize++;
        }
        if (palaceGridView != null) {
            pageSize += palaceGridView.getPageSize();
        }
        return pageSize;
    }

    public boolean isSwitchPageMain() {
        return viewPager != null && viewPager.getCurrentItem() == 0;
    }

    /**
     * On the card page, back returns to the main page and consumes the event; on the main page, or
     * after release, it returns false so the caller handles it.
     */
    public boolean onBackPressed() {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() != 0) {
                switchPageMain();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (contentView != null) {
            // Each view is torn down before its field is nulled, so later lifecycle and forwarding
            // calls skip it.
            contentView.onDestroy();
            contentView = null;
        }
        if (palaceGridView != null) {
            palaceGridView.onDestroy();
            palaceGridView = null;
        }

        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
        }
        views.clear();
        // Removes the pager that the constructor added to the container.
        vPageContainer.removeAllViews();
        ThemeManager.get().removeThemeChangeListener(this);
    }

    /**
     * True while setConnectVisibility has cancelled the status-bar padding, so the padding is
     * reapplied only once after a cancel.
     */
    public boolean paddingCancelled;

    @Override
    public void show(boolean showCtrl) {

    }

    @Override
    public void switchPage() {
        // Toggles without animation: from position 0 to 1, and from any other position back to 0.
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1, false);
            } else {
                viewPager.setCurrentItem(0, false);
            }
        }
    }

    public void switchPageMain() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
    }

    public void switchPageCard() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1, false);
        }
    }

    public void refreshConnectState() {
        if (null != contentView) contentView.refreshConnectState();
    }

    @Override
    public void onPlayImStart(String audioId) {
    }

    @Override
    public void onPlayImEnd() {
    }

    @Override
    public void onPlayImPause() {
    }

    @Override
    public void onPXCConnectStateChange(boolean isConnected) {
        L.d(TAG, "onPXCConnectStateChange:" + isConnected);
        // The view updates run on the main thread instead of on the calling thread.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (contentView != null) contentView.onPXCConnectStateChange(isConnected);
            if (null != contentView) contentView.onResume();
            if (palaceGridView != null) {
                palaceGridView.onPXCConnectStateChange(isConnected);
            }
            // On disconnect the grid also receives state -1 after the connection flag.
            if (!isConnected) {
                if (palaceGridView != null) {
                    palaceGridView.onReceivePxcState(-1);
                }
            }
        });
    }

    @Override
    public void onReceivePxcState(int pxcState) {
        L.d(TAG, "onReceivePxcState:");
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (palaceGridView != null) {
                palaceGridView.onReceivePxcState(65552);
            }
        });
        // Once the custom-made request responds, the content page is resumed again on the main
        // thread.
        CustomMadeManager.get().getCustomMade(response -> CBThreadPoolExecutor.runOnMainThread(() -> {
            if (null != contentView) contentView.onResume();
        }));
    }

    public void setCardClickListener(PhoneContentView.OnCardClickListener onCardClickListener) {
        if (null != contentView) contentView.setOnCardClickListener(onCardClickListener);
    }

    public void setCardMapClickListener(PhoneContentView.OnMapClickListener onMapClickListener) {
        if (null != contentView) contentView.setCardMapClickListener(onMapClickListener);
    }

    public void setContainerVisibility(boolean isVisible) {
        if (contentView != null) contentView.setContainerVisibility(isVisible);
    }

    public void onProjectionStatusChanged(boolean isProjection) {
        if (contentView != null) contentView.onProjectionStatusChanged(isProjection);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        if (this.contentView != null) {
            contentView.onThemeChange(theme);
        }
    }

    public void setOnPageChangeListener(PhonePageChangeListener onPageChangeListener) {
        if (viewPager != null) {
            // Adds rather than replaces, so calling this twice leaves both listeners attached to
            // the pager.
            viewPager.addOnPageChangeListener(onPageChangeListener);
        }
    }

    public void setConnectVisibility(boolean visible) {
        L.d(TAG, "setConnectVisibility:" + visible);
        if(this.contentView != null) {
            contentView.setConnectVisibility(visible);
        }

        // For example, true cancels the padding on both views and sets the flag; a later false
        // reapplies it once and clears the flag, while a false with no earlier true leaves the
        // padding as it is.
        if (visible) {
            paddingCancelled = true;
            TranslucentStatusUtil.cancelApplyStatusBarPadding(contentView);
            TranslucentStatusUtil.cancelApplyStatusBarPadding(palaceGridView);
        } else if (paddingCancelled) {
            paddingCancelled = false;
            TranslucentStatusUtil.applyStatusBarPadding(contentView);
            TranslucentStatusUtil.applyStatusBarPadding(palaceGridView);
        }
    }

    /**
     * All three callbacks are empty, so a subclass overrides only the ones it needs.
     */
    public static class PhonePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }
}
