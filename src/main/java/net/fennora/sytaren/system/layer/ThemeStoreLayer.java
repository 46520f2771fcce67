/*
 * Drives the theme store screen, a layer with two tabs: a grid of wallpaper thumbnails and a
 * settings panel for show mode (auto, dark, light) and home mode (wallpaper or component
 * launcher). onCreate binds the views, builds mList from network-configured background images
 * followed by built-in wallpapers, and defers grid setup until vRoot has a width. Picking a
 * thumbnail, or receiving a cropped image as a PictureCropBean event, fills the shared selection
 * fields mWallpaperMode, mWallpaperPath and mCurrentWallpaper and opens the full preview. The
 * Apply button hands that selection to WallpaperManager and closes the layer. onThemeChanged
 * recolours every view and passes the theme on to the adapter.
 */
package net.fennora.sytaren.system.layer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.httpapi.model.BackgroundImage;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.ThemeStoreAdapter;
import net.fennora.sytaren.system.model.PictureCropBean;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.theme.ThemeMode;
import net.fennora.sytaren.theme.ThemeSetting;
import net.fennora.sytaren.theme.Wallpaper;
import net.fennora.sytaren.theme.WallpaperManager;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.LauncherUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.sytaren.utils.ScreenUtils;
import net.fennora.sytaren.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeStoreLayer extends ThemeStoreBaseLayer {
    public static final String TAG = "ThemeStoreLayer";
    /**
     * Request code passed to LayerManager.startForResult when opening PictureCropLayer from the
     * crop button.
     */
    public static final int CODE_SELECT = 1;

    /**
     * Spacing decoration currently attached to vRecyclerView, kept so layoutAdapter can remove it
     * before adding a new one.
     */
    @Nullable
    public RecyclerView.ItemDecoration mItemDecoration;
    public ImageView vThemeBg;
    public ImageView vBack;
    public TextView tvThemeImage;
    public TextView tvThemeSetting;
    public ViewGroup vSettingRoot;
    public ViewGroup vCropRoot;

    public TextView tvApply;
    public View vImageBar;
    public RecyclerView vRecyclerView;
    public View vSettingBar;

    // logic value
    @Nullable
    public ThemeStoreAdapter mAdapter;
    /**
     * Grid entries in display order: mode 2 network images first, then mode 1 built-in wallpapers
     * sorted by position. setSelectIndex indexes into this list.
     */
    @Nullable
    public List<ThemeStoreAdapter.ThemeStoreItem> mList;
    /**
     * 当前选中的图片信息
     */
    public int mWallpaperMode;
    /**
     * Path or URL of the selected image. Apply does nothing while this is empty. For mode 2 it is
     * a URL loaded by Glide, for mode 1 a drawable name resolved through the theme, and for mode 3
     * the path of the cropped output Uri.
     */
    @Nullable
    public String mWallpaperPath;
    /**
     * Wallpaper object behind a mode 1 selection, handed whole to WallpaperManager on Apply. It is
     * null for mode 2 items and is not reset when a crop result arrives.
     */
    @Nullable
    public Wallpaper mCurrentWallpaper;
    /**
     * Index in mList of the previewed item. It only changes when setSelectIndex accepts an index,
     * so the previous and next buttons step from the last valid position.
     */
    public int mIndex;
    public ImageView ivCrop;
    public ImageView ivPre;
    public ImageView ivNext;
    /**
     * 选择后裁剪的原始图片路径
     */
    public String mCropInputOriginal;

    public View vShowMode;
    public TextView tvWallpaper;
    public TextView tvGroup;
    public TextView tvShowMode;
    public ViewGroup vHomeMode;
    public View vGap;

    public TextView tvHomeMode;
    public View vModeBg;
    public TextView vAuto;
    public TextView vDark;
    public TextView vLight;

    public ImageView ivGroup;
    public ImageView ivWallpaper;
    public ImageView ivGroupStroke;
    public ImageView ivWallpaperStroke;

    public View vRoot;
    /**
     * Scrim shown behind the full preview. Its visibility also tells onThemeChanged whether the
     * back icon is in its forced dark form.
     */
    public View bgBack;

    /**
     * A single listener serves every clickable view and routes on the view id.
     * OnSingleClickListener is the base class that calls onSingleClick.
     */
    @NonNull
    public final OnSingleClickListener mClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // When the preview is open, back closes only the preview and restores the back icon
            // from the current theme, replacing the dark-theme icon set in onImageSelect.
            // Otherwise back finishes the layer.
            if (v.getId() == R.id.iv_back) {
                if (vCropRoot.getVisibility() == View.VISIBLE) {
                    vBack.setImageDrawable(ThemeManager.get().getTheme(getContext()).drawable(getContext(), R.drawable.theme_ivi_common_title_ic_back));
                    bgBack.setVisibility(View.GONE);
                    vCropRoot.setVisibility(View.GONE);
                } else {
                    finish();
                }
            } else if (v.getId() == R.id.tv_theme_image || v.getId() == R.id.tv_theme_setting) {
                check(v.getId());
            } else if (v.getId() == R.id.ll_wallpaper) {
                // The flag is stored before the launcher mode changes. The wallpaper option passes
                // mode 2 and the group option passes mode 1. refreshHomeModeView then reads the
                // result back through isLauncherWallpaper.
                SpUtil.put(getContext(), "sp_setting_launcher_change", true);
                LauncherUtils.getInstance().setLauncherMode(getContext(), 2);
                refreshHomeModeView();
            } else if (v.getId() == R.id.ll_group) {
                SpUtil.put(getContext(), "sp_setting_launcher_change", true);
                LauncherUtils.getInstance().setLauncherMode(getContext(), 1);
                refreshHomeModeView();
            } else if (v.getId() == R.id.tv_auto || v.getId() == R.id.tv_dark || v.getId() == R.id.tv_light) {
                setShowMode(v.getId());
                refreshShowModeView();
            } else if (v.getId() == R.id.tv_apply) {
                // Without a selection there is nothing to apply, and the layer stays open.
                if (TextUtils.isEmpty(mWallpaperPath)) {
                    L.e(TAG(), "mWallpaperPath is null");
                    return;
                }
                // 设置壁纸
                if (mWallpaperMode == 1) {
                    // Mode 1 items are applied through their Wallpaper object. Every other mode, 2
                    // for network images and 3 for crops, is applied by mode plus path, with false
                    // as the third argument.
                    if (mCurrentWallpaper == null) {
                        L.e(TAG(), "mCurrentWallpaper is null");
                    } else {
                        WallpaperManager.get().setCurrentWallpaper(mCurrentWallpaper);
                    }
                } else {
                    WallpaperManager.get().setCurrentWallpaper(mWallpaperMode, mWallpaperPath, false);
                }
                finish();
            } else if (v.getId() == R.id.iv_crop) {
                // The original image path is sent to the crop layer under a uCrop-style key.
                // onLayerResult here only delegates to super, and the cropped output is read in
                // onEventMainThread(PictureCropBean).
                Bundle bundle = new Bundle();
                bundle.putString("com.yalantis.ucrop.CropInputOriginal", mCropInputOriginal);
                LayerManager.get().startForResult(new PictureCropLayer(), bundle, CODE_SELECT);
            } else if (v.getId() == R.id.iv_pre) {
                // No bounds check here: setSelectIndex rejects out-of-range values and shows a
                // toast.
                setSelectIndex(mIndex - 1);
            } else if (v.getId() == R.id.iv_next) {
                setSelectIndex(mIndex + 1);
            }
        }

    };

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_theme_store;
    }

    /**
     * Views are bound first, because check, the visibility decisions and the refresh methods below
     * all use these fields. The image tab is selected by default.
     */
    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        vRoot = view;
        vThemeBg = view.findViewById(R.id.iv_theme_bg);
        tvThemeImage = view.findViewById(R.id.tv_theme_image);
        tvThemeSetting = view.findViewById(R.id.tv_theme_setting);
        vRecyclerView = view.findViewById(R.id.recycler_view);
        vSettingRoot = view.findViewById(R.id.cl_theme_setting);
        vBack = view.findViewById(R.id.iv_back);
        vCropRoot = view.findViewById(R.id.cl_theme_view);
        tvApply = view.findViewById(R.id.tv_apply);
        vImageBar = view.findViewById(R.id.bar_theme_image);
        vSettingBar = view.findViewById(R.id.bar_theme_setting);

        // 圆角
        OutlineProvider.clipRoundRect(vImageBar, R.dimen.r_3);
        OutlineProvider.clipRoundRect(vSettingBar, R.dimen.r_3);

        vShowMode = view.findViewById(R.id.view_show_mode);
        tvWallpaper = view.findViewById(R.id.tv_wallpaper);
        tvGroup = view.findViewById(R.id.tv_group);

        // 显示模式
        tvShowMode = view.findViewById(R.id.tv_show_mode);
        tvHomeMode = view.findViewById(R.id.tv_home_mode);
        vHomeMode = view.findViewById(R.id.cl_home_mode);
        vModeBg = view.findViewById(R.id.view_mode_bg);
        vAuto = view.findViewById(R.id.tv_auto);
        vDark = view.findViewById(R.id.tv_dark);
        vLight = view.findViewById(R.id.tv_light);
        vGap = view.findViewById(R.id.group_show_mode);

        // 裁剪入口
        ivCrop = view.findViewById(R.id.iv_crop);
        ivPre = view.findViewById(R.id.iv_pre);
        ivNext = view.findViewById(R.id.iv_next);

        // 预览时的蒙层
        bgBack = view.findViewById(R.id.bg_back);

        // 圆角裁剪
        OutlineProvider.clipRoundRect(vAuto, getResources().getDimension(R.dimen.r_3));
        OutlineProvider.clipRoundRect(vDark, getResources().getDimension(R.dimen.r_3));
        OutlineProvider.clipRoundRect(vLight, getResources().getDimension(R.dimen.r_3));
        OutlineProvider.clipRoundRect(vShowMode, getResources().getDimension(R.dimen.r_3));
        OutlineProvider.clipRoundRect(vHomeMode, getResources().getDimension(R.dimen.r_3));
        OutlineProvider.clipRoundRect(vModeBg, getResources().getDimension(R.dimen.r_3));

        check(R.id.tv_theme_image);

        vBack.setOnClickListener(mClickListener);
        tvThemeImage.setOnClickListener(mClickListener);
        tvThemeSetting.setOnClickListener(mClickListener);
        tvApply.setOnClickListener(mClickListener);
        ivCrop.setOnClickListener(mClickListener);
        ivPre.setOnClickListener(mClickListener);
        ivNext.setOnClickListener(mClickListener);

        // 桌面/组件
        view.findViewById(R.id.ll_wallpaper).setOnClickListener(mClickListener);
        view.findViewById(R.id.ll_group).setOnClickListener(mClickListener);
        vAuto.setOnClickListener(mClickListener);
        vDark.setOnClickListener(mClickListener);
        vLight.setOnClickListener(mClickListener);

        ivGroup = view.findViewById(R.id.iv_group);
        ivGroupStroke = view.findViewById(R.id.iv_group_stroke);

        ivWallpaperStroke = view.findViewById(R.id.iv_wallpaper_stroke);
        ivWallpaper = view.findViewById(R.id.iv_wallpaper);

        // 横屏和竖屏使用不同的预览图尺寸
        ViewGroup fl_wallpaper_preview = view.findViewById(R.id.fl_wallpaper_preview);
        ViewGroup fl_group_preview = view.findViewById(R.id.fl_group_preview);
        ImageView iv_wallpaper_preview = view.findViewById(R.id.iv_wallpaper_preview);
        ImageView iv_group_preview = view.findViewById(R.id.iv_group_preview);
        // Landscape uses a wide 160x88 dp preview box and portrait a tall 120x160 dp box, with
        // matching horizontal or vertical preview images.
        boolean isLand = OrientationManager.get().isMirrorLand();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtils.dp2px(getContext(), isLand ? 160 : 120),
                ScreenUtils.dp2px(getContext(), isLand ? 88 : 160)
        );
        fl_wallpaper_preview.setLayoutParams(params);
        fl_group_preview.setLayoutParams(params);
        iv_wallpaper_preview.setImageResource(isLand ? R.drawable.theme_ivi_desktop_img_wallpaper_horizontal : R.drawable.theme_ivi_desktop_img_wallpaper_vertical);
        iv_group_preview.setImageResource(isLand ? R.drawable.theme_ivi_desktop_img_component_horizontal : R.drawable.theme_ivi_desktop_img_component_vertical);

        // mList must exist before addConfigWallpapaer runs, because that method skips everything
        // when the list is null.
        mList = new ArrayList<>();
        addConfigWallpapaer();
        List<Wallpaper> wallpaperList = WallpaperManager.get().getAllWallpaper();
        // Built-in wallpapers are sorted by ascending getPosition before they are appended after
        // the network images.
        Collections.sort(wallpaperList, Comparator.comparingInt(Wallpaper::getPosition));
        for (Wallpaper wallpaper : wallpaperList) {
            ThemeStoreAdapter.ThemeStoreItem item = new ThemeStoreAdapter.ThemeStoreItem();
            item.mode = 1;
            item.thumbnail = wallpaper.getThumbnail();
            // The image used for preview and apply depends on orientation. The thumbnail is the
            // same in both orientations.
            item.path = OrientationManager.get().isMirrorLand() ? wallpaper.getHorizontal() : wallpaper.getVertical();
            item.wallpaper = wallpaper;
            mList.add(item);
        }

        // Grid setup waits until after layout so that layoutAdapter reads a real vRoot width.
        // Until this runnable runs, mAdapter is null and the grid has no adapter.
        vRoot.post(() -> {
                    int space = layoutAdapter();
                    mAdapter = new ThemeStoreAdapter(getContext(), mList, space);
                    vRecyclerView.setAdapter(mAdapter);
                    mAdapter.setOnImageSelectCallback(new ThemeStoreAdapter.OnImageSelectCallback() {
                        @Override
                        public void onImageSelect(int index) {
                            setSelectIndex(index);
                            bgBack.setVisibility(View.VISIBLE);
                            vBack.setImageDrawable(ThemeManager.get().forceGetDarkTheme().drawable(getContext(), R.drawable.theme_ivi_common_title_ic_back));
                        }
                    });
                }
        );

        View vShowModeGap = view.findViewById(R.id.group_show_mode);

        // On the JieDa channel the show-mode group is hidden and its selection is not refreshed.
        boolean isJieDa = ChannelUtil.isJieDaChannel(this.getContext());
        if (isJieDa) {
            vShowModeGap.setVisibility(View.GONE);
        } else {
            refreshShowModeView();
        }
        // The home-mode panel is shown only when isPolymerize2 holds and either navigation support
        // flag is set.
        boolean isPolymerize2 = CustomMadeManager.config().isPolymerize2(getContext());
        boolean isSupportNaviConfig = CustomMadeManager.config().supportNavi();
        boolean isSupportBaiduNavi = CustomMadeManager.config().supportBaiduNavi();
        boolean isSupportNavi = isSupportNaviConfig || isSupportBaiduNavi;
        if (isPolymerize2 && isSupportNavi) {
            vHomeMode.setVisibility(View.VISIBLE);

        } else {
            vHomeMode.setVisibility(View.GONE);

        }
        // This decides whether the settings tab is visible from the show-mode group and the
        // home-mode panel as they stand at this point.
        if (vShowModeGap.getVisibility() == View.VISIBLE || vHomeMode.getVisibility() == View.VISIBLE) {
            // 任一设置项可见时才显示设置页签
            tvThemeSetting.setVisibility(View.VISIBLE);
        } else {
            tvThemeSetting.setVisibility(View.GONE);
        }
        refreshHomeModeView();

        // The guard is needed because EventBus throws if the same subscriber is registered twice.
        // onDestroy unregisters under the same kind of check.
        if (!EventBus.getDefault().isRegistered(this)) {
            //注册
            EventBus.getDefault().register(this);
        }
        refreshModeVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only the exact string "ThemeStoreLayer" causes a refresh. Every other String event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String code) {
        if ("ThemeStoreLayer".equals(code)) {
            refreshModeVisible();
        }
    }

    /**
     * Handles the crop result. layoutAdapter runs before the null check, so the grid is re-laid
     * even when the bean has no bundle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PictureCropBean bean) {
        Bundle bundle = bean.bundle;
        layoutAdapter();
        if (bundle == null) return;
        Uri uri = bundle.getParcelable("com.yalantis.ucrop.OutputUri");
        mCropInputOriginal = bundle.getString("com.yalantis.ucrop.CropInputOriginal");
        L.d(TAG(), "onLayerResult, input original is: " + mCropInputOriginal);
        // Without an output Uri, only mCropInputOriginal is updated and the selection stays as it
        // was.
        if (uri != null) {
            Glide.with(getContext())
                    .load(uri)
                    .into(vThemeBg);
            vCropRoot.setVisibility(View.VISIBLE);
            // The crop button is shown again only when the original path is known, so a crop can
            // always start from the uncropped source.
            if (!TextUtils.isEmpty(mCropInputOriginal)) {
                ivCrop.setVisibility(View.VISIBLE);
            } else {
                L.e(TAG(), "invalid path cannot crop");
            }
            // A cropped image is not part of mList, so previous and next are hidden rather than
            // stepping away from it.
            ivPre.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
            // Mode 3 marks a cropped image. Apply passes it through the mode-plus-path branch, and
            // mCurrentWallpaper keeps its old value, which is unused for this mode.
            mWallpaperMode = 3;
            mWallpaperPath = uri.getPath();
        }
    }

    /**
     * On the HYTY126 link channel or the JieDa channel, every show-mode control is hidden. This is re-run on the
     * "ThemeStoreLayer" event and on each theme change.
     */
    public void refreshModeVisible() {
        // The link channel is read from the application instance, while the JieDa check uses the
        // layer context.
        boolean hideMode = ChannelUtil.isHYTY126Channel(ChannelUtil.getLinkChannel(MainApplication.getInstance()))
                || ChannelUtil.isJieDaChannel(getContext());
        int visibility = hideMode ? View.GONE : View.VISIBLE;
        L.d(TAG(), "refreshModeVisible visibility=" + visibility);
        vShowMode.setVisibility(visibility);
        tvShowMode.setVisibility(visibility);
        vModeBg.setVisibility(visibility);
        vAuto.setVisibility(visibility);
        vDark.setVisibility(visibility);
        vLight.setVisibility(visibility);
        vGap.setVisibility(visibility);
    }

    /**
     * Inserting at index i keeps the order of backgroundImages. For images [A, B] and an empty
     * list, the result is [A, B], and built-in wallpapers are appended after them. If the list
     * already held items, A and B would go in front of them.
     */
    public final void addConfigWallpapaer() {
        List<BackgroundImage> backgroundImages = CustomMadeManager.get().getBackgroundImages();
        //如果有网络配置的背景,添加到背景列表的最前面
        if (mList != null && backgroundImages != null && !backgroundImages.isEmpty()) {
            for (int i = 0; i < backgroundImages.size(); i++) {
                BackgroundImage backgroundImage = backgroundImages.get(i);
                ThemeStoreAdapter.ThemeStoreItem item = new ThemeStoreAdapter.ThemeStoreItem();
                item.mode = 2;
                item.thumbnail = backgroundImage.getThumbUrl();
                item.path = backgroundImage.getPicUrl();
                // Mode 2 marks a network item: thumbnail and path are URLs, and no Wallpaper
                // object is attached.
                mList.add(i, item);
            }
        }
    }

    /**
     * Previews mList[index] and copies its mode, path and Wallpaper into the selection fields that
     * Apply reads.
     */
    public final void setSelectIndex(int index) {
        L.d(TAG(), "setSelectIndex: " + index);
        if (mList == null || mList.isEmpty()) {
            // exception mList is empty
            L.e(TAG(), "onSelect: mList is empty");
            return;
        }
        // The ends of the list are reported by toast instead of wrapping around. With mIndex 0,
        // pressing previous requests -1, shows "no previous" and leaves mIndex at 0.
        if (index < 0) {
            // exception ignore
            L.e(TAG(), "onSelect: index out of range");
            MToast.show(R.string.toast_theme_no_previous);
            return;
        }
        if (index >= mList.size()) {
            // exception ignore
            L.e(TAG(), "onSelect: index out of range");
            MToast.show(R.string.toast_theme_no_more);
            return;
        }
        ThemeStoreAdapter.ThemeStoreItem item = mList.get(index);
        mWallpaperMode = item.mode;
        mWallpaperPath = item.path;
        mCurrentWallpaper = item.wallpaper;
        // Network images go through Glide with full disk caching and the application context.
        // Local items resolve path as a drawable name in the current theme.
        if (item.mode == 2) {
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext().getApplicationContext())
                    .load(item.path)
                    .apply(options)
                    .into(vThemeBg);
        } else {
            vThemeBg.setImageDrawable(ThemeManager.get().getTheme(getContext()).drawable(getContext(), item.path));
        }
        vCropRoot.setVisibility(View.VISIBLE);
        ivCrop.setVisibility(View.GONE);
        ivPre.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.VISIBLE);
        // mIndex is set last, after every guard has passed, so a rejected index never moves the
        // cursor.
        mIndex = index;
    }

    /**
     * Split-mirror changes the available width, so the grid is recomputed after the next layout.
     * The returned card size is only logged; the adapter keeps the value it was created with.
     */
    @Override
    public void onSplitMirrorStart() {
        super.onSplitMirrorStart();
        vRoot.post(
                () -> {
                    // relayout recycleView margin
                    int space = layoutAdapter();
                    L.d(TAG(), "onSplitMirrorStart: " + space);
                }
        );
    }

    @Override
    public void onSplitMirrorStop() {
        super.onSplitMirrorStop();
        vRoot.post(
                () -> {
                    // relayout recycleView margin
                    int space = layoutAdapter();
                    L.d(TAG(), "onSplitMirrorStop: " + space);
                }
        );
    }

    /**
     * Fits as many 128 dp cards with 8 dp gaps as the width allows, after reserving 16 dp, then
     * centres the grid by splitting the leftover width evenly between the start and end margins.
     * It returns the card size, which onCreate passes to the adapter.
     */
    public final int layoutAdapter() {
        int width = vRoot.getWidth();
        int spaceSize = ScreenUtils.dp2px(getContext(), 128);
        int itemSpace = ScreenUtils.dp2px(getContext(), 8);
        // For example, if dp2px left values unchanged and width were 1000, spanCount = (1000 - 16)
        // / (128 + 8) = 984 / 136 = 7.
        int spanCount = (width - ScreenUtils.dp2px(getContext(), 16)) / (spaceSize + itemSpace);
        // Continuing the example, margin = (1000 - 128*7 - 6*8) / 2 = (1000 - 896 - 48) / 2 = 28
        // on each side.
        int margin = (width - spaceSize * spanCount - (spanCount - 1) * itemSpace) / 2;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vRecyclerView.getLayoutParams();
        layoutParams.setMarginStart(margin);
        layoutParams.setMarginEnd(margin);
        vRecyclerView.setLayoutParams(layoutParams);

        // The old decoration is removed first. Otherwise each call would add another decoration
        // and the item spacing would grow.
        if (mItemDecoration != null) {
            vRecyclerView.removeItemDecoration(mItemDecoration);
            mItemDecoration = null;
        }
        mItemDecoration = new ThemeStoreAdapter.SpacesItemDecoration(spanCount, itemSpace);
        vRecyclerView.addItemDecoration(mItemDecoration);
        // A new GridLayoutManager is created each time so the span count matches the one just
        // computed.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        vRecyclerView.setLayoutManager(layoutManager);
        L.d(TAG(), String.format("cardSize:%s, spanCount:%s, space:%s, margin:%s", spaceSize, spanCount, itemSpace, margin));
        return spaceSize;
    }

    /**
     * Switches tabs. Any id other than the image tab shows the settings panel. The underline bar
     * shown matches the selected tab.
     */
    private void check(@IdRes int id) {
        if (id == R.id.tv_theme_image) {
            tvThemeImage.setSelected(true);
            tvThemeSetting.setSelected(false);

            vRecyclerView.setVisibility(View.VISIBLE);
            vSettingRoot.setVisibility(View.GONE);

            vImageBar.setVisibility(View.VISIBLE);
            vSettingBar.setVisibility(View.GONE);
        } else {
            tvThemeImage.setSelected(false);
            tvThemeSetting.setSelected(true);

            vRecyclerView.setVisibility(View.GONE);
            vSettingRoot.setVisibility(View.VISIBLE);

            vImageBar.setVisibility(View.GONE);
            vSettingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows which launcher mode is active: the active option gets the selected checkbox and a
     * rounded 2 dp outline in c_navy, and the other option gets the unchecked box and no outline.
     */
    public final void refreshHomeModeView() {
        Theme theme = ThemeManager.get().getTheme(getContext());
        //选中态的背景
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.TRANSPARENT);
        background.setCornerRadius(getResources().getDimension(R.dimen.r_3));
        // 设置边框颜色和宽度
        background.setStroke(ScreenUtils.dp2px(getContext(), 2), theme.color(R.color.c_navy));

        if (LauncherUtils.getInstance().isLauncherWallpaper(getContext())) {
            ivWallpaper.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_third_ic_checkbox_selected));
            ivGroup.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_third_ic_checkbox_unchecked));

            ivWallpaperStroke.setBackground(background);
            ivGroupStroke.setBackground(null);
        } else {
            ivWallpaper.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_third_ic_checkbox_unchecked));
            ivGroup.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_third_ic_checkbox_selected));

            ivWallpaperStroke.setBackground(null);
            ivGroupStroke.setBackground(background);
        }
    }

    /**
     * Any id other than tv_light or tv_dark falls back to AUTO. The choice is persisted through
     * ThemeSetting and read back by refreshShowModeView.
     */
    private void setShowMode(@IdRes int v) {
        ThemeMode mode;
        if (v == R.id.tv_light) {
            mode = ThemeMode.LIGHT;
        } else if (v == R.id.tv_dark) {
            mode = ThemeMode.DARK;
        } else {
            mode = ThemeMode.AUTO;
        }
        ThemeSetting.setThemeMode(getContext(), mode);
    }

    /**
     * Reads the stored mode rather than the last click, so the buttons always reflect what
     * ThemeSetting holds.
     */
    public final void refreshShowModeView() {
        ThemeMode mode = ThemeSetting.getThemeMode(getContext());
        vAuto.setSelected(mode == ThemeMode.AUTO);
        vDark.setSelected(mode == ThemeMode.DARK);
        vLight.setSelected(mode == ThemeMode.LIGHT);
        Theme theme = ThemeManager.get().getTheme(getContext());
        // Selected state is set above first because the backgrounds read isSelected(). The same
        // state also drives the text colours set in onThemeChanged.
        vAuto.setBackgroundColor(vAuto.isSelected() ? theme.color(R.color.c_navy) : Color.TRANSPARENT);
        vDark.setBackgroundColor(vDark.isSelected() ? theme.color(R.color.c_navy): Color.TRANSPARENT);
        vLight.setBackgroundColor(vLight.isSelected() ? theme.color(R.color.c_navy): Color.TRANSPARENT);
    }

    /**
     * Only delegates to super. The crop result is consumed through the PictureCropBean event
     * instead.
     */
    @Override
    public void onLayerResult(int requestCode, int resultCode, @Nullable Bundle data) {
        super.onLayerResult(requestCode, resultCode, data);
    }

    /**
     * Re-applies every theme-dependent colour and drawable, since views created in onCreate do not
     * follow theme changes on their own.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // A ColorStateList matches the first state set that fits, so the selected entry must come
        // before the empty default entry. Otherwise every tab would take the default colour.
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        int[] colors = new int[]{theme.color(R.color.c_navy), theme.color(R.color.c_t2)};
        ColorStateList csl = new ColorStateList(states, colors);
        tvThemeImage.setTextColor(csl);
        tvThemeSetting.setTextColor(csl);
        // While the preview scrim is visible, the back icon stays in its forced dark-theme form.
        // It is restored when the preview is closed.
        if (bgBack.getVisibility() == View.GONE) {
            vBack.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_common_title_ic_back));
        }

        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setShape(GradientDrawable.RECTANGLE);
        drawableNormal.setColor(theme.color(R.color.c_b2));
        drawableNormal.setCornerRadius(getResources().getDimension(R.dimen.r_3));

        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setShape(GradientDrawable.RECTANGLE);
        drawablePressed.setColor(theme.color(R.color.c_b2_p));
        drawablePressed.setCornerRadius(getResources().getDimension(R.dimen.r_3));

        // Pressed is added before the empty default for the same first-match reason, so the
        // pressed colour actually shows.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        stateListDrawable.addState(new int[]{}, drawableNormal);
        tvApply.setBackground(stateListDrawable);
        tvApply.setTextColor(theme.color(R.color.c_t3));

        vImageBar.setBackgroundColor(theme.color(R.color.c_navy));
        vSettingBar.setBackgroundColor(theme.color(R.color.c_navy));
        vShowMode.setBackgroundColor(theme.color(R.color.c_b3));
        vHomeMode.setBackgroundColor(theme.color(R.color.c_b3));

        tvWallpaper.setTextColor(theme.color(R.color.c_t1));
        tvGroup.setTextColor(theme.color(R.color.c_t1));

        tvShowMode.setTextColor(theme.color(R.color.c_t1));
        tvHomeMode.setTextColor(theme.color(R.color.c_t1));

        vModeBg.setBackgroundColor(theme.color(R.color.c_b3));
        int[][] statesBtn = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        int[] colorsBtn = new int[]{theme.color(R.color.c_t3), theme.color(R.color.c_t2)};
        ColorStateList cslBtn = new ColorStateList(statesBtn, colorsBtn);
        vAuto.setTextColor(cslBtn);
        vDark.setTextColor(cslBtn);
        vLight.setTextColor(cslBtn);
        // The adapter is only attached inside the posted runnable in onCreate, so a theme change
        // before then finds no ThemeStoreAdapter and skips it.
        if (vRecyclerView != null){
            RecyclerView.Adapter adapter = vRecyclerView.getAdapter();
            if (adapter instanceof ThemeStoreAdapter){
                ThemeStoreAdapter themeStoreAdapter = (ThemeStoreAdapter) adapter;
                themeStoreAdapter.onThemeChanged(theme);
            }
        }
        // Runs last so the channel-based hiding of the show-mode controls holds after the
        // recolouring above.
        refreshModeVisible();
    }
}
