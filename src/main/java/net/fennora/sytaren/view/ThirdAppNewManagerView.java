/*
 * Shows third-party apps as a paged grid in which the user toggles which apps are added, then
 * hands the choice to a presenter and to orientation-setting layers. On the first layout pass the
 * view measures its page shape and asks MirrorManageAppNewPresenter to load apps. The presenter
 * returns them through onLoadAppInfoList, which splits them into pages for a RecyclerView-backed
 * pager kept in step with a dot indicator. Each PageAppInfo carries a saved state (initAdded) and
 * a pending toggle (clickAdded, null when untouched), and every selection query rescans pageList
 * to combine the two. A title bar passed in later through setTittleView gets its second button
 * wired to submitAppChanges.
 */
package net.fennora.sytaren.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.LayerButtonTitleView;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.layer.SettingAppOrientationLayer;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.present.MirrorManageAppNewPresenter;
import net.fennora.sytaren.thirdapp.ui.mirror.IManagerAppUI;
import net.fennora.sytaren.thirdapp.ui.mirror.MirrorSetAppOrientationNewLayer;
import net.fennora.sytaren.utils.L;

/**
 * The owner must call onDestroy when done, so the page callback is detached and the presenter is
 * released.
 */
public class ThirdAppNewManagerView extends ConstraintLayout implements
        IManagerAppUI, OnThemeChangedListener {

    @NonNull
    private final ManagerAppNewLayout appPager;

    @NonNull
    private final PalaceGridIndicatorView indicatorView;
    @NonNull
    private final MirrorManageAppNewPresenter presenter;
    @NonNull
    private final List<PageAppInfo> appInfoList = new ArrayList<>();
    @NonNull
    private final List<List<PageAppInfo>> pageList = new ArrayList<>();
    /**
     * Package names from the last initAdded argument, read only inside onLoadAppInfoList.
     */
    private final List<String> packageNameList = new ArrayList<>();

    @Nullable
    private ManagerAppNewLayout.PageInfo pageInfo;
    @Nullable
    private PageAdapter pageAdapter;
    private LayerButtonTitleView titleView;
    @NonNull
    private final ViewPager2.OnPageChangeCallback pageChangeCallback;

    public ThirdAppNewManagerView(@NonNull Context context) {
        this(context, null);
    }

    public ThirdAppNewManagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThirdAppNewManagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_third_app_manager, this);
        appPager = findViewById(R.id.manager_app_layout);
        indicatorView = findViewById(R.id.indicator_view);
        // Two-way link: tapping an indicator moves the pager, and the callback below moves the
        // indicator when the user swipes.
        indicatorView.setOnSelectedIndexChanged(appPager::setCurrentItem);

        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.onPageSelected(position);
            }
        };
        appPager.addOnPageChangeListener(pageChangeCallback);
        presenter = new MirrorManageAppNewPresenter(this, context);
        // The page shape depends on the measured size, so loading waits for the first layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes this run once; later size changes do not recompute
                // the page shape here.
                ThirdAppNewManagerView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final ManagerAppNewLayout.PageInfo pageInfo = appPager.calculatePageInfo();
                // Reference comparison: the field starts null, so a non-null result triggers the
                // first load. A null result loads nothing, and with the listener already gone
                // nothing retries.
                if (pageInfo != ThirdAppNewManagerView.this.pageInfo) {
                    L.d("ThirdAppManagerView", String.format("pageInfo:%s, mPageInfo:%s", pageInfo, ThirdAppNewManagerView.this.pageInfo));
                    ThirdAppNewManagerView.this.pageInfo = pageInfo;
                    presenter.loadAppInfoList();
                }
            }
        });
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
        if (pageAdapter != null) {
            // Hands the existing adapter to the pager again with the same page data, so pages are
            // bound anew under the new theme; before the first notifyPage there is nothing to
            // reapply.
            appPager.setAdapter(pageAdapter);
        }
    }

    /**
     * Detaches the page callback added in the constructor and ends the presenter; nothing calls it
     * from inside this view.
     */
    public void onDestroy() {
        appPager.removeOnPageChangeListener(pageChangeCallback);
        presenter.onDestroy();
    }

    @Override
    public void onLoadAppInfoList(@NonNull List<PageAppInfo> appInfoList,
                                  @Nullable List<String> initAdded, boolean showNiShare) {
        L.d("ThirdAppManagerView", String.format("onLoadAppInfoList2() appInfoList:%s", appInfoList.size()));
        // Both lists are rebuilt on each load, so pending toggles held in old items are lost once
        // notifyPage replaces the pages.
        this.appInfoList.clear();
        this.packageNameList.clear();
        if (initAdded != null) {
            this.packageNameList.addAll(initAdded);
        }
        PXCForCar pxcForCar = PXCService.getInstance(getContext()).getPXCForCar();
        // The share entry, PageAppInfo(2), is added only when the host context is not an Activity,
        // split mirroring is unsupported, showNiShare is true and the product is not a DA product.
        if (getContext() instanceof Activity) {
            L.e("ThirdAppManagerView", "onLoadAppInfoList2() 手机端不显示");
        } else {
            if (!SplitMirrorManager.getInstance().supportSplitMirror()) {
                if (showNiShare && !pxcForCar.isDAProduct()) {
                    this.appInfoList.add(0, new PageAppInfo(2));
                }
            } else {
                L.e("ThirdAppManagerView", "onLoadAppInfoList2() 支持叠加镜像不显示");
            }

        }
        // This loop walks the incoming list, not the field, before it is appended. Example:
        // initAdded holds "pkg.one" and the item for "pkg.one" has initAdded set, so its app gets
        // is_landscape_srceen 1; a matching item whose flag is false is left alone.
        if (!packageNameList.isEmpty()) {
            for (PageAppInfo pageAppInfo : appInfoList) {
                if (pageAppInfo != null) {
                    if (pageAppInfo.app != null && packageNameList.contains(pageAppInfo.app.getPackage_name())) {
                        if (pageAppInfo.initAdded) {
                            pageAppInfo.app.setIs_landscape_srceen(1);
                        }
                    }
                }
            }
        }

        // Appended after the optional share entry, so that entry stays first.
        this.appInfoList.addAll(appInfoList);

        PXCForCar pxcForCar1 = PXCService.getInstance(getContext()).getPXCForCar();
        // Skipped if setTittleView has not run yet, leaving the button as the title view already
        // had it.
        if (null != this.titleView) {
            // INVISIBLE keeps the button's space for Ni, virtual-map or non-DA products; otherwise
            // it is GONE when sharing is off and VISIBLE when it is on.
            if (pxcForCar1.isNiProduct() || pxcForCar1.isVirtualMap() || !pxcForCar1.isDAProduct()) {
                titleView.setButton2Visibility(View.INVISIBLE);
            } else {
                titleView.setButton2Visibility(!showNiShare ? View.GONE : View.VISIBLE);
            }
        }
        notifyPage();
    }

    private void notifyPage() {
        // With no page shape or no items there is nothing to split, and the previous pages and
        // adapter stay in place.
        if (pageInfo == null || appInfoList.isEmpty()) {
            return;
        }
        final List<List<PageAppInfo>> pageList = appPager.convertPageList(appInfoList, pageInfo.columns, pageInfo.rows);
        L.d("ThirdAppManagerView", String.format("_notifyPage() pageList:%s", pageList.size()));
        this.pageList.clear();
        this.pageList.addAll(pageList);
        // The indicator count follows the new page count, and the pager's current item stays the
        // selected dot.
        indicatorView.createIndicators(this.pageList.size(), appPager.getCurrentItem());

        // A new adapter each time, kept in the field so onThemeChanged can reapply it.
        appPager.setAdapter(pageAdapter = new PageAdapter());
    }

    /**
     * Handler for title-bar button 2. With at least one app in the added state, it opens the
     * orientation layer for those apps and sends the pending additions and removals to the
     * presenter; otherwise it only shows a toast.
     */
    private void submitAppChanges(View v) {
        final ArrayList<AppInfo> allAdded = collectAddedApps();
        if (!allAdded.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("addedApp", allAdded);
            LayerManager.get().add(new MirrorSetAppOrientationNewLayer(), bundle);
            presenter.update(getAddedList(), getRemovedList());
        } else {
            MToast.show(R.string.not_has_set_orientation_app_list);
        }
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
            // One pager item per page; position indexes straight into pageList.
            final List<PageAppInfo> pageAppInfos = pageList.get(position);
            L.d("ThirdAppManagerView", "instantiateItem() position:" + position + ", data:" + pageAppInfos.size());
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
            // Holders are created only after notifyPage has set an adapter, which needs pageInfo,
            // and the field is never reset to null.
            if (pageInfo != null) {
                gridView.setParams(pageInfo);
            }
            gridView.setOnItemClickListener(new ThirdAppNewGridView.OnItemClickListenerImpl() {
                @Override
                public boolean onAddItemClick(boolean adding, @Nullable PageAppInfo info) {
                    // Refuses an add once 50 apps are selected, counting both saved apps and
                    // pending adds; returning false reports that the click was not taken.
                    if (adding && getSelectedApps().size() >= 50) {
                        MToast.show(R.string.app_max_add_hint);
                        return false;
                    }
                    // Checked after the limit, so an over-limit add shows the toast even without
                    // item data.
                    if (info == null) {
                        return false;
                    }
                    ArrayList<AppInfo> appInfos = new ArrayList<>();
                    // The single toggled app goes to the presenter at once, apart from the batch
                    // that submitAppChanges sends.
                    appInfos.add(info.app);
                    presenter.update(appInfos, adding);
                    return true;
                }

                @Override
                public void onSettingOrientationClick() {
                    final ArrayList<AppInfo> allAdded = collectAddedApps();
                    if (!allAdded.isEmpty()) {
                        // The layer is given markAppsAdded as its callback, which turns the listed
                        // apps' pending adds into saved ones.
                        SettingAppOrientationLayer showLayer = new SettingAppOrientationLayer(ThirdAppNewManagerView.this::markAppsAdded);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("addedApp", allAdded);
                        LayerManager.get().add(showLayer, bundle);
                    } else {
                        MToast.show(net.fennora.sytaren.thirdapp.R.string.not_has_set_orientation_app_list);
                    }
                }
            });
        }

        public void bindData(List<PageAppInfo> data) {
            gridView.setData(data);
        }
    }

    /**
     * Button 2 works only once this is set; it also lets later onLoadAppInfoList calls set the
     * button's visibility.
     */
    public void setTittleView(LayerButtonTitleView tittleView) {
        titleView = tittleView;
        if (null != tittleView) {
            tittleView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(@NonNull View v) {
                    // Styling runs once, on the first attach, and is posted so it happens after
                    // this attach callback has returned.
                    tittleView.removeOnAttachStateChangeListener(this);
                    tittleView.post(() -> applyButtonStyle(tittleView));
                }

                @Override
                public void onViewDetachedFromWindow(@NonNull View v) {
                }

                private void applyButtonStyle(LayerButtonTitleView titleView) {
                    // Hides the first button; the second takes its background and text colour from
                    // the theme current at that moment.
                    titleView.setButtonVisibility(View.GONE);
                    final Theme theme = ThemeManager.get().getTheme(getContext());
                    titleView.setButton2Background(theme.drawable(getContext(), R.drawable.theme_bg_navi_button));
                    titleView.setButton2TextColor(theme.color(R.color.c_t3));
                }
            });
            tittleView.setOnButton2ClickListener(this::submitAppChanges);
        }
    }

    // Marks the given apps as initially added and clears their pending click state.
    private void markAppsAdded(List<AppInfo> appList) {
        // For each app only the first item with a matching package name is updated, and the flag
        // ends the page scan once it is found. Items without an app are skipped.
        for (AppInfo appInfo : appList) {
            boolean flag = false;
            for (List<PageAppInfo> pageInfoList : pageList) {
                if (flag) break;
                for (PageAppInfo app : pageInfoList) {
                    if (app.app != null && TextUtils.equals(app.app.getPackage_name(), appInfo.getPackage_name())) {
                        flag = true;
                        app.initAdded = true;
                        // With clickAdded cleared, the item reads as added through initAdded
                        // alone, so getAddedList no longer reports it as a new addition.
                        app.clickAdded = null;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Collects apps in the added state for the 50-app limit. A saved app counts unless it was
     * untoggled, and an unsaved one counts only if toggled on. Example: saved A untouched, saved B
     * clicked off and unsaved C clicked on give [A, C].
     */
    private ArrayList<AppInfo> getSelectedApps() {
        ArrayList<AppInfo> selectedApps = new ArrayList<>();
        Iterator pageIterator = this.pageList.iterator();
        while (true) {
            while (pageIterator.hasNext()) {
                List<PageAppInfo> items = (List) pageIterator.next();
                Iterator itemIterator = items.iterator();
                while (itemIterator.hasNext()) {
                    PageAppInfo selectItem = (PageAppInfo) itemIterator.next();
                    if (selectItem.initAdded) {
                        if (null != selectItem.clickAdded && !selectItem.clickAdded) {
                            selectedApps.remove(selectItem.app);
                        } else {
                            selectedApps.add(selectItem.app);
                        }
                    }

                    if (!selectItem.initAdded && null != selectItem.clickAdded && selectItem.clickAdded) {
                        selectedApps.add(selectItem.app);
                    }
                }
            }

            return selectedApps;
        }
    }

    @NonNull
    private ArrayList<AppInfo> collectAddedApps() {
        ArrayList<AppInfo> allAdded = new ArrayList<>();
        Iterator pageIterator = this.pageList.iterator();
        while (true) {
            while (pageIterator.hasNext()) {
                List<PageAppInfo> items = (List) pageIterator.next();
                Iterator itemIterator = items.iterator();
                while (itemIterator.hasNext()) {
                    PageAppInfo selectItem = (PageAppInfo) itemIterator.next();
                    if (null == selectItem.clickAdded && selectItem.initAdded || null != selectItem.clickAdded && selectItem.clickAdded) {
                        allAdded.add(selectItem.app);
                    }
                }
            }
            return allAdded;
        }
    }

    @NonNull
    private ArrayList<AppInfo> getAddedList() {
        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        for (List<PageAppInfo> pageItems : pageList) {
            for (PageAppInfo selectItem : pageItems) {
                if (!selectItem.initAdded && null != selectItem.clickAdded && selectItem.clickAdded) {
                    L.d("ThirdAppManagerView", "getAddAppInfoList() " + selectItem.app);
                    appInfoList.add(selectItem.app);
                }
            }
        }
        return appInfoList;
    }

    @NonNull
    private ArrayList<AppInfo> getRemovedList() {
        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        for (List<PageAppInfo> pageItems : pageList) {
            for (PageAppInfo selectItem : pageItems) {
                if (selectItem.initAdded && null != selectItem.clickAdded && !selectItem.clickAdded) {
                    L.d("ThirdAppManagerView", "getRemoveAppInfoList() " + selectItem.app);
                    appInfoList.add(selectItem.app);
                }
            }
        }
        return appInfoList;
    }
}
