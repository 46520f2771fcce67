/*
 * Shows an audio home screen as a grid of six entries and opens a child layer for each, reached
 * either by a tap through MainLayerAdapter or by a recognised voice phrase in mvwSuccess; both
 * routes end in onClick with the same indices 0 to 5. onCreate finds the views and wires the
 * adapter and the two title actions. onResume and the split-mirror callbacks call adJuestLayer to
 * recompute columns and margins once the background has a width. needLogin guards every entry
 * except the daily one, and the second title action logs out after confirmation and pauses
 * playback in most cases.
 */
package net.fennora.sytaren.music.ui.mirror.xmly.main;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.base.mirror.OnTitleActionClickListener;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.inter.StandardOnActionListener;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.data.source.http.HttpSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.model.QQMusicHomeModel;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.bought.XmlyPurLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.collection.XmlyCollectionLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.daily.XmlyDailyListenLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.history.XmlyHistoryLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.recommendations.XmlyRecommendLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.search.XmlySearchLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.subscribe.XmlySubscribeLayer;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.IVoiceController;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class XmlyMainLayer extends MusicChildLayer implements IVoiceController {
    public RecyclerView mRecycleView;
    public LayerStandardTitleView vTitleView;
    @Nullable
    public RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Replaced each time adJuestLayer runs and read by the page-scroll voice commands; null until
     * the first posted layout pass has run.
     */
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Matches only a whole phrase, either 退出音乐 or 关闭音乐.
     */
    public final static Pattern EXIT_MUSIC = Pattern.compile("(退出|关闭)音乐");
    public MainLayerAdapter mAdapter;
    public ConstraintLayout cl_bg;

    /**
     * needLogin shows its own prompts and returns true when no login exists, so the search layer
     * is pushed only for a logged-in user.
     */
    public final OnTitleActionClickListener mSearchClickListener = (view) -> {
        if (needLogin()) {
            return;
        }
        final LayerManagerImpl fragmentLayerManager = getFragmentLayerManager();
        if (fragmentLayerManager != null) {
            fragmentLayerManager.add(new XmlySearchLayer());
        }
    };
    /**
     * Unlike needLogin, this returns silently when no login exists, since the exit action is
     * hidden in that state by initAction2.
     */
    public final OnTitleActionClickListener mExitClickListener = (view) -> {
        if (HttpSource.needLogin(getContext())) {
            return;
        }
        MirrorStandardDialog dialog = DialogFactory.createDialog(MirrorStandardDialog.class);
        if (dialog != null) {
            dialog.setTitle(R.string.xmly_exit_title);
            dialog.setContent(R.string.xmly_exit_tips);
            dialog.setEnterText(R.string.easy_conn_dialog_ok);
            dialog.setCancelText(R.string.easy_conn_dialog_cancel);
            dialog.setActionListener(new StandardOnActionListener() {
                @Override
                public void onEnterClick() {
                    // Logs out and hides the exit action at once, so the title bar agrees with
                    // what initAction2 would show.
                    HttpSource.logout(getContext());
                    vTitleView.setAction2Visibility(View.GONE);
                    // 退出当前正在播放的xmly音频专辑 停止播放
                    final MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                    if (musicPlaying != null) {
                        AudioAlbum playingAudioAlbum = musicPlaying.getPlayingAudioAlbum();
                        if (playingAudioAlbum != null) {
                            // When the playing album has this id or its source is "radio", the
                            // method returns before pausing, so that playback keeps going after
                            // logout.
                            if ("1000000002".equals(playingAudioAlbum.getId())) {
                                return;
                            }
                            if ("radio".equals(playingAudioAlbum.getSource())) {
                                return;
                            }
                        }
                    }
                    // Also reached when nothing is playing or no album is known, so pause is
                    // requested in those cases too.
                    MusicServiceManager.get().pause("LOGOUT");
                }
            });
            dialog.show();
        }
    };

    /**
     * Runs after posting to cl_bg, so its width is read once layout has had a chance to measure
     * it. Worked example at 1 px per dp with a 1200 px container and the mini bar shown: 35% is
     * 420, capped at 300, giving 900, minus 16 gives 884. Columns are (884 - 20) / 138 = 6 and
     * each side margin is (884 - 6*128 - 5*10) / 2 = 33.
     */
    private void adJuestLayer() {
        cl_bg.post(new Runnable() {
            @Override
            public void run() {
                int width = cl_bg.getWidth();
                final int mirrorContainWidth = MusicPlayingManager.get().getMirrorContainWidth();
                // A width of 0 means layout has not happened, and a width equal to the container
                // means the layer fills it; both fall back to a width derived from the container.
                if (width == 0 || width == mirrorContainWidth) {
                    if (MusicPlayingManager.get().isShowMiniBar()) {
                        double right_w = mirrorContainWidth * 0.35;
                        width = (int) (mirrorContainWidth - (right_w >= ScreenUtils.dp2px(getContext(), 300)
                                ? ScreenUtils.dp2px(getContext(), 300) : right_w));
                        width = width - ScreenUtils.dp2px(getContext(), 16);
                    }else {
                        width = MusicPlayingManager.get().getMirrorContainWidth();
                    }
                }

                int size_en = ScreenUtils.dp2px(getContext(), 128) ;
                int size = size_en  + ScreenUtils.dp2px(getContext(), 10);
                int spanCount = (width - ScreenUtils.dp2px(getContext(), 20)) / (size);
                int marginLeft = (width - size_en * spanCount - (spanCount - 1) * ScreenUtils.dp2px(getContext(), 10)) / 2;
                L.d(TAG(), "spanCount:" + spanCount + "   margin:" + marginLeft + "   size:" + size + "   width:" + width);

                // Only a non-Activity context gets computed margins, spacing and column count; an
                // Activity always gets three columns.
                if (!(getContext() instanceof Activity)) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mRecycleView.getLayoutParams();
                    layoutParams.setMarginStart(marginLeft);
                    layoutParams.setMarginEnd(marginLeft);
                    mRecycleView.setLayoutParams(layoutParams);

                    // The old decoration is removed first so repeated calls do not stack extra
                    // spacing between cells.
                    if (mItemDecoration != null) {
                        mRecycleView.removeItemDecoration(mItemDecoration);
                        mItemDecoration = null;
                    }
                    mItemDecoration = new QQMusicHomeModel.SpacesItemDecoration(spanCount, ScreenUtils.dp2px(getContext(), 10));
                    mRecycleView.addItemDecoration(mItemDecoration);
                    layoutManager = new GridLayoutManager(getContext(), spanCount);
                    mRecycleView.setLayoutManager(layoutManager);
                } else {
                    layoutManager = new GridLayoutManager(getContext(), 3);
                    mRecycleView.setLayoutManager(layoutManager);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        if (!(getContext() instanceof Activity)) {
            return R.layout.layer_xmly_main_x;
        } else {
            return R.layout.layer_xmly_main_y;
        }
    }

    @Override
    public String[] getBizTypes() {
        return new String[]{"ximalaya_home_page"};
    }

    @Override
    public List<String> getMvwWords() {
        // Holds the six entry names and the two exit phrases; the search, page and extra purchase
        // phrasings handled in mvwSuccess are not in this list.
        return Arrays.asList("每日必听", "精选频道", "历史播放记录", "我的订阅", "我的收藏",
                "我的已购", "退出音乐", "关闭音乐");
    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    /**
     * Both page patterns must match the whole recognised text.
     */
    public Pattern prePage = Pattern.compile("上一页");
    public Pattern nextPage = Pattern.compile("下一页");

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        L.d(TAG(), "text: " + text);
        if (EXIT_MUSIC.matcher(text).matches()) {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            // Playback is paused only when original playback is running; the "qplay" type is
            // paused through QQMusicApi, any other type through playPause. The layer then goes
            // back either way.
            if (musicPlaying != null && MusicPlayerStatusManager.isOriginalPlaying()) {
                if ("qplay".equals(musicPlaying.getCurrentMusicType())) {
                    QQMusicApi.getInstance(getContext()).pause("ASR");
                } else {
                    musicPlaying.playPause("ASR");
                }
            }
            vTitleView.post(() -> vTitleView.performBack());
            return true;
        }

        int code = -1;
        if ("每日必听".equals(text)) {
            code = 0;
        } else if ("精选频道".equals(text)) {
            code = 1;
        } else if ("历史播放记录".equals(text)) {
            code = 2;
        } else if ("我的订阅".equals(text)) {
            code = 3;
        } else if ("我的收藏".equals(text)) {
            code = 4;
        } else if ("我的已购".equals(text) || "我的已够".equals(text)
                || "我的以后".equals(text) || "我的一个".equals(text)) {
            code = 5;
        } else if ("搜索".equals(text)) {
            vTitleView.post(() -> vTitleView.performAction());
            return true;
        } else if (prePage.matcher(text).matches()) {
            // Scrolling only happens in landscape; in portrait the command is consumed without
            // effect.
            mRecycleView.post(() -> { // 横屏时有用到
                if (OrientationManager.get().isLand(getContext())) {
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(0);
                    }
                }
            });
            return true;
        } else if (nextPage.matcher(text).matches()) {
            mRecycleView.post(() -> { // 横屏时有用到
                if (OrientationManager.get().isLand(getContext())) {
                    if (layoutManager != null) {
                        // Scrolls to the index one less than the number of child views currently
                        // attached to the RecyclerView.
                        layoutManager.scrollToPosition(mRecycleView.getChildCount() - 1);
                    }
                }
            });
            return true;
        }
        if (code == -1) {
            return super.mvwSuccess(text, interceptor);
        }
        // Copied into an effectively final local so the lambda can capture it.
        int finalCode = code;
        mRecycleView.post(() -> onClick(finalCode));
        return true;

    }

    /**
     * The network check comes first, so offline taps only show a toast. Entry 0 opens without a
     * login check; entries 1 to 5 need needLogin to return false, and any other position does
     * nothing.
     */
    private void onClick(int position) {
        if (!NetUtils.isOpenNetWork(getContext())) {
            MToast.show(R.string.stander_network_avoid);
        } else {
            if (position == 0) {
                final LayerManagerImpl fragmentLayerManager = getFragmentLayerManager();
                if (fragmentLayerManager != null) {
                    fragmentLayerManager.add(new XmlyDailyListenLayer());
                }
            } else {
                if (needLogin()) {
                    return;
                }
                LayerManagerImpl fragmentLayerManager = getFragmentLayerManager();
                if (position == 1) {// 精选频道
                    if (fragmentLayerManager != null) {
                        fragmentLayerManager.add(new XmlyRecommendLayer());
                    }
                } else if (position == 2) {// 历史播放
                    if (fragmentLayerManager != null) {
                        fragmentLayerManager.add(new XmlyHistoryLayer());
                    }
                } else if (position == 3) {// 我的订阅
                    if (fragmentLayerManager != null) {
                        fragmentLayerManager.add(new XmlySubscribeLayer());
                    }
                } else if (position == 4) {// 我的收藏
                    if (fragmentLayerManager != null) {
                        fragmentLayerManager.add(new XmlyCollectionLayer());
                    }
                } else if (position == 5) { // 我的已购
                    if (fragmentLayerManager != null) {
                        fragmentLayerManager.add(new XmlyPurLayer());
                    }
                }
            }
        }
    }

    /**
     * Returns false only when a login exists. Otherwise an offline device gets a toast, while an
     * online one gets a dialog on a non-Activity context and a log line on an Activity; online, it
     * also posts an EventCenter event keyed "xmly_login_none" on the default EventBus. It returns
     * true in all three cases.
     */
    public final boolean needLogin() {
        if (HttpSource.needLogin(getContext())) {
            if (!NetUtils.isOpenNetWork(getContext())) {
                MToast.show(R.string.stander_network_avoid);
            } else {
                if (getContext() instanceof Activity) {
                    L.d(TAG(), "phone view not need show confirm dialog");
                } else {
                    MirrorStandardDialog dialog = DialogFactory.createDialog(MirrorStandardDialog.class);
                    if (dialog != null) {
                        dialog.setTitle(R.string.notice);
                        dialog.setContent(R.string.sync_in_phone);
                        dialog.setCenterEnterText(R.string.enter_ok);
                        dialog.show();
                    }
                }
                EventCenter<String> eventCenter = new EventCenter<>(1400, "xmly_login_none");
                EventBus.getDefault().post(eventCenter);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        vTitleView = view.findViewById(R.id.title_view);
        mRecycleView = view.findViewById(R.id.layer_xmly_main_recycle_view);
        cl_bg = view.findViewById(R.id.cl_bg);
        mAdapter = new MainLayerAdapter(getContext());
        mAdapter.setListener(this::onClick);
        mRecycleView.setAdapter(mAdapter);
        vTitleView.setOnTitleActionClickListener(mSearchClickListener);
        vTitleView.setOnTitleAction2ClickListener(mExitClickListener);
    }

    /**
     * Shows the exit action only while a login exists.
     */
    public void initAction2() {
        if (HttpSource.needLogin(getContext())) {
            vTitleView.setAction2Visibility(View.GONE);
        } else {
            vTitleView.setAction2Visibility(View.VISIBLE);
        }
    }
    @Override
    public void onResume() {
        // Recomputes the grid, syncs history and refreshes the exit action each time the layer
        // returns to the front.
        super.onResume();
        adJuestLayer();
        MusicSource.get().justSyncHistory(getContext());
        initAction2();
    }

    @Override
    public void onSplitMirrorStart() {
        super.onSplitMirrorStart();
        adJuestLayer();
    }

    @Override
    public void onSplitMirrorStop() {
        super.onSplitMirrorStop();
        adJuestLayer();
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        mAdapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public String TAG() {
        return "XmlyMainLayer";
    }
}
