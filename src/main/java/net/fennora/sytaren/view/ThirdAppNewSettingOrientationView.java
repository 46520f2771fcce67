/*
 * Shows apps passed in through a Bundle as a paged grid where each item's orientation can be
 * switched, and reports the changes when the view is torn down. The presenter loads the apps from
 * the bundle during construction and returns them via onLoadAppInfoList. Pages are built only once
 * onSizeChanged has produced a page shape, so data and size may arrive in either order and
 * refreshPages runs after each. One adapter serves the whole lifetime and is refreshed in place.
 * In onDestroy, each item whose chosen clickLandSpace differs from its app's stored value is
 * written back, sent to the presenter and passed to the listener.
 */
package net.fennora.sytaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.inter.ThirdAppOrientationChangeListener;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.present.MirrorSetAppOrientationNewPresenter;
import net.fennora.sytaren.thirdapp.ui.mirror.IManagerAppUI;
import net.fennora.sytaren.utils.L;

public class ThirdAppNewSettingOrientationView extends ConstraintLayout implements
        IManagerAppUI, OnThemeChangedListener {

    @NonNull
    private final ManagerAppNewLayout appPager;
    @NonNull
    private final PalaceGridIndicatorView indicatorView;
    @NonNull
    private final MirrorSetAppOrientationNewPresenter presenter;
    @NonNull
    private final ViewPager2.OnPageChangeCallback pageChangeCallback;
    @NonNull
    private final List<PageAppInfo> appInfoList = new ArrayList<>();
    @NonNull
    private final List<List<PageAppInfo>> pageList = new ArrayList<>();
    /**
     * Main-thread handler used only to debounce page-shape recalculation after size changes.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * May be null; onDestroy checks it before calling.
     */
    private final ThirdAppOrientationChangeListener orientationListener;
    @NonNull
    private final PageAdapter pageAdapter;
    /**
     * Null until the first debounced size pass has run.
     */
    @Nullable
    private ManagerAppNewLayout.PageInfo pageInfo;

    public ThirdAppNewSettingOrientationView(@NonNull Context context, Bundle bundle, ThirdAppOrientationChangeListener orientationListener) {
        this(context, null, bundle, orientationListener);
    }

    public ThirdAppNewSettingOrientationView(@NonNull Context context, @Nullable AttributeSet attrs, Bundle bundle, ThirdAppOrientationChangeListener orientationListener) {
        this(context, attrs, 0, bundle, orientationListener);
    }

    public ThirdAppNewSettingOrientationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                             Bundle bundle, ThirdAppOrientationChangeListener orientationListener) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_third_app_manager, this);
        appPager = findViewById(R.id.manager_app_layout);
        indicatorView = findViewById(R.id.indicator_view);
        // Tapping an indicator moves the pager; the callback below moves the indicator on swipes.
        indicatorView.setOnSelectedIndexChanged(appPager::setCurrentItem);

        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.onPageSelected(position);
            }
        };
        appPager.addOnPageChangeListener(pageChangeCallback);
        // Attached while pageList is still empty, so the pager starts with no pages.
        pageAdapter = new PageAdapter();
        appPager.setAdapter(pageAdapter);

        presenter = new MirrorSetAppOrientationNewPresenter(this, context);
        // Loading starts here, possibly before any size is known; if the list arrives first,
        // refreshPages waits for pageInfo.
        presenter.loadAppInfoList(bundle);
        this.orientationListener = orientationListener;
    }

    @Override
    public void onPackageAdd(@NonNull AppInfo app) {
    }

    @Override
    public void onPackageRemove(@NonNull AppInfo app) {
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        indicatorView.onThemeChanged(theme);
    }

    /**
     * This is also where changes are committed, since the view has no separate save action.
     */
    public void onDestroy() {
        appPager.removeOnPageChangeListener(pageChangeCallback);
        presenter.onDestroy();
        ArrayList<AppInfo> changedList = new ArrayList<>();
        for (List<PageAppInfo> pageAppInfos : pageList) {
            for (PageAppInfo info : pageAppInfos) {
                // Example: stored is_landscape_srceen 0 and clickLandSpace 1 means the app is set
                // to 1 and reported; items with equal values or no app are left out.
                if (info.app != null && info.app.getIs_landscape_srceen() != info.clickLandSpace) {
                    info.app.setIs_landscape_srceen(info.clickLandSpace);
                    L.d("ThirdAppNewSettingOrientationView", "getChangedList() " + info.app);
                    changedList.add(info.app);
                }
            }
        }
        // Called even when nothing changed, so the presenter and the listener always receive a
        // list, possibly empty.
        presenter.update(changedList);
        if (null != orientationListener) {
            orientationListener.onAppOrientationChange(changedList);
        }
    }

    @Override
    public void onLoadAppInfoList(@NonNull List<PageAppInfo> appList,
                                  @Nullable List<String> initAdded, boolean showNiShare) {
        L.d("ThirdAppNewSettingOrientationView", String.format("onLoadAppInfoList() appInfoList:%s", appList.size()));
        this.appInfoList.clear();
        this.appInfoList.addAll(appList);
        refreshPages();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drops any pending recalculation, so a burst of size changes yields a single pass 60 ms
        // after the last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            final ManagerAppNewLayout.PageInfo pageInfo = appPager.calculatePageInfo();
            // Reference comparison: any new PageInfo object counts as a change and rebuilds the
            // pages.
            if (pageInfo != this.pageInfo) {
                L.d("ThirdAppNewSettingOrientationView", String.format("onSizeChanged() pageInfo:%s, mPageInfo:%s", pageInfo, this.pageInfo));
                this.pageInfo = pageInfo;
                refreshPages();
            }
        }, 60);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshPages() {
        L.d("ThirdAppNewSettingOrientationView", String.format("notifyPage() appInfoList:%s, mPageInfo:%s", appInfoList.size(), this.pageInfo));
        // If either the data or the page shape is still missing the call ends, and whichever
        // arrives second triggers the real build.
        if (appInfoList.isEmpty() || pageInfo == null) {
            return;
        }
        final List<List<PageAppInfo>> pageList = appPager.convertPageList(appInfoList, pageInfo.columns, pageInfo.rows);
        L.d("ThirdAppNewSettingOrientationView", String.format("notifyPage() pageList:%s", pageList.size()));
        this.pageList.clear();
        this.pageList.addAll(pageList);
        indicatorView.createIndicators(this.pageList.size(), appPager.getCurrentItem());
        // Whole-set refresh, since both the page count and each page's contents may change.
        pageAdapter.notifyDataSetChanged();
    }

    public class PageAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private PageAdapter() {

        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_third_app_page, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final List<PageAppInfo> pageAppInfos = pageList.get(position);
            L.d("ThirdAppNewSettingOrientationView", "instantiateItem() position:" + position + ", data:" + pageAppInfos.size());
            holder.bindData(pageAppInfos);
        }

        @Override
        public int getItemCount() {
            return pageList.size();
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ThirdAppNewGridView gridView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            gridView = itemView.findViewById(R.id.third_app_grid_view);
            if (pageInfo != null) {
                gridView.setParams(pageInfo);
            }
            gridView.setOnItemClickListener(new ThirdAppNewGridView.OnItemClickListenerImpl() {
                @Override
                public void onChangeOrientationClick(PageAppInfo orientation) {
                    // Only the default handling from OnItemClickListenerImpl runs; onDestroy later
                    // reads each item's clickLandSpace.
                    super.onChangeOrientationClick(orientation);
                }
            });
        }

        public void bindData(List<PageAppInfo> data) {
            // Params are reapplied on every bind because a holder can outlive a page-shape change
            // that its constructor alone would miss.
            if (pageInfo != null) {
                gridView.setParams(pageInfo);
            }
            gridView.setData(data);
        }
    }
}
