/*
 * Drives a mirror-screen music player page for four play sources, "qplay", "xmly", "radio" and
 * "local", taken from the layer arguments or a stored preference. It binds the views and builds a
 * PlayingPresenter that reports back through the IPlaying callbacks. It then reshapes controls,
 * covers, titles and progress to fit the source. Button taps, OnWrcKeyListener keys, EventBus
 * string events and matched voice phrases all end in presenter calls such as next, prevous,
 * pauseOrResume or switchModel, while rewind and forward seeks are batched on the main handler
 * through RealSeekRunnable, which shares currentLength with the progress callbacks. onCreate sets
 * everything up and onDestroy releases the presenter, event subscription, pending handler work and
 * connect listener.
 */
package net.fennora.sytaren.music.ui.mirror.layer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.qqmusic.third.api.contract.Data;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.RunnableWithParameter;
import net.fennora.sytaren.ble.listener.OnWrcKeyListener;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MusicBaseLayer;
import net.fennora.sytaren.common.field.Motion;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.inter.ISettingChangeListener;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.model.HistoryPlayRecord;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.presenter.PlayingPresenter;
import net.fennora.sytaren.music.presenter.XMLYPlayingCallback;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.speech.MusicTipsForSpeechUtils;
import net.fennora.sytaren.music.utils.CBMusicUtils;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.music.view.ClickPlayStatusListener;
import net.fennora.sytaren.music.view.IPlaying;
import net.fennora.sytaren.music.view.PlayingListWindow;
import net.fennora.sytaren.music.view.QQPlayingListWindow;
import net.fennora.sytaren.music.widget.CircleProgressView;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.inter.IVoiceController;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IPlaying so the presenter can push playback state into the views, OnWrcKeyListener
 * for the key callbacks near the end, and IVoiceController so getMvwWords and mvwSuccess serve
 * voice commands; onSettingChangeListener and onDisconnect are left empty.
 */
public class MusicPlayingLayer extends MusicBaseLayer implements IPlaying, OnWrcKeyListener, ISettingChangeListener,IVoiceController {

    public static final String KEY_ENABLE_ANIM = "KEY_ENABLE_ANIM";
    /**
     * Voice patterns are applied with matches(), so the whole recognized text must equal one
     * alternative: a text equal to "暂停" hits STOP, while a longer sentence that merely contains it
     * does not. mvwSuccess tests EXIT_MUSIC, the back pattern and STOP before PLAY.
     */
    public static final Pattern STOP = Pattern.compile("(停止播放)|(暂停音乐)|(我要暂停)|(暂停)");
    public static final Pattern EXIT_MUSIC = Pattern.compile("(退出|关闭)音乐");
    public static final Pattern PLAY = Pattern.compile("(播放音乐)|(播放歌曲)|(我要播放)|(播放)|(继续播放)");
    public static final Pattern NEXT = Pattern.compile("(切歌)|(换首歌)|(下一[曲个首台])|换个节目");
    public static final Pattern PREVIOUS = Pattern.compile("上一[个曲首台]");
    public static final Pattern FAVOR = Pattern.compile("(收藏)|(收藏这首)|(收藏(这个|音乐|歌曲))|(我要收藏)|(加入收藏)");
    public static final Pattern UNFAVOR = Pattern.compile("(取消收藏)");
    public static final Pattern PLAY_MODE_SINGLE_LOOP = Pattern.compile("(单曲循环)|(循环这首歌)");
    public static final Pattern PLAY_MODE_ORDER = Pattern.compile("(顺序播放)|(列表循环)");
    public static final Pattern PLAY_HISTORY_LIST = Pattern.compile("(最近播放)|(播放历史)|(历史歌曲)|(历史音乐)");
    public static final Pattern MY_FAVOR = Pattern.compile("(我的收藏)");
    public static final Pattern PLAY_MODE_RANDOM = Pattern.compile("((随机)|(乱序))播[放歌]");
    public static final Pattern OPEN_PLAY_LIST = Pattern.compile("打开播放列表");
    /**
     * CLOSE_PLAY_LIST also accepts a bare "关闭"; because EXIT_MUSIC is tested first in mvwSuccess,
     * "关闭音乐" never reaches this pattern, and a full match only closes whichever list window is
     * open.
     */
    public static final Pattern CLOSE_PLAY_LIST = Pattern.compile("(关闭)|(返回)|(收起列表)|关闭列表|(关闭|收起)播放列表");
    /**
     * Both seek patterns accept the digits or the spelled number and either the character or "s"
     * as unit, so "快进15s" matches FAST_FORWARD_15S; the matching buttons are only pressed when
     * visible, which init limits to the "xmly" source.
     */
    public static final Pattern REWIND_15S = Pattern.compile("((后退)|(快退))((十五)|(15))((秒)|(s))");
    public static final Pattern FAST_FORWARD_15S = Pattern.compile("((前进)|(快进))((十五)|(15))((秒)|(s))");
    /**
     * Main-looper handler that carries the delayed seek runnable and posted UI updates; onDestroy
     * clears every pending message with removeCallbacksAndMessages(null) so nothing queued runs
     * after teardown.
     */
    @NonNull
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    public ViewGroup vRoot;
    public ViewGroup vCtrl;
    public ViewGroup vCoverContainer;
    public ImageView vBg;
    public LayerStandardTitleView vTitleView;
    public ImageView img_music_cover;
    public CircleProgressView vCircleProgress;
    public ImageView img_music_next, img_music_playpause, img_music_prev;
    public ImageView img_model;
    /**
     * Two list windows: mQQWindow serves "qplay", mWindow every other source; init hides the one
     * that does not belong to the current source.
     */
    public PlayingListWindow mWindow;
    public QQPlayingListWindow mQQWindow;
    public TextView tv_name;
    public TextView tv_src_name;
    public TextView tv_progress;
    public TextView tv_empty_page;
    public ImageView rl_play_list;
    /**
     * Start index read from the "position" argument (0 when absent) and refreshed from
     * MusicPlaying on an audio-list change event; it is handed to presenter.init.
     */
    public int position = 0;

    public ImageView mIvCollection;
    /**
     * Local copy of the favourite state that picks the collected or collect icon; updateIsFavi
     * sets it, the "qplay" favourite events toggle or set it, and the favour and unfavour voice
     * commands read it so they never press the button twice.
     */
    public boolean mCollected;
    public ImageView mIvRewind;
    public ImageView mIvForward;


    /**
     * Track length shown as the right half of the progress text; onTotalTimeGet and
     * playingTotalLength also use it as the circle maximum, except for radio where the maximum is
     * 0.
     */
    public int totalProgress = 0;
    /**
     * Last known position in milliseconds (setCurrentLyric divides it by 1000 for seconds); seeks
     * move it ahead of the player so repeated taps add up before the real seek runs.
     */
    public long currentLength;
    /**
     * Duration of the current AudioInfo, set in playingInfo; seekForward compares against it to
     * choose between wrapping and skipping, whereas totalProgress only drives the display.
     */
    public long totalLength;
    public PlayingPresenter presenter;
    /**
     * Shared Glide options (transparent placeholder and error, circle crop, full disk cache)
     * applied to every cover load; onCreate builds them before any cover can be shown.
     */
    public RequestBuilder<Bitmap> mRequestBuilder;
    public ViewGroup vListSwitch;
    public ImageView img_list_switcher;
    /**
     * Source from the arguments or the stored preference; getPlaySource falls back to the live
     * MusicPlaying type while this is empty.
     */
    public String mPlaySource;

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getStatFriendlyName() {
        return "音乐播放界面";
    }

