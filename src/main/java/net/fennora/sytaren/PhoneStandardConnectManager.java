/*
 * Builds a one-page container whose only page is a MirrorConnectView. The constructor creates a
 * ViewPager, adds it to the page container and gives it a one-element view list through
 * MainPageWidgetAdapter, with swiping disabled. Lifecycle, page and playback callbacks do nothing
 * here, except onDestroy, which forwards to the connect view.
 */
package net.fennora.sytaren;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.mirror.MainPageWidgetAdapter;
import net.fennora.sytaren.mirror.MirrorConnectView;
import net.fennora.sytaren.mirror.PageContainerManager;
import net.fennora.sytaren.mirror.ViewPager;
import net.fennora.sytaren.utils.TranslucentStatusUtil;

public class PhoneStandardConnectManager extends PageContainerManager {

    protected static final String TAG = "PhoneStandardConnectManager";
    @Nullable
    public MirrorConnectView connectView;
    @Nullable
    public ViewPager viewPager;
    public final ArrayList<View> views = new ArrayList<>();

    public PhoneStandardConnectManager(@NonNull FrameLayout pageContainer) {
        super(pageContainer);
        viewPager = new ViewPager(mContext);

        connectView = new MirrorConnectView(mContext);
        connectView.setBackgroundColor(getContext().getResources().getColor(R.color.C_Main_bg));

        TranslucentStatusUtil.applyStatusBarPadding(connectView);

        // The connect view's action closes the host screen only when the manager's context is an
        // Activity; with any other context the action does nothing.
        connectView.setActionListener(() -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });

        views.clear();
        views.add(connectView);


        vPageContainer.addView(viewPager);
        // With user input off and a single page in the adapter, the pager has no other page to
        // move to.
        viewPager.setUserInputEnabled(false);
        MainPageWidgetAdapter pageWidgetAdapter = new MainPageWidgetAdapter(views);
        viewPager.setAdapter(pageWidgetAdapter);
        viewPager.setHorizontalMinPageOffset(0.02f);
    }

    @Override
    public int getPageSize() {
        // Reports zero pages, whatever the single connect view held in views.
        return 0;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public void onDestroy() {
        if (connectView != null) {
            connectView.onDestroy();
        }
    }

    @Override
    public void show(boolean showCtrl) {
    }

    @Override
    public void switchPage() {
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
}
