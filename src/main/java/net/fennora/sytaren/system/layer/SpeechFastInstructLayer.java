/*
 * Shows the voice assistant's example commands in two three-column grids: general commands and
 * navigation commands. onCreate binds the views, then initData fills itemList and navList from a
 * stored engine setting and feature flags, then initRecycleView attaches adapters and spacing. The
 * order matters: initData hides the navigation views, so it must run after they are bound, and
 * both lists are filled before the adapters are built on them. Theme changes recolour both section
 * headings.
 */
package net.fennora.sytaren.system.layer;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.FastInstructAdapter;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.SpUtil;

/**
 * @Description 语音助手常用指令页面
 */

public class SpeechFastInstructLayer extends BaseLayer {
    public TextView tvCommonTag;
    public RecyclerView rcvItem;
    public RecyclerView rcvNav;
    public TextView tvNaviTag;
    /**
     * 普通指令
     */
    public final List<String> itemList = new ArrayList<>();
    /**
     * 导航指令
     */
    public final List<String> navList = new ArrayList<>();

    public int rightMargin;

    @Override
    public String TAG() {
        return "SpeechFastInstructLayer";
    }

    @Override
    public int getLayoutId() {
        // The layout resource is chosen by the orientation at inflation time.
        if (OrientationManager.get().isLand(getContext())) {
            return R.layout.layer_speech_fast_instruct_land;
        }
        return R.layout.layer_speech_fast_instruct_port;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        tvCommonTag.setTextColor(theme.color(R.color.c_t12));
        tvNaviTag.setTextColor(theme.color(R.color.c_t12));
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        tvCommonTag = view.findViewById(R.id.tv_common_tag);
        rcvItem = view.findViewById(R.id.rcv_item);
        rcvNav = view.findViewById(R.id.rcv_nav);
        tvNaviTag = view.findViewById(R.id.tv_navi_tag);
        initData();
        initRecycleView();
    }

    /**
     * True when either navigation flag in the customization config is set; this gates the
     * navigation phrases in itemList and the visibility of the navigation section.
     */
    public final boolean supportNav() {
        return CustomMadeManager.config().supportNavi() || CustomMadeManager.config().supportBaiduNavi();
    }

    private void initData() {
        // Defaults to -1 when nothing is stored, so supportSendMsg is true for every value except
        // 2; with 2 stored, the three phrases ending in XXX are left out.
        int veManager = SpUtil.getInt(getContext(), "KEY_SPEECH_ENGINE", -1);
        boolean supportSendMsg = false;
        if (veManager != 2) {
            supportSendMsg = true;
        }
        // The destination phrase needs both navigation support and send-message support.
        if (supportNav() && supportSendMsg) {
            itemList.add("导航去XXX");
        }
        if (supportSendMsg) {
            itemList.add("我想听XXX");
            if (KeyConfig.get().supportTelephone()) {
                itemList.add("打电话给XXX");
            }
        }
        if (supportNav()) {
            itemList.add("打开地图");
            itemList.add("打开导航");
        }
        if (KeyConfig.get().supportTelephone()) {
            itemList.add("打开电话");
        }
        boolean supportQQMusic;
        // SDK builds read the QQ Music flag from KeyConfig; other builds ask ChannelUtil with the
        // context.
        if (Config.isSdk()) {
            supportQQMusic = KeyConfig.get().supportQQMusic();
        } else {
            supportQQMusic = ChannelUtil.isQQMusicEnable(getContext());
        }
        if (supportQQMusic) {
            itemList.add("打开QQ音乐");
        } else {
            L.d(TAG(), "QQMusic is not support");
        }
        // These six entries are added in every case, after the conditional ones, so they always
        // end the general grid.
        itemList.add("打开本地音乐");
        itemList.add("打开网络电台");
        itemList.add("打开喜马拉雅");
        itemList.add("返回首页/主页");
        itemList.add("回到首页/主页");
        itemList.add("打开播放器");

        // The three map-control phrases need supportNavi itself, so the Baidu flag alone does not
        // add them; the five entries after this block are always added.
        if (CustomMadeManager.config().supportNavi()) {
            navList.add("放大/缩小地图");
            navList.add("打开/关闭路况");
            navList.add("车头朝上/北朝上");
        }
        navList.add("重新规划");
        navList.add("查看全程");
        navList.add("预览全程");
        navList.add("取消/退出导航");
        navList.add("关闭/结束导航");
        // Only the heading and grid are hidden; navList is still filled and initRecycleView still
        // gives it an adapter.
        if (!supportNav()) {
            tvNaviTag.setVisibility(View.GONE);
            rcvNav.setVisibility(View.GONE);
        }
    }

    public final void initRecycleView() {
        // Both grids use 3 columns, which the decoration's position % 3 test relies on.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        rcvItem.setLayoutManager(layoutManager);

        GridLayoutManager navLayoutManager = new GridLayoutManager(getContext(), 3);
        rcvNav.setLayoutManager(navLayoutManager);

        FastInstructAdapter fastInstructAdapter = new FastInstructAdapter(getContext(), itemList);
        rcvItem.setAdapter(fastInstructAdapter);

        FastInstructAdapter navInstructAdapter = new FastInstructAdapter(getContext(), navList);
        rcvNav.setAdapter(navInstructAdapter);

        // rcvItem has no width before its first layout, so the spacing is computed in a
        // global-layout callback, and the listener removes itself first so the callback runs once.
        rcvItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rcvItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The width is captured once, so a later resize of rcvItem does not change the
                // spacing.
                final int width = rcvItem.getWidth();
                RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

                        // Position % 3 == 2 is the third column, which gets no right gap; columns
                        // 0 and 1 get width / 30. For example, width 900 gives a 30 px gap after
                        // columns 0 and 1 only.
                        if (position % 3 == 2) {
                            outRect.right = 0;
                        } else {
                            outRect.right = width / 30;
                        }
                    }
                };
                rcvItem.addItemDecoration(decoration);
                // The same decoration instance goes on rcvNav, so the navigation grid is spaced
                // from rcvItem's width, not its own.
                rcvNav.addItemDecoration(decoration);
            }
        });
    }
}