    @NonNull
    @Override
    public String TAG() {
        return MusicPlayingLayer.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        // In portrait, type 4 gets the square layout and any other type the default mirror layout;
        // in landscape, type 1 gets the wide layout, type 2 the landscape square layout and
        // anything else the plain landscape layout, so landscape with type 4 lands on the plain
        // landscape one.
        int mirrorScreenType = OrientationManager.get().getMirrorScreenType(getContext());
        if (!OrientationManager.get().isLand(getContext())) {
            return mirrorScreenType == 4
                    ? R.layout.fragment_music_playing_mirror_square
                    : R.layout.fragment_music_playing_mirror;
        } else {
            return mirrorScreenType == 1 ? R.layout.fragment_music_playing_mirror_land_wide
                    : mirrorScreenType == 2 ? R.layout.fragment_music_playing_mirror_land_square
                    : R.layout.fragment_music_playing_mirror_land;
        }
    }

    @Override
    public String[] getBizTypes() {
        String qqmusic = "qqmusic_player";//QQMusic
        String ximaliya = "ximalaya_player";//XiMaLaYa
        String local = "audio_player";//Local
        String xmlyListPlayer = "ximalaya_list";//XMLYList
        String localListPlayer = "localmusic_player";// LocalList
        return new String[]{qqmusic, ximaliya, local, xmlyListPlayer, localListPlayer};
    }

    /**
     * Binds all views by id and attaches the click listeners; it must run before init, which
     * dereferences these fields directly. Only vListSwitch, img_list_switcher and vCtrl are
     * null-checked before use.
     */
    private void findView(@NonNull View view) {
        vBg = view.findViewById(R.id.iv_bg);
        vRoot = view.findViewById(R.id.cl_root);
        vTitleView = view.findViewById(R.id.title_view);
        vCoverContainer = view.findViewById(R.id.fl_cover_panel);
        tv_name = view.findViewById(R.id.tv_name);
        tv_src_name = view.findViewById(R.id.tv_src_name);
        img_model = view.findViewById(R.id.iv_model);
        rl_play_list = view.findViewById(R.id.rl_play_list);
        tv_progress = view.findViewById(R.id.tv_progress);
        tv_empty_page = view.findViewById(R.id.tv_empty_page);
        img_music_prev = view.findViewById(R.id.img_music_prev);
        img_music_next = view.findViewById(R.id.img_music_next);
        img_music_playpause = view.findViewById(R.id.img_music_playpause);
        vCircleProgress = view.findViewById(R.id.circle_progress_view);
        img_music_cover = view.findViewById(R.id.img_music_cover);
        // isWrcGuideShow always returns false, so the condition is always true and the previous
        // button stays visible whatever the orientation.
        img_music_prev.setVisibility(!isWrcGuideShow() || !OrientationManager.get().isPort(getContext()) ? View.VISIBLE : View.GONE);
        rl_play_list.setOnClickListener(mSingleClickListener);
        img_music_prev.setOnClickListener(mSingleClickListener);
        img_music_next.setOnClickListener(mSingleClickListener);
        img_music_playpause.setOnClickListener(mSingleClickListener);
        mIvCollection = view.findViewById(R.id.layer_xmly_play_iv_col);
        mIvRewind = view.findViewById(R.id.layer_xmly_play_iv_rewind);
        mIvForward = view.findViewById(R.id.layer_xmly_play_iv_forward);
        mWindow = view.findViewById(R.id.layer_xmly_play_iv_foreground);
        mQQWindow = view.findViewById(R.id.qq_list_window);
        vListSwitch = view.findViewById(R.id.fl_list_switcher);
        img_list_switcher = view.findViewById(R.id.img_list_switcher);
        vCtrl = view.findViewById(R.id.fl_ctrl);
        if (vListSwitch != null) {
            vListSwitch.setOnClickListener(mSingleClickListener);
            // The switcher hides while the mini bar is shown and no split mirror runs;
            // showPlayListIcon flips it again when split mirroring starts or stops.
            vListSwitch.setVisibility(MusicPlayingManager.get().isShowMiniBar() && !SplitMirrorManager.getInstance().onMirroring() ? View.GONE : View.VISIBLE);
        }
        // 设置标题
        tv_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely, and setSelected(true) is what lets the title's
        // marquee run.
        tv_name.setMarqueeRepeatLimit(-1);
        tv_name.setSelected(true);
    }


    /**
     * Resolves the effective source: the stored mPlaySource when set, otherwise the current music
     * type of the live MusicPlaying. With neither it returns mPlaySource as is, possibly null or
     * empty, and every source comparison then fails, for example isQQMusicPlay returns false.
     */
    private String getPlaySource() {
        if (TextUtils.isEmpty(mPlaySource)) {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                return musicPlaying.getCurrentMusicType();
            }
        }
        return mPlaySource;
    }


    /**
     * Rebuilds the page for the current source: refreshes the list window, pushes the source to
     * the presenter, then sets the visibility of seek buttons, progress, controls, mode button and
     * favourite button. For sources other than "qplay" it also restores the mode icon and either
     * the empty-state title or the current progress. It returns before any visibility change when
     * no MusicPlaying exists, and is called from onCreate, updatePlayingListSuccess and the
     * audio-list change event.
     */
    private void init() {
        L.d(TAG(), "init");
        // "qplay" refreshes its own window from the player's list; every other source initialises
        // the generic window with the source string.
        if (presenter.isQQMusicPlay()) {
            mQQWindow.onPlayListChanged();
        } else {
            mWindow.initData(getPlaySource());
        }
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying == null) {
            return;
        }
        if (presenter != null) {
            presenter.updatePlaySource(getPlaySource());
        }
        // Seek buttons appear only for "xmly", while the circle and text progress are hidden only
        // for "radio".
        mIvRewind.setVisibility("xmly".equals(getPlaySource()) ? View.VISIBLE : View.GONE);
        mIvForward.setVisibility("xmly".equals(getPlaySource()) ? View.VISIBLE : View.GONE);
        vCircleProgress.setVisibility("radio".equals(getPlaySource()) ? View.GONE : View.VISIBLE);
        tv_progress.setVisibility("radio".equals(getPlaySource()) ? View.GONE : View.VISIBLE);
        // show is true inside an Activity, outside landscape mirroring, or when the mini bar is on
        // without split mirroring; it gates the list button and, only for "radio", the whole
        // control strip.
        boolean show = getContext() instanceof Activity || !OrientationManager.get().isMirrorLand() || (MusicPlayingManager.get().isShowMiniBar() && !SplitMirrorManager.getInstance().onMirroring());
        if (null != vCtrl && "radio".equals(getPlaySource())) {
            vCtrl.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        rl_play_list.setVisibility(show ? View.VISIBLE : View.GONE);
        mIvCollection.setOnClickListener(mSingleClickListener);
        mIvRewind.setOnClickListener(mQuickClickListener);
        mIvForward.setOnClickListener(mQuickClickListener);
        // "qplay" always shows the mode and favourite buttons, with favourite state later supplied
        // by updateIsFavi and the favourite events; since isSuperWide is false, its list window
        // starts hidden.
        if ("qplay".equals(getPlaySource())) {
            img_model.setOnClickListener(mSingleClickListener);
            img_model.setVisibility(View.VISIBLE);
            mQQWindow.setVisibility(isSuperWide() ? View.VISIBLE : View.GONE);
            mWindow.setVisibility(View.GONE);
            mIvCollection.setVisibility(View.VISIBLE);
            tv_empty_page.setVisibility(View.GONE);
        } else {
            // isSuperWide returns false, so this always hides the generic window at init; the list
            // button or switcher opens it later.
            if (isSuperWide()) {
                mWindow.refreshDataAndSmoothScrollTo(getPlaySource());
                mWindow.setVisibility(View.VISIBLE);
            } else {
                mWindow.setVisibility(View.GONE);
            }
            mQQWindow.setVisibility(View.GONE);
            if ("radio".equals(getPlaySource())) {
                img_model.setImageResource(R.drawable.selector_play_order_mirror);
                img_model.setVisibility(View.GONE);
                mIvCollection.setVisibility(View.GONE);
            } else {
                img_model.setVisibility(View.VISIBLE);
                if ("xmly".equals(getPlaySource())) {
                    // For "xmly" the favourite button is offered only once an access token is
                    // stored; the empty default hides it.
                    String accessToken = SpMusicUtil.getString(getContext(), "xmly_access_token", "");
                    if (TextUtils.isEmpty(accessToken)) {
                        mIvCollection.setVisibility(View.GONE);
                    } else {
                        mIvCollection.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIvCollection.setVisibility(View.GONE);
                }
            }
            img_model.setOnClickListener(mSingleClickListener);
            // Restores the icon for this source's stored play mode; playingModel itself ignores
            // "qplay" and "radio".
            MusicPlaying.MusicPlayModel model = musicPlaying.getPlayModel(getPlaySource());
            playingModel(model, null);
            // With an empty playlist the title falls back to a per-source name, with any unmatched
            // type using the music_qq_music string, the empty page shows and the mode icon resets
            // to sequence. Otherwise progress is seeded from the presenter so the page is right
            // before the first timer tick.
            if (presenter.getPlayingList().isEmpty()) {
                if ("local".equals(musicPlaying.getCurrentMusicType())) {
                    tv_name.setText(getContext().getString(R.string.native_player));
                } else if ("xmly".equals(musicPlaying.getCurrentMusicType())) {
                    tv_name.setText(getContext().getString(R.string.network_xmly));
                } else if ("radio".equals(musicPlaying.getCurrentMusicType())) {
                    tv_name.setText(getContext().getString(R.string.network_radio));
                } else {
                    tv_name.setText(getContext().getString(R.string.music_qq_music));
                }
                tv_empty_page.setVisibility(View.VISIBLE);
                Theme theme = getTheme();
                img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_sequence));
            } else {
                tv_empty_page.setVisibility(View.GONE);
                currentLength = presenter.getCurrentTms();
                totalProgress = presenter.getTotalTms();
                setProgressTxt((int) currentLength, totalProgress);
                setCircleProgress((int) currentLength);
                vCircleProgress.setMax(totalProgress);
            }
        }
        // The volume is divided by 100 into a rate, so 60 gives 0.6; the 1.0f factor forces float
        // division, without which 60/100 would truncate to 0.
        musicPlaying.setVolumeChangeRate(1.0f * musicPlaying.getVolume() / 100);
    }

    @Override
    public void initSuccess() {
        // Only switches to the pause icon when the service reports playing; otherwise the icon
        // chosen earlier stays.
        if (MusicServiceManager.get().isPlaying())
            resume();
    }


    // region 数据加载
    private void initPresenter() {
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("position");
        }
        presenter = new PlayingPresenter(getContext(), getPlaySource());
        presenter.init(getContext(), this, position);
    }


    /**
     * Shows title, artist and cover for this page's source. When that source equals the playing
     * type the live album and track are used, otherwise the album and track kept for that source,
     * so a page opened for another source still shows that source's last track. Only "local",
     * "xmly" and "radio" albums are handled; any other source leaves the views unchanged.
     */
    public void loadCover() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            boolean isSameType = isSameType();
            AudioAlbum audioAlbum = isSameType ? musicPlaying.getPlayingAudioAlbum() : musicPlaying.getPlayingAudioAlbumByType(getPlaySource());
            AudioInfo audioInfo = isSameType ? musicPlaying.getPlayingAudioInfo() : musicPlaying.getAudioInfoByType(getPlaySource());
            if (audioAlbum != null && audioInfo != null) {
                L.i(TAG(), "playing audio is:" + audioInfo.getTitle());
                // Local tracks set title and artist here and take their cover from CBMusicUtils;
                // "xmly" and "radio" leave the text to playingInfo and only load the remote cover.
                if ("local".equals(audioAlbum.getSource())) {
                    tv_name.setText(audioInfo.getTitle());
                    tv_src_name.setText(audioInfo.getArtist());
                    CBMusicUtils.setLocalMusicCover(getContext(), img_music_cover, audioInfo, true);
                } else if ("xmly".equals(audioAlbum.getSource()) || "radio".equals(audioAlbum.getSource())) {
                    showXMLYCover(audioInfo);
                }
            } else {
                L.e(TAG(), "playing audio is null");
            }
        }
    }

    /**
     * Each timer tick only delegates to presenter.getCurrentTime; no view changes here.
     */
    @Override
    public void onTimerSchedule() {
        presenter.getCurrentTime();
    }

    /**
     * Radio gets a circle maximum of 0; text and circle are only redrawn when the total actually
     * changes, so repeated reports of 240000 redraw once.
     */
    @Override
    public void onTotalTimeGet(int time) {
        L.i(TAG(), "onTotalTimeGet : time = " + time);
        if (presenter.isRadioPlay()) {
            vCircleProgress.setMax(0);
        } else {
            vCircleProgress.setMax(time);
        }
        if (totalProgress != time) {
            totalProgress = time;
            setProgressTxt((int) currentLength, time);
            setCircleProgress((int) currentLength);
        }
    }

    /**
     * Stores the position, holds the circle at 0 for radio, then refreshes the lyric line and the
     * progress text; unlike playingProgress it does not check for a pending seek.
     */
    @Override
    public void onCurrentTimeGet(int time) {
        currentLength = time;
        L.i(TAG(), "onCurrentTimeGet : time = " + currentLength);
        if (presenter.isRadioPlay()) {
            setCircleProgress(0);
        } else {
            setCircleProgress((int) currentLength);
        }
        setCurrentLyric((int) currentLength);
        setProgressTxt((int) currentLength, totalProgress);
    }


    /**
     * Picks the icon from presenter.isMusicPlaying, so calling it while paused still shows the
     * play icon.
     */
    @Override
    public void resume() {
        Theme theme = getTheme();
        if (presenter.isMusicPlaying()) {
            img_music_playpause.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
        } else {
            img_music_playpause.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        }
    }

    /**
     * Only sets the play icon; resume restores the pause icon. The skipped tag is the one
     * seekRewind and seekForward pass to playPause, so their short pause leaves the button
     * unchanged until RealSeekRunnable resumes with "BTN_CLICK".
     */
    @Override
    public void pause(boolean isSuspend) {
        L.d(TAG(), "isSuspend == " + isSuspend);
        L.d(TAG(), "MusicPlayerStatusManager.getLastChangeStatFrom() == " + MusicPlayerStatusManager.getLastChangeStatFrom());
        // 快进/快退引起的暂停不刷新播放按钮
        if (!presenter.isMusicPlaying() && !TextUtils.equals(MusicPlayerStatusManager.getLastChangeStatFrom(), "MUSIC_SEEK")) {
            Theme theme = getTheme();
            img_music_playpause.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        }
    }

    @Override
    public void updatePlayingListSuccess() {
        // A successful list update rebuilds the whole page through init.
        init();
    }

    /**
     * Posted to the main handler so the toast is shown on the UI thread; only code -1 shows the
     * network toast, other codes are ignored.
     */
    @Override
    public void loadNoMore(int code) {
        mHandler.post(() -> {
            if (code == -1) {
                Toast.makeText(getContext(), R.string.stander_network_avoid, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onError(String msg) {
        MToast.show(getContext(), msg);
    }

    /**
     * Forces the button visible for "qplay", then records the state so theme changes and voice
     * commands keep the same icon.
     */
    @Override
    public void updateIsFavi(boolean isFavi) {
        if (isQQMusicPlay()) {
            mIvCollection.setVisibility(View.VISIBLE);
        }
        mCollected = isFavi;
        Theme theme = getTheme();
        mIvCollection.setImageDrawable(isFavi ?
                theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_collected)
                : theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_collect));
    }


    @Override
    public void serverError() {

    }

    /**
     * Mode 0 picks the sequence icon and 1 the single icon; any other value, negatives included,
     * picks random.
     */
    @Override
    public void onPlayModeChanged(int mode) {
        Theme theme = getTheme();
        if (mode == 0) {
            img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_sequence));
        } else if (mode == 1) {
            img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_single));
        } else {
            img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_random));
        }
    }


    @Override
    public void setLoadingMoreList(int category) {

    }

    /**
     * A null list is ignored despite the annotation; otherwise the generic window's adapter is
     * refreshed.
     */
    @Override
    public void refreshList(@NonNull List<AudioInfo> audioList) {
        if (audioList == null) {
            return;
        }
        mWindow.refreshAdapterList(audioList);
    }

    /**
     * Only an empty list acts: it reruns init through updatePlayingListSuccess so the empty state
     * appears; non-empty lists change nothing here.
     */
    @Override
    public void onlyRefreshList(@Nullable List<AudioInfo> audioList) {
        if (audioList != null) {
            mHandler.post(() -> {
                if (audioList.size() == 0) {
                    updatePlayingListSuccess();
                }
            });
        }
    }

    /**
     * Fills title, artist, favourite and cover from the presenter's current AudioInfo for sources
     * other than "qplay", whose metadata comes through onSongChanged. A missing track or empty
     * title leaves the old text, although the empty page is already hidden.
     */
    @Override
    public void playingInfo(boolean isDefaultCover) {
        tv_empty_page.setVisibility(View.GONE);
        if (isQQMusicPlay()) {
            return;
        }
        AudioInfo audioInfo = presenter.getAudioInfo();
        if (audioInfo == null || TextUtils.isEmpty(audioInfo.getTitle())) {
            return;
        }
        tv_name.setText(audioInfo.getTitle());
        // Kept apart from totalProgress because seekForward needs the track duration for its
        // end-of-track check.
        totalLength = audioInfo.getDuration();
        if ("xmly".equals(getPlaySource()) || "radio".equals(getPlaySource())) {
            tv_src_name.setText(TextUtils.isEmpty(audioInfo.getArtist()) ? "" : audioInfo.getArtist());
            L.d(TAG(), "is_favourite = " + audioInfo.is_favourite());
            if ("xmly".equals(getPlaySource())) {
                updateIsFavi(audioInfo.is_favourite());
            }
            loadCover();
        } else if ("local".equals(getPlaySource())) {
            tv_src_name.setText(audioInfo.getArtist());
            loadCover();
        } else if ("qplay".equals(getPlaySource())) {
            tv_src_name.setText(audioInfo.getArtist());
            if (isDefaultCover) {
                showDefaultCover();
            } else {
                loadCover();
            }
        }
    }

    /**
     * Ignored for "qplay"; for radio the circle maximum is 0 while totalProgress still records the
     * length for the text.
     */
    @Override
    public void playingTotalLength(long totalLen) {
        if (isQQMusicPlay()) {
            return;
        }
        L.v(TAG(), "playingTotalLength->length=" + totalLen);
        totalProgress = (int) totalLen;
        if (presenter.isRadioPlay()) {
            vCircleProgress.setMax(0);
        } else {
            vCircleProgress.setMax((int) totalLen);
        }
    }

    /**
     * While a seek is pending, player progress is dropped so the target shown by seekRewind or
     * seekForward is not overwritten by the old position; once the runnable has run, updates flow
     * again.
     */
    @Override
    public void playingProgress(long currentLen, int pro) {
        if (isQQMusicPlay()) {
            return;
        }
        L.v(TAG(), "playingProgress: " + currentLen);
        if (mRealSeekRunnable.isRunning()) {
            L.d(TAG(), "mRealSeekRunnable is running");
        } else {
            if (presenter.isRadioPlay()) {
                setCircleProgress(0);
            } else {
                setCircleProgress((int) currentLen);
            }
            currentLength = currentLen;
            setProgressTxt((int) currentLen, totalProgress);
        }
    }

    /**
     * "qplay" and "radio" never change the mode icon here; for other sources a null or unknown
     * model leaves the icon as it is.
     */
    @Override
    public void playingModel(MusicPlaying.MusicPlayModel model, String str) {
        if ("qplay".equals(getPlaySource()) || "radio".equals(getPlaySource())) {
            return;
        }
        Theme theme = getTheme();
        if (model == MusicPlaying.MusicPlayModel.Order) {
            img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_sequence));
        } else if (model == MusicPlaying.MusicPlayModel.Single) {
            img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_single));
        } else if (model == MusicPlaying.MusicPlayModel.Random) {
            img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_random));
        }
    }

    @Override
    public void playingBufferProgress(int pro) {

    }


    /**
     * The pos argument is not used; the highlighted row always comes from the presenter's own
     * playing position.
     */
    @Override
    public void playingPosition(int pos) {
        if (presenter == null) {
            return;
        }
        int currentPosition = presenter.getPlayingPosition();
        mWindow.setPlayingPosition(currentPosition);
    }

    /**
     * Resets progress to 0/0 and the generic list window, except for "qplay".
     */
    @Override
    public void clearAllStatus() {
        if (!isQQMusicPlay()) {
            setCircleProgress(0);
            setProgressTxt(0, 0);
            mWindow.clearAllStatus();
        }
    }

    /**
     * Only radio reacts: the circle switches to its buffering state and the button shows play, set
     * from the raw resource rather than through the current theme.
     */
    @Override
    public void onHlsException() {
        if (vCircleProgress != null && presenter.isRadioPlay()) {
            L.d(TAG(), " onHlsException, buffering");
            vCircleProgress.buffering();
            img_music_playpause.setImageResource(R.drawable.theme_ivi_gatherhome_ic_play);
        }
    }
    // endregion

    public final void setCurrentLyric(int time) {
        String msg = presenter.getLyricFromTime(time / 1000);
        if (!TextUtils.isEmpty(msg)) {
            if (tv_name.getText() != null && msg.equals(tv_name.getText().toString())) {
                return;
            }
            L.i(TAG(), "current lyric  = " + msg);
            tv_name.setText(msg);
        }
    }

    /**
     * Both values go through MusicUtils.convertMusicDur2Time and are joined as "current/total";
     * callers pass milliseconds cast to int.
     */
    public final void setProgressTxt(int currentTime, int duration) {
        L.v(TAG(), "setProgressTxt() progress: " + currentTime + " totalProgress: " + duration);
        String info = String.format("%s/%s", MusicUtils.convertMusicDur2Time(currentTime),
                MusicUtils.convertMusicDur2Time(duration));
        tv_progress.setText(info);
    }


    /**
     * One shared instance so removeCallbacks can cancel an earlier posted seek before reposting.
     */
    public final RealSeekRunnable mRealSeekRunnable = new RealSeekRunnable();

    /**
     * Debounced seek: setParameter stores the target and marks it pending, run seeks the presenter
     * there, resumes with "BTN_CLICK" and clears the flag, and playingProgress reads isRunning to
     * hold progress back meanwhile. Three forward taps within 500 ms from 60000 post a single run
     * that seeks to 105000.
     */
    public class RealSeekRunnable implements RunnableWithParameter<Long> {
        public boolean mIsRunning;
        public long mLength;

        private RealSeekRunnable() {
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public void run() {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            // If the presenter or MusicPlaying is gone the seek is skipped, yet the pending flag
            // is still cleared so progress updates resume.
            if (presenter != null && musicPlaying != null) {
                presenter.seekTo(mLength);
                musicPlaying.playResume("BTN_CLICK");
            }
            mIsRunning = false;
        }

        @Override
        public void setParameter(Long length) {
            mLength = length;
            mIsRunning = true;
        }

        @Override
        public Long getParameter() {
            return mLength;
        }
    }

    /**
     * Shared click handler built with 500 passed to OnSingleClickListener. Transport and mode
     * buttons first refuse an empty list for non-"qplay" sources. Every button then needs a
     * MusicPlaying and a stored album parsed from preference JSON: a parse exception always drops
     * the click, while a null album is tolerated only for "qplay".
     */
    @Nullable
    public final OnSingleClickListener mSingleClickListener = new OnSingleClickListener(500) {
        @Override
        public void onSingleClick(@NonNull View view) {
            if (view.getId() == R.id.iv_model || view.getId() == R.id.img_music_prev || view.getId() == R.id.img_music_next || view.getId() == R.id.img_music_playpause) {
                if (!isQQMusicPlay() && presenter.getPlayingList().isEmpty()) {
                    Theme theme = getTheme();
                    img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_sequence));
                    MToast.show(getContext(), R.string.empty_music_list);
                    return;
                }
            }
            if (MusicPlayingManager.get().getMusicPlaying() == null) {
                return;
            }
            AudioAlbum album;
            try {
                // The album key follows the source, with separate keys for "qplay", "xmly" and
                // "radio" and SP_PLAYING_ALBUM for everything else, "local" included.
                if (TextUtils.equals(getPlaySource(), "qplay")) {
                    album = GsonUtils.fromJson(SpMusicUtil.getString(getContext(), "SP_QQ_PLAYING_ALBUM", ""), AudioAlbum.class);
                } else if (TextUtils.equals(getPlaySource(), "xmly")) {
                    album = GsonUtils.fromJson(SpMusicUtil.getString(getContext(), "SP_XMLY_PLAYING_ALBUM", ""), AudioAlbum.class);
                } else if (TextUtils.equals(getPlaySource(), "radio")) {
                    album = GsonUtils.fromJson(SpMusicUtil.getString(getContext(), "SP_RADIO_PLAYING_ALBUM", ""), AudioAlbum.class);
                } else {
                    album = GsonUtils.fromJson(SpMusicUtil.getString(getContext(), "SP_PLAYING_ALBUM", ""), AudioAlbum.class);
                }
            } catch (Exception ignore) {
                return;
            }
            if (album == null && !isQQMusicPlay()) {
                return;
            }
            if (view.getId() == R.id.img_music_next) {
                presenter.next("BTN_CLICK");
            } else if (view.getId() == R.id.img_music_prev) {
                presenter.prevous("BTN_CLICK");
            } else if (view.getId() == R.id.iv_model) {
                presenter.switchNextModel();
                resetClickTime();
            } else if (view.getId() == R.id.img_music_playpause) {
                presenter.pauseOrResume("BTN_CLICK", 2);
            } else if (view.getId() == R.id.layer_xmly_play_iv_col) {
                presenter.addOrCancelCollection();
            } else if (view.getId() == R.id.layer_xmly_play_iv_rewind) {
                // A seek is refused with a toast when the presenter's current source differs from
                // this page's source or the network is off.
                if (!TextUtils.equals(getPlaySource(), presenter.getCurrentPlaySource())) {
                    MToast.show(R.string.music_source_not_xmly);
                    return;
                }
                if (!NetUtils.isOpenNetWork(getContext())) {
                    MToast.show(getContext(), R.string.stander_network_avoid);
                    return;
                }
                seekRewind();
            } else if (view.getId() == R.id.layer_xmly_play_iv_forward) {
                if (!TextUtils.equals(getPlaySource(), presenter.getCurrentPlaySource())) {
                    MToast.show(getContext(), R.string.music_source_not_xmly);
                    return;
                }
                if (!NetUtils.isOpenNetWork(getContext())) {
                    MToast.show(getContext(), R.string.stander_network_avoid);
                    return;
                }
                seekForward();
            } else if (view.getId() == R.id.rl_play_list || view.getId() == R.id.fl_list_switcher) {
                if (isQQMusicPlay()) {
                    mQQWindow.setVisibility(View.VISIBLE);
                } else {
                    mWindow.refreshDataAndSmoothScrollTo(getPlaySource());
                    mWindow.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Same seek checks as the shared handler, but built with 0 instead of 500; init attaches it to
     * the rewind and forward buttons, and RealSeekRunnable merges taps that land within 500 ms.
     */
    @Nullable
    public final View.OnClickListener mQuickClickListener = new OnSingleClickListener(0) {
        @Override
        public void onSingleClick(@NonNull View view) {
            if (view.getId() == R.id.layer_xmly_play_iv_rewind) {
                if (!TextUtils.equals(getPlaySource(), presenter.getCurrentPlaySource())) {
                    MToast.show(getContext(), R.string.music_source_not_xmly);
                    return;
                }
                if (!NetUtils.isOpenNetWork(getContext())) {
                    MToast.show(getContext(), R.string.stander_network_avoid);
                    return;
                }
                seekRewind();
            } else if (view.getId() == R.id.layer_xmly_play_iv_forward) {
                if (!TextUtils.equals(getPlaySource(), presenter.getCurrentPlaySource())) {
                    MToast.show(getContext(), R.string.music_source_not_xmly);
                    return;
                }
                if (!NetUtils.isOpenNetWork(getContext())) {
                    MToast.show(getContext(), R.string.stander_network_avoid);
                    return;
                }
                seekForward();
            }
        }
    };

    public final boolean isQQMusicPlay() {
        return TextUtils.equals("qplay", getPlaySource());
    }

    /**
     * Always false, so list windows start hidden and are closed on pause and back press.
     */
    public static boolean isSuperWide() {
        return false;
    }

    public String getmPlaySource() {
        return mPlaySource;
    }

    /**
     * Uses only the stored mPlaySource, case-insensitively and without fallback, so an empty
     * stored source returns false even while MusicPlaying exists.
     */
    public final boolean isSamePlaySourceWithMusicPlaying() {
        if (TextUtils.isEmpty(mPlaySource)) {
            return false;
        }
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        return musicPlaying != null && mPlaySource.equalsIgnoreCase(musicPlaying.getCurrentMusicType());
    }

    /**
     * Unlike the method above it uses the fallback source and returns true when no MusicPlaying
     * exists; a null source returns false. loadCover uses it to choose live or per-source track
     * data.
     */
    public final boolean isSameType() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            String playingSource = getPlaySource();
            return playingSource != null && playingSource.equalsIgnoreCase(musicPlaying.getCurrentMusicType());
        }
        return true;
    }

    /**
     * Order matters: the source must be known before initPresenter and getPlaySource, the Glide
     * options before any cover load, and the views and presenter before init, which dereferences
     * both. The EventBus guard avoids a second registration, and the QQMusicApi listener added
     * here is removed in onDestroy.
     */
    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        if (getArguments() != null) {
            mPlaySource = getArguments().getString("source");
        }
        if (TextUtils.isEmpty(mPlaySource)) {
            // Arguments win; otherwise the last played type from preferences is used, and the
            // empty string remains if none was saved.
            mPlaySource = SpMusicUtil.getString(getContext(), "SP_MUSIC_PLAYED_TYPE", "");
        }
        mRequestBuilder = Glide.with(view).asBitmap()
                .error(android.R.color.transparent)
                .placeholder(android.R.color.transparent)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        findView(view);
        initPresenter();
        init();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        QQMusicApi.getInstance(getContext()).addConnectListener(mConnectListener);
    }

    /**
     * Only a disconnect is acted on: a page opened for "qplay" finishes itself, and pages for
     * other sources stay.
     */
    @NonNull
    public final QQMusicApi.OnConnectListener mConnectListener = new QQMusicApi.OnConnectListener() {
        @Override
        public void onConnect() {

        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnectFailed() {

        }

        @Override
        public void onDisconnect() {
            if (TextUtils.equals(mPlaySource, "qplay")) {
                finish();
            }
        }
    };

    /**
     * Re-syncs on return: pushes the source to the presenter, refreshes metadata (for "qplay" by
     * passing CURRENT_PLAY_SONG to presenter.onSongChanged), shows the pause icon when playing and
     * refreshes the voice page domain.
     */
    @Override
    public void onResume() {
        super.onResume();
        L.d(TAG(), "MusicPlayingLayer-->onResume");
        presenter.updatePlaySource(getPlaySource());
        if (isQQMusicPlay()) {
            presenter.onSongChanged(QQConstant.CURRENT_PLAY_SONG, true);
        } else {
            playingInfo(false);
        }
        if (MusicServiceManager.get().isPlaying()) {
            resume();
        }
        MVWPresenter.getInstance().updatePageDomain();
    }

    /**
     * Teardown mirrors onCreate: the presenter is destroyed, EventBus unregistered, null passed to
     * setPlayingPresenter, the handler cleared (which also cancels a pending seek), the voice
     * domain refreshed and the connect listener removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            musicPlaying.setPlayingPresenter(null);
        }
        mHandler.removeCallbacksAndMessages(null);
        MVWPresenter.getInstance().updatePageDomain();
        QQMusicApi.getInstance(getContext()).removeConnectListener(mConnectListener);
    }

    /**
     * Delivered on the main thread. An audio-list change rebuilds the page and, only when the
     * stored source matches the playing one, re-inits the presenter at MusicPlaying's current
     * index. QQ_FAVOURITE_STATE_CHANGE flips mCollected without checking, while the add and remove
     * events act only on "qplay" and are ignored when the state already matches, so duplicates
     * change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if (EventConstants.DOWNLOAD_COMPLETE.VALUE.equals(event)) {
            presenter.refreshDownloadList();
        } else if (EventConstants.MUSIC_SPEECH_CHANGE_AUDIOLIST.VALUE.equals(event)) {
            init();
            if (presenter != null) {
                if (isSamePlaySourceWithMusicPlaying()) {
                    MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                    if (musicPlaying != null) {
                        position = musicPlaying.getCurrentPosition();
                    }
                    presenter.init(getContext(), this, position);
                } else {
                    L.e(TAG(), "is not same playSource with MusicPlaying");
                }
            }
        } else if (EventConstants.ON_GET_PIC_COMPLETE.VALUE.equals(event)) {
            mHandler.post(this::loadCover);
        } else if (EventConstants.QQ_FAVOURITE_STATE_CHANGE.VALUE.equals(event)) {
            Theme theme = getTheme();
            mCollected = !mCollected;
            mIvCollection.setImageDrawable(mCollected ?
                    theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_collected)
                    : theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_collect));
        } else if (EventConstants.QQ_ADD_FAVOURITE.VALUE.equals(event)) {
            if (mCollected) return;
            if (!"qplay".equals(getPlaySource())) {
                L.e(TAG(), "QQ_ADD_FAVOURITE wrong play type");
                return;
            }
            presenter.updateFavouriteState(true);
            Theme theme = getTheme();
            mCollected = true;
            mIvCollection.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_collected));
        } else if (EventConstants.QQ_REMOVE_FAVOURITE.VALUE.equals(event)) {
            if (!mCollected) return;
            if (!"qplay".equals(getPlaySource())) {
                L.e(TAG(), "QQ_ADD_FAVOURITE wrong play type");
                return;
            }
            presenter.updateFavouriteState(false);
            Theme theme = getTheme();
            mCollected = false;
            mIvCollection.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_collect));
        }
    }


    /**
     * Moves 15 s back, clamped at 0: from 9000 the target is 0, from 60000 it is 45000. An "xmly"
     * track with an empty play URL that is neither free nor authorized is handed to
     * startPlayAudioInfo without seeking. Otherwise playback pauses with the "MUSIC_SEEK" tag, any
     * pending seek is cancelled and reposted 500 ms later, and the UI shows the target at once.
     */
    public final void seekRewind() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if ("xmly".equals(musicPlaying.getCurrentMusicType())) {
            if (musicPlaying.getMPlayingAudioInfo().getPlay_url().isEmpty() && !musicPlaying.getMPlayingAudioInfo().is_free() && !musicPlaying.getMPlayingAudioInfo().isIs_authorized()) {
                musicPlaying.startPlayAudioInfo("seekForward");
                return;
            }
        }
        long backLen = currentLength - 15 * 1000;
        if (backLen < 0) {
            backLen = 0;
        }
        currentLength = backLen;
        if (presenter != null) {
            mRealSeekRunnable.setParameter(backLen);
            mHandler.removeCallbacks(mRealSeekRunnable);
            musicPlaying.playPause("MUSIC_SEEK");
            mHandler.postDelayed(mRealSeekRunnable, 500);
            setProgressTxt((int) currentLength, totalProgress);
            setCircleProgress((int) currentLength);
        }
    }

    /**
     * Moves 15 s ahead with the same "xmly" guard and batching as seekRewind. Reaching totalLength
     * depends on the play model: Single sets the target to 1, near the start; any other mode
     * disables the button, drops the pending seek, skips through forwardNext and re-enables it
     * after 500. At 200000 of 210000 the target 215000 takes this branch, and a totalLength of 0
     * sends every tap there.
     */
    public final void seekForward() {
        long forwardLen = currentLength + 15 * 1000;
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if ("xmly".equals(musicPlaying.getCurrentMusicType())) {
            if (musicPlaying.getMPlayingAudioInfo().getPlay_url().isEmpty() && !musicPlaying.getMPlayingAudioInfo().is_free() && !musicPlaying.getMPlayingAudioInfo().isIs_authorized()) {
                musicPlaying.startPlayAudioInfo("seekForward");
                return;
            }
        }
        if (forwardLen >= totalLength) {
            if (musicPlaying.getPlayModel() == MusicPlaying.MusicPlayModel.Single) {
                forwardLen = 1;
            } else {
                mIvForward.setClickable(false);
                mHandler.removeCallbacks(mRealSeekRunnable);
                // Cleared by hand because the removed runnable will not run to clear it, and
                // playingProgress would otherwise keep ignoring updates.
                mRealSeekRunnable.mIsRunning = false;
                forwardNext();
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    mIvForward.setClickable(true);
                }, 500);
                return;
            }
        }
        L.d(TAG(), "seekForward currentLength = " + currentLength);
        currentLength = forwardLen;
        if (presenter != null) {
            mRealSeekRunnable.setParameter(forwardLen);
            mHandler.removeCallbacks(mRealSeekRunnable);
            musicPlaying.playPause("MUSIC_SEEK");
            mHandler.postDelayed(mRealSeekRunnable, 500);
            setProgressTxt((int) currentLength, totalProgress);
            setCircleProgress((int) currentLength);
        }
    }

    /**
     * For an "xmly" page playing an "xmly" track, it saves a skip record for the current track (1
     * played second, content type 1, start and end both now) and schedules a history upload with
     * delay 2 * 60 = 120, ignoring its result. In every case presenter.next runs after delay 60.
     * Integer.parseInt throws NumberFormatException on a non-numeric album or track id.
     */
    public final void forwardNext() {
        L.d(TAG(), "forwardNext");

        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            AudioInfo audioInfo = musicPlaying.getPlayingAudioInfo();
            String playSource = getPlaySource();
            if ("xmly".equalsIgnoreCase(playSource) && "xmly".equalsIgnoreCase(audioInfo.getType())) {
                HistoryPlayRecord record = new HistoryPlayRecord();
                record.setAlbum_id(Integer.parseInt(audioInfo.getAlbumId()));
                record.setTrack_id(Integer.parseInt(audioInfo.getId()));
                record.setStarted_at(System.currentTimeMillis());
                record.setEnded_at(System.currentTimeMillis());
                record.setPlayed_secs(1);
                record.setContent_type(1);
                XMLYPlayingCallback.get().saveSkipPlayRecord(record);

                CBThreadPoolExecutor.runOnMainThread(() -> {
                    // 延时上报播放记录
                    MusicSource.get().uploadHistory().subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
                }, 2 * 60);
            }
        }

        CBThreadPoolExecutor.runOnMainThread(() -> {
            presenter.next("BTN_CLICK");
        }, 60);
    }

    public final void setCircleProgress(int progress) {
        vCircleProgress.setProgress(progress);
    }

    public final boolean isWrcGuideShow() {
        return false;
    }

    /**
     * Loads a transparent colour through the shared options, leaving an empty circular cover.
     */
    private void showDefaultCover() {
        Glide.with(getContext()).load(android.R.color.transparent).apply(mRequestBuilder).into(img_music_cover);
    }

    /**
     * Uses the track cover, or the album cover when the track has none; any exception while
     * starting the load falls back to the empty cover.
     */
    private void showXMLYCover(AudioInfo audioInfo) {
        try {
            String cover = audioInfo.getCover();
            String url = TextUtils.isEmpty(cover) ? audioInfo.getAlbumCover() : cover;
            Glide.with(getContext()).load(url).apply(mRequestBuilder).into(img_music_cover);
        } catch (Exception ignored) {
            showDefaultCover();
        }
    }

    /**
     * Runs on the main thread. Showing needs both isShow and the mini bar: the list button (and
     * the control strip for "radio") appears and the switcher hides; any other case does the
     * reverse. Split mirror start passes false and stop passes true.
     */
    public final void showPlayListIcon(boolean isShow) {
        CBThreadPoolExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShow && MusicPlayingManager.get().isShowMiniBar()) {
                    rl_play_list.setVisibility(View.VISIBLE);
                    if (null != vCtrl && "radio".equals(getPlaySource())) {
                        vCtrl.setVisibility(View.VISIBLE);
                    }
                    if (vListSwitch != null) {
                        vListSwitch.setVisibility(View.GONE);
                    }
                } else {
                    if (vListSwitch != null) {
                        vListSwitch.setVisibility(View.VISIBLE);
                    }
                    rl_play_list.setVisibility(View.GONE);
                    if (null != vCtrl && "radio".equals(getPlaySource())) {
                        vCtrl.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Only "qplay" uses this; state 4 shows the pause icon and zeroes the circle for radio, and
     * every other state shows play.
     */
    @Override
    public void onStateChanged(int state) {
        if (!isQQMusicPlay()) {
            return;
        }
        L.i(TAG(), "onStateChanged->" + state);
        Theme theme = getTheme();
        if (state == 4) {
            img_music_playpause.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
            if (vCircleProgress != null && presenter.isRadioPlay()) {
                setCircleProgress(0);
            }
        } else {
            img_music_playpause.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        }
    }

    /**
     * Only an "addToFavourite" failure with code 7 is surfaced, as the not-logged-in toast; other
     * errors are ignored.
     */
    @Override
    public void onExecuteError(String action, int errorCode) {
        if (TextUtils.equals(action, "addToFavourite") && errorCode == 7) {
            MToast.show(getContext(), R.string.toast_qq_not_login);
        }
    }

    /**
     * New songs on sources other than "qplay" reset circle and text to 0 until fresh times arrive.
     */
    @Override
    public void onPlayNewSong() {
        if (isQQMusicPlay()) {
            return;
        }
        setCircleProgress(0);
        setProgressTxt(0, 0);
    }

    /**
     * Only "qplay": shows the title, the singer's title or empty text, and the album cover URI or
     * the empty cover when the song has no album, then notifies the QQ list window.
     */
    @Override
    public void onSongChanged(@Nullable Data.Song info) {
        if (!isQQMusicPlay()) {
            return;
        }
        if (info == null) {
            L.e(TAG(), "song is null");
            return;
        }
        L.d(TAG(), "playingInfo(QQ) : " + info.getTitle());
        tv_name.setText(info.getTitle());
        if (info.getSinger() == null) {
            tv_src_name.setText("");
        } else {
            tv_src_name.setText(info.getSinger().getTitle());
        }
        if (info.getAlbum() == null) {
            showDefaultCover();
        } else {
            String imgUrl = info.getAlbum().getCoverUri();
            showQQMusicCover(imgUrl);
        }
        mQQWindow.onSongChanged();
    }

    public final void showQQMusicCover(String imgUrl) {
        Glide.with(getContext()).load(imgUrl).apply(mRequestBuilder).into(img_music_cover);
    }

    @Override
    public void onPlayListChanged() {
        if (mQQWindow != null) {
            mQQWindow.onPlayListChanged();
        }
    }

    @Override
    public void onSettingChangeListener(String key, int status) {

    }


    /**
     * Each key press installs a fresh ClickPlayStatusListener that only reports a statistics
     * action on success, then issues the command tagged "WRC_CLICK"; returning true consumes the
     * key.
     */
    @Override
    public boolean onRightUpKey(int keyCode) {
        presenter.setClickStatusListener(new ClickPlayStatusListener() {
            @Override
            public void clickPlaySuccess(@NonNull AudioAlbum album, AudioInfo info) {
                MobclickAgent.onAction(NewMotion.GLOBAL_WRC_CLICK, Motion.MUSIC_PALYER_NEXT_F.toString());
            }

            @Override
            public void clickPlayFail() {

            }
        });
        presenter.next("WRC_CLICK");
        return true;
    }

    @Override
    public boolean onLeftUpKey(int keyCode) {
        presenter.setClickStatusListener(new ClickPlayStatusListener() {
            @Override
            public void clickPlaySuccess(@NonNull AudioAlbum album, AudioInfo info) {
                MobclickAgent.onAction(NewMotion.GLOBAL_WRC_CLICK, Motion.MUSIC_PALYER_PRE_F.toString());
            }

            @Override
            public void clickPlayFail() {

            }
        });
        presenter.prevous("WRC_CLICK");
        return true;
    }

    /**
     * This key only records a statistics action, yet still consumes the key.
     */
    @Override
    public boolean onLeftDownKey(int keyCode) {
        MobclickAgent.onAction(NewMotion.GLOBAL_WRC_CLICK, Motion.MUSIC_PALYER_MORE_F.toString());
        return true;
    }

    @Override
    public boolean onRightDownKey(int keyCode) {
        presenter.setClickStatusListener(new ClickPlayStatusListener() {
            @Override
            public void clickPlaySuccess(@NonNull AudioAlbum album, AudioInfo info) {
                MobclickAgent.onAction(NewMotion.GLOBAL_WRC_CLICK, Motion.MUSIC_PALYER_PLAYPAUSE_F.toString());
            }

            @Override
            public void clickPlayFail() {

            }
        });
        presenter.pauseOrResume("WRC_CLICK", 2);
        return true;
    }

    /**
     * Center and mini keys return -1 or false, so they are not consumed here.
     */
    @Override
    public int onCenterKey(int keyCode) {
        return -1;
    }

    @Override
    public boolean onMiniLeftKey(int keyCode) {
        return false;
    }

    @Override
    public boolean onMiniRightKey(int keyCode) {
        return false;
    }

    @Override
    public int onMiniCenterKey(int keyCode) {
        return -1;
    }

    /**
     * Leaving the page closes an open list window; with isSuperWide false the check always passes.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isQQMusicPlay()) {
            if (mQQWindow.getVisibility() == View.VISIBLE && !isSuperWide()) {
                mQQWindow.setVisibility(View.GONE);
            }
        } else {
            if (mWindow.getVisibility() == View.VISIBLE && !isSuperWide()) {
                mWindow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back first closes an open list window and consumes the press; only with no window open does
     * the base layer handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (isQQMusicPlay()) {
            if (mQQWindow.getVisibility() == View.VISIBLE && !isSuperWide()) {
                mQQWindow.setVisibility(View.GONE);
                return true;
            }
        } else {
            if (mWindow.getVisibility() == View.VISIBLE && !isSuperWide()) {
                mWindow.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onSplitMirrorStart() {
        super.onSplitMirrorStart();
        showPlayListIcon(false);
    }

    @Override
    public void onSplitMirrorStop() {
        super.onSplitMirrorStop();
        showPlayListIcon(true);
    }

    @Override
    public void onDisconnect() {

    }

    /**
     * Reapplies every themed drawable and text colour; favourite, play/pause and mode icons are
     * rebuilt from mCollected, presenter.isMusicPlaying and getCurrentModel (0 sequence, 1 single,
     * else random) so they keep their current meaning. Both list windows are themed too.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        vCoverContainer.setBackground(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_default));
        tv_name.setTextColor(theme.color(R.color.c_t12));
        tv_src_name.setTextColor(theme.color(R.color.c_t13));
        tv_progress.setTextColor(theme.color(R.color.c_t13));
        mIvRewind.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_reduce));
        mIvForward.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_add));
        mIvCollection.setImageDrawable(mCollected ?
                theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_collected)
                : theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_collect));
        vCircleProgress.onThemeChanged(theme);
        rl_play_list.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_list));
        img_music_prev.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_prev));
        img_music_prev.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_button_music_block));
        img_music_next.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_next));
        img_music_next.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_button_music_block));
        if (presenter != null && presenter.isMusicPlaying()) {
            img_music_playpause.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
        } else {
            img_music_playpause.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        }
        img_music_playpause.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_button_music_block));
        if (presenter != null) {
            int model = presenter.getCurrentModel();
            if (model == 0) {
                img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_sequence));
            } else if (model == 1) {
                img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_single));
            } else {
                img_model.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_random));
            }
        }
        if (img_list_switcher != null) {
            img_list_switcher.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_list_unfold));
        }
        mQQWindow.onThemeChanged(theme);
        mWindow.onThemeChanged(theme);
    }

    public final Theme getTheme() {
        return ThemeManager.get().getTheme(getContext());
    }

    /**
     * Wake words offered while this page is active and matched in mvwSuccess; phrases with no
     * pattern here, such as "正序排列" and "倒序排列", fall through to whichever list window is visible.
     */
    @Override
    public List<String> getMvwWords() {
        return Arrays.asList(
                "顺序播放",
                "列表循环",
                "随机播放",
                "乱序播放",
                "单曲循环",
                "收藏歌曲",
                "收藏音乐",
                "加入收藏",
                "取消收藏",
                "后退十五秒",
                "快进十五秒",
                "上一台",
                "下一台",
                "正序排列",
                "倒序排列",
                "换个节目",
                "退出音乐",
                "关闭音乐"
        );
    }

    /**
     * Returns true when the phrase was handled. Exit and back come first, then play control,
     * favourites, play modes, list and seek; most actions post a performClick so they pass the
     * same checks as a tap. OPEN_PLAY_LIST returns true only when the switcher is visible,
     * otherwise it falls through to the list windows.
     */
    @Override
    public boolean mvwSuccess(String s, IProcessInterceptor interceptor) {
        L.e(TAG(), "text ==  " + s);
        if (EXIT_MUSIC.matcher(s).matches()) {
            // Pauses only when isOriginalPlaying reports playback, then pops every layer.
            if (MusicPlayerStatusManager.isOriginalPlaying()) {
                this.presenter.pauseOrResume("BTN_CLICK", 2);
            }
            LayerManager.get().popAll();
            return true;
        }
        if (ITxzController.BACK.matcher(s).matches()) {
            vTitleView.post(() -> vTitleView.performClick());
            return true;
        }
        if (STOP.matcher(s).matches()) {
            if (MusicPlayerStatusManager.isOriginalPlaying()) {
                img_music_playpause.post(() -> img_music_playpause.performClick());
            }
            return true;
        }
        if (PLAY.matcher(s).matches()) {
            if (!MusicPlayerStatusManager.isOriginalPlaying()) {
                img_music_playpause.post(() -> img_music_playpause.performClick());
            }
            return true;
        }
        // isSingleSong returns a toast text when switching is not possible; an empty result means
        // the click is posted.
        if (NEXT.matcher(s).matches()) {
            String toastStr = MusicTipsForSpeechUtils.isSingleSong();
            if (TextUtils.isEmpty(toastStr)) {
                img_music_next.post(() -> img_music_next.performClick());
            } else {
                MToast.show(getContext(), toastStr);
            }
            return true;
        }
        if (PREVIOUS.matcher(s).matches()) {
            String toastStr = MusicTipsForSpeechUtils.isSingleSong();
            if (TextUtils.isEmpty(toastStr)) {
                img_music_prev.post(() -> img_music_prev.performClick());
            } else {
                MToast.show(getContext(), toastStr);
            }
            return true;
        }
        // Favour and unfavour click only when the button is visible and the state differs, so
        // repeating a command does not undo it.
        if (FAVOR.matcher(s).matches()) {
            if (mIvCollection.getVisibility() == View.VISIBLE) {
                if (!mCollected) {
                    mIvCollection.post(() -> mIvCollection.performClick());
                }
            } else {
                MToast.show(getContext(), "不支持该操作");
            }
            return true;
        }
        if (UNFAVOR.matcher(s).matches()) {
            if (mIvCollection.getVisibility() == View.VISIBLE) {
                if (mCollected) {
                    mIvCollection.post(() -> mIvCollection.performClick());
                }
            } else {
                MToast.show(getContext(), "不支持该操作");
            }
            return true;
        }

        // getLoopString receives a code per mode (22 single, 23 order, 25 random) and the phrase;
        // an empty reply means the mode is applied through setPlayMode.
        if (PLAY_MODE_SINGLE_LOOP.matcher(s).matches()) {
            String toastStr = MusicTipsForSpeechUtils.getLoopString(22, s);
            if (TextUtils.isEmpty(toastStr)) {
                setPlayMode(MusicPlaying.MusicPlayModel.Single);
            } else {
                MToast.show(getContext(), toastStr);
            }
            return true;
        }
        if (PLAY_MODE_ORDER.matcher(s).matches()) {
            String toastStr = MusicTipsForSpeechUtils.getLoopString(23, s);
            if (TextUtils.isEmpty(toastStr)) {
                setPlayMode(MusicPlaying.MusicPlayModel.Order);
            } else {
                MToast.show(getContext(), toastStr);
            }
            return true;
        }
        if (PLAY_MODE_RANDOM.matcher(s).matches()) {
            String toastStr = MusicTipsForSpeechUtils.getLoopString(25, s);
            if (TextUtils.isEmpty(toastStr)) {
                setPlayMode(MusicPlaying.MusicPlayModel.Random);
            } else {
                MToast.show(getContext(), toastStr);
            }
            return true;
        }
        if (OPEN_PLAY_LIST.matcher(s).matches()) {
            if (vListSwitch != null && vListSwitch.getVisibility() == View.VISIBLE) {
                vListSwitch.post(() -> vListSwitch.performClick());
                return true;
            }
        } else if (CLOSE_PLAY_LIST.matcher(s).matches()) {
            if (mQQWindow.getVisibility() == View.VISIBLE) {
                mQQWindow.setVisibility(View.GONE);
            }
            if (mWindow.getVisibility() == View.VISIBLE) {
                mWindow.setVisibility(View.GONE);
            }
            return true;
        } else if (REWIND_15S.matcher(s).matches()) {
            if (mIvRewind.getVisibility() == View.VISIBLE) {
                mIvRewind.post(() -> mIvRewind.performClick());
            } else {
                L.d(TAG(), "only visible for rewind");
            }
            return true;
        } else if (FAST_FORWARD_15S.matcher(s).matches()) {
            if (mIvForward.getVisibility() == View.VISIBLE) {
                mIvForward.post(() -> mIvForward.performClick());
            } else {
                L.d(TAG(), "only visible for forward");
            }
            return true;
        }
        // Unmatched phrases go to the generic list window first, then the "qplay" one, and only to
        // a visible window.
        if (mWindow != null && mWindow.getVisibility() == View.VISIBLE) {
            return mWindow.mvwSuccess(s, interceptor);
        }
        if (mQQWindow != null && mQQWindow.getVisibility() == View.VISIBLE) {
            return mQQWindow.mvwSuccess(s, interceptor);
        }
        return false;
    }

    /**
     * init hides the mode button for "radio", so play-mode commands there show the unsupported
     * toast instead of switching.
     */
    public final void setPlayMode(MusicPlaying.MusicPlayModel mode) {
        if (img_model.getVisibility() == View.VISIBLE) {
            presenter.switchModel(mode);
        } else {
            MToast.show(getContext(), "不支持该操作");
        }
    }
}
