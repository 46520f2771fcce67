/*
 * Shows a now-playing bar for one music source, chosen by the `source` XML attribute, in two
 * interchangeable layouts: a full bar and a mini window. For "local", "xmly" and "radio", the
 * title, list and progress come from JSON and integers stored through SpMusicUtil. For "qplay",
 * the view is updated by the song, state and time callbacks instead. Taps and recognised voice
 * phrases pass through isPlayListNotEmpty before reaching MirrorPlayBarPresenter. The presenter is
 * built in the constructor, initialised on attach and destroyed on detach, while the theme
 * listener is added and removed at the same two points.
 */
package net.fennora.sytaren.music.ui.mirror;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.presenter.MirrorPlayBarPresenter;
import net.fennora.sytaren.music.qplay.QPlayConstants;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicController;
import net.fennora.sytaren.music.speech.MusicTipsForSpeechUtils;
import net.fennora.sytaren.music.utils.CBMusicUtils;
import net.fennora.sytaren.music.view.IPlaying;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.IVoiceController;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OutlineProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * Mirror 音乐控制条，兼容本地音乐、喜马拉雅、电台与 QPlay
 */
public class MirrorPlayBar extends FrameLayout
        implements IPlaying, OnThemeChangedListener, IVoiceController {
    public static final String TAG = "MirrorPlayBar";
    /**
     * Each voice pattern is tested with matches(), so it must cover the whole recognised text; a
     * phrase with extra words falls through to the next check, or to a false result.
     */
    public static final Pattern OPEN_SCREEN_PLAYER = Pattern.compile("(打开)?(播放器|播放(页面|界面))");
    public static final Pattern STOP = Pattern.compile("(停止播放)|(暂停音乐)|(我要暂停)|(暂停)");
    public static final Pattern PLAY = Pattern.compile("(播放音乐)|(播放歌曲)|(我要播放)|(播放)|(继续播放)|(开始播放)");
    public static final Pattern NEXT = Pattern.compile("(切歌)|(换首歌)|(下一曲)|(下一个)|(下一首)");
    public static final Pattern PREVIOUS = Pattern.compile("(上一个)|(上一曲)|(上一首)");


    /**
     * Null when the attribute is unset. Values other than "local", "xmly" and "radio" make the
     * stored-info lookups return null, an empty list or zero progress.
     */
    @Nullable
    public final String mMusicSource;
    public ConstraintLayout mRootView;
    public View flNext, flPre, flPlayPause;
    public View flNext_mini, flPre_mini, flPlayPause_mini;
    public View mPlayBarView;
    public View mPlayMiniView;
    public ImageView mPlayToolNextIv;
    public ImageView mPlayToolPreIv;
    public ImageView mPlayToolPausePlayIv;
    public ImageView mPlayToolNextIvMini;
    public ImageView mPlayToolPreIvMini;
    public ImageView mPlayToolPausePlayIvMini;
    public ImageView mPlayToolCoverIv;
    public ImageView mPlayToolCoverIvMini;
    public TextView mAudioTitleTv;//歌曲名
    public TextView mAudioAuthorTv;//歌手
    /**
     * The bar layout shows progress through this image's drawable level rather than through a
     * ProgressBar; see playingProgress for the scaling.
     */
    public ImageView vProgress;
    public TextView tv_lyric,tv_singer;
    /**
     * Mini-window progress, driven by the same clamped 0 to 100 value as vProgress.
     */
    public ProgressBar vMiniProgress;
    /**
     * Built once in init from the context, this view and the source; it receives every playback
     * command and is destroyed in onDetachedFromWindow.
     */
    @Nullable
    public MirrorPlayBarPresenter mPresenter;
    /**
     * Track length for the qplay path, in the same unit as the argument of onCurrentTimeGet. Zero
     * means unknown: it blocks the percent calculation and triggers a request for the total.
     */
    public int mQQTotalTime = 0;

    public MirrorPlayBar(@NonNull Context context) {
        this(context, null);
    }

    public MirrorPlayBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorPlayBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The source is read before init runs, because init hands it to the presenter; the
        // TypedArray is recycled as soon as the string has been copied out.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MirrorPlayBar);
        mMusicSource = typedArray.getString(R.styleable.MirrorPlayBar_source);
        typedArray.recycle();
        init();
    }

    private Theme getTheme() {
        return ThemeManager.get().getTheme(getContext());
    }

    private void init() {
        L.d(TAG, "init->mMusicSource is:" + mMusicSource);
        // Inflating with this view as root adds the layout as children, which is why the later
        // findViewById calls made on this view find the fl_ buttons.
        View mContainer = View.inflate(getContext(), R.layout.view_mini_or_bar_container, this);
        mRootView = mContainer.findViewById(R.id.view_root_mirror_play_contain);
        mPlayBarView = mContainer.findViewById(R.id.view_mirror_bar);
        mPlayMiniView = mContainer.findViewById(R.id.view_mirror_window);
        mPlayToolCoverIv = mContainer.findViewById(R.id.img_playtool_cover);
        mPlayToolCoverIvMini = mContainer.findViewById(R.id.img_playtool_cover_mini);
        // Tapping either container, outside its buttons, opens the player page through the shared
        // click listener.
        mPlayBarView.setOnClickListener(mClickListener);
        mPlayMiniView.setOnClickListener(mClickListener);
        tv_lyric = mContainer.findViewById(R.id.tv_lyric);
        tv_singer = mContainer.findViewById(R.id.tv_singer);
        mPlayToolPreIv = mContainer.findViewById(R.id.img_playtool_pre);
        mPlayToolPreIvMini = mContainer.findViewById(R.id.img_playtool_pre_mini);
        mPlayToolPausePlayIv = mContainer.findViewById(R.id.img_playtool_playpause);
        mPlayToolPausePlayIvMini = mContainer.findViewById(R.id.img_playtool_playpause_mini);
        mPlayToolNextIv = mContainer.findViewById(R.id.img_playtool_next);
        mPlayToolNextIvMini = mContainer.findViewById(R.id.img_playtool_next_mini);
        mAudioTitleTv = mContainer.findViewById(R.id.tv_audio_title);
        // Placeholder text stays until refreshAudioInfo or onSongChanged supplies a real title.
        mAudioTitleTv.setText(R.string.no_song);
        tv_lyric.setText(R.string.no_song);
        mAudioAuthorTv = mContainer.findViewById(R.id.tv_audio_author);
        flPre = findViewById(R.id.fl_playtool_pre);
        flPre_mini = findViewById(R.id.fl_playtool_pre_mini);
        flPre_mini.setOnClickListener(mClickListener);
        flPlayPause_mini = findViewById(R.id.fl_playtool_playpause_mini);
        flPlayPause_mini.setOnClickListener(mClickListener);
        flNext_mini = findViewById(R.id.fl_playtool_next_mini);
        flNext_mini.setOnClickListener(mClickListener);
        flPre.setOnClickListener(mClickListener);

        flPlayPause = findViewById(R.id.fl_playtool_playpause);
        flPlayPause.setOnClickListener(mClickListener);
        flNext = findViewById(R.id.fl_playtool_next);
        flNext.setOnClickListener(mClickListener);

        vProgress = mContainer.findViewById(R.id.view_progress);
        vMiniProgress = mContainer.findViewById(R.id.view_progress_mini);
        // The themed progress drawable must be in place before playingProgress can set its level.
        vProgress.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_mirror_play_bar_progress));
        mPresenter = new MirrorPlayBarPresenter(getContext(), this, mMusicSource);
        // Although the arguments are zero, playingProgress replaces them with the stored percent
        // for non-QQ playback, so this shows the last saved position. Posting delays the call
        // until construction has finished.
        if (!mPresenter.isQQMusicPlay() && !mPresenter.isViewAndPlayingSourceSame()) {
            post(() -> {
                playingProgress(0, 0);
            });
        }
        // Rounds the mini cover's corners using the R_3 dimension.
        OutlineProvider.clipRoundRect(mPlayToolCoverIvMini, R.dimen.R_3);
    }


    /**
     * Updates the lyric line only when the lookup returns non-empty text that differs from what is
     * already shown. An empty result keeps the previous line, or the title, rather than blanking
     * the view.
     */
    private void setCurrentLyric(int current) {
        // Integer division by 1000 happens before the lookup; for example, 65400 becomes 65.
        String lyric = mPresenter.getLyricFromTime(current/1000);
        L.i(TAG, "current lyric  = " + lyric);
        if (TextUtils.isEmpty(lyric)) {
            return;
        }
        if (tv_lyric.getText() != null && lyric.equals(tv_lyric.getText().toString())) {
            return;
        }
        tv_lyric.setText(lyric);
    }


    /**
     * One listener serves every tappable view, and each bar button and its mini twin map to the
     * same presenter call. Every branch first runs isPlayListNotEmpty, which may show a toast,
     * post an event or request the qplay list, so a tap with nothing to play does nothing more.
     * The "BTN_CLICK" string tells the presenter where the command came from.
     */
    public OnSingleClickListener mClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            int id = v.getId();
            if (id == R.id.view_mirror_bar || id== R.id.view_mirror_window){
                if (isPlayListNotEmpty()) {
                    mPresenter.toPlayHome();
                }
            } else if (id == R.id.fl_playtool_pre || id == R.id.fl_playtool_pre_mini) {
                if (isPlayListNotEmpty()) {
                    L.d(TAG, "MirrorPlayBar click pre: " + MusicPlayerStatusManager.isOriginalPlaying());
                    mPresenter.prevous("BTN_CLICK");
                }
            } else if (id == R.id.fl_playtool_playpause || id == R.id.fl_playtool_playpause_mini) {
                if (isPlayListNotEmpty()) {
                    L.d(TAG, "MirrorPlayBar click play or pause: " + MusicPlayerStatusManager.isOriginalPlaying());
                    mPresenter.pauseOrResume("BTN_CLICK");
                }
            } else if (id == R.id.fl_playtool_next || id == R.id.fl_playtool_next_mini) {
                if (isPlayListNotEmpty()) {
                    L.d(TAG, "MirrorPlayBar click next: " + MusicPlayerStatusManager.isOriginalPlaying());
                    mPresenter.next("BTN_CLICK");
                }
            }
        }
    };

    /**
     * Returns false when there is no presenter. On QQ playback: if not connected, it posts an
     * EventCenter with code 1604 and "play_bar" when QQMusicController reports the app installed,
     * then returns false. If connected, it returns true even when PLAY_LIST is empty, after asking
     * the presenter to fetch that list. Other sources check the stored list and show a toast when
     * it is null or empty.
     */
    public final boolean isPlayListNotEmpty() {
        if (mPresenter == null) {
            return false;
        }
        if (mPresenter.isQQMusicPlay()) {
            if (!mPresenter.isConnected()) {
                if (QQMusicController.isAppInstalled()) {
                    EventBus.getDefault().post(new EventCenter<>(1604, "play_bar"));
                }
                return false;
            } else {
                if (QQConstant.PLAY_LIST.isEmpty()) {
                    mPresenter.getQPlayList();
                }
                return true;
            }
        } else {
            List<AudioInfo> audioInfoList = getAudioInfoList();
            if (audioInfoList == null || audioInfoList.size() <= 0) {
                MToast.show(getContext(), R.string.empty_music_list);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Maps the source to the preference key that holds the JSON of the playing item; any other
     * source, including qplay and null, returns null. A parsed object is returned directly. For
     * "local" only, the code falls back to MusicPlayingManager's current item when its type is
     * "local". A null type there throws, and the catch below turns that into null.
     */
    @Nullable
    private AudioInfo getAudioInfo() {
        try {
            String key;
            if (TextUtils.equals(mMusicSource, "local")) {
                key = "SP_PLAYING_INFO";
            } else if (TextUtils.equals(mMusicSource, "xmly")) {
                key = "SP_XMLY_PLAYING_INFO";
            } else if (TextUtils.equals(mMusicSource, "radio")) {
                key = "SP_RADIO_PLAYING_INFO";
            } else  {
                return null;
            }
            String audioInfoJson = SpMusicUtil.getString(getContext(), key, null);
            AudioInfo audioInfo = GsonUtils.fromJson(audioInfoJson, AudioInfo.class);
            if (audioInfo != null) {
                return audioInfo;
            }
            if (TextUtils.equals(mMusicSource, "local")) {
                MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                if (musicPlaying != null && musicPlaying.getCurrentMusicType().equals("local")) {
                    return musicPlaying.getPlayingAudioInfo();
                }
                return null;
            } else {
                // On this path audioInfo is already null, so "xmly" and "radio" have no fallback.
                return audioInfo;
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return null;
    }

    /**
     * Starts from an empty list, so unknown sources and parse exceptions return an empty list. A
     * successful call returns whatever parseArray produced, and isPlayListNotEmpty null-checks
     * that result.
     */
    private List<AudioInfo> getAudioInfoList() {
        List<AudioInfo> list = new ArrayList<>();
        try {
            String key;
            if (TextUtils.equals(mMusicSource, "local")) {
                key = "SP_PLAYING_LIST";
            } else if (TextUtils.equals(mMusicSource, "xmly")) {
                key = "SP_XMLY_PLAYING_LIST";
            } else if (TextUtils.equals(mMusicSource, "radio")) {
                key = "SP_RADIO_PLAYING_LIST";
            } else {
                return list;
            }
            String json = SpMusicUtil.getString(getContext(), key, null);
            list = GsonUtils.parseArray(json, AudioInfo.class);
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return list;
    }

    /**
     * Only "local" and "xmly" have a stored percent. "radio" and every other source return 0, so
     * their progress always reads as zero on the non-QQ path of playingProgress.
     */
    private int getPlayProgress() {
        int progress = 0;
        try {
            String key;
            if (TextUtils.equals(mMusicSource, "local")) {
                key = "SP_PLAYING_INFO_PERCENT";
            } else if (TextUtils.equals(mMusicSource, "xmly")) {
                key = "SP_XMLY_PLAYING_INFO_PERCENT";
            } else {
                return 0;
            }
            progress = SpMusicUtil.getInt(getContext(), key, 0);
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return progress;
    }

    /**
     * Sets both play/pause icons from whether MusicServiceManager reports this source as playing;
     * a pause icon means playback is in progress.
     */
    @Override
    public void initSuccess() {
        Theme theme = getTheme();
        boolean isPlaying = MusicServiceManager.get().isPlaying(mMusicSource);
        L.d(TAG, "initSuccess : isPlaying = "+ isPlaying);
        if (isPlaying) {
            mPlayToolPausePlayIv.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
            mPlayToolPausePlayIvMini.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
        } else {
            mPlayToolPausePlayIv.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
            mPlayToolPausePlayIvMini.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        }
    }

    /**
     * Returns true when no MusicPlaying exists, so when nothing is active every bar counts as the
     * current source.
     */
    public final boolean isCurrentSource() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            return TextUtils.equals(musicPlaying.getCurrentMusicType(), mMusicSource);
        }
        return true;
    }

    /**
     * Returning null supplies no wake words of its own.
     */
    @Override
    public List<String> getMvwWords() {
        return null;
    }

    /**
     * The same four business types are returned whatever the source is.
     */
    @Override
    public String[] getBizTypes() {
        return new String[]{"qqmusic_home_page", "ximalaya_home_page", "audio_home_page", "localmusic_home"};
    }

    /**
     * Checks the recognised text against the patterns in order: open player, play, next, previous.
     * Any matched command returns true, consuming the text even when nothing is done. Text that
     * matches none of them returns false.
     */
    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor isContinueIntercept) {
        L.e(TAG, "text === " + text);
        if (OPEN_SCREEN_PLAYER.matcher(text).matches()) {
            // performClick sends the command through mClickListener, so the playlist check runs
            // again before the player page opens.
            mPlayBarView.post(()->mPlayBarView.performClick());
            return true;
        }
        if (PLAY.matcher(text).matches()) {
            // Acts only when nothing is playing or another source is active, which keeps an
            // already-playing current source from reaching pauseOrResume.
            if (!MusicPlayerStatusManager.isOriginalPlaying() || !isCurrentSource()) {
                if (isPlayListNotEmpty()) {
                    flPlayPause.post(()->flPlayPause.performClick());
                    flPlayPause_mini.post(()->flPlayPause_mini.performClick());
                }
            }
            return true;
        }
        if (NEXT.matcher(text).matches()) {
            // A non-empty tip from isSingleSong blocks the skip and is shown as a toast; only an
            // empty tip lets the click go ahead.
            String tip = MusicTipsForSpeechUtils.isSingleSong();
            if (TextUtils.isEmpty(tip)) {
                if (isPlayListNotEmpty()) {
                    flNext.post(()->flNext.performClick());
                    flNext_mini.post(()->flNext_mini.performClick());
                }
            } else {
                MToast.show(tip);
            }
            return true;
        }
        if (PREVIOUS.matcher(text).matches()) {
            // Same single-song check as for NEXT, applied to stepping back.
            String tip = MusicTipsForSpeechUtils.isSingleSong();
            if (TextUtils.isEmpty(tip)) {
                if (isPlayListNotEmpty()) {
                    flPre.post(()->flPre.performClick());
                    flPre_mini.post(()->flPre_mini.performClick());
                }
            } else {
                MToast.show(tip);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onExecuteError(String bizType, int voiceErrorType) {

    }

    @Override
    public void onError(String text) {

    }

    /**
     * Refreshes text and cover from stored data first, so the bar shows something even when no
     * MusicPlaying exists to push fresh info.
     */
    public void onActivityResume() {
        playingInfo(false);
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            musicPlaying.playingInfo();
        }
    }

    /**
     * Registers for theme changes, then attaches the presenter. Presenter init and making the view
     * visible are both posted, so they run after attach has completed.
     */
    @Override
    public void onAttachedToWindow() {
        L.d(TAG, "onAttachedToWindow()");
        super.onAttachedToWindow();
        ThemeManager.get().addThemeChangeListener(getContext(), this);
        if (mPresenter != null) {
            mPresenter.onAttachedToWindow();
            post(mPresenter::init);
        }
        post(()->setVisibility(VISIBLE));
    }

    /**
     * Mirrors onAttachedToWindow: it removes the theme listener, then detaches and destroys the
     * presenter.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.get().removeThemeChangeListener(getContext(), this);
        if (mPresenter != null) {
            mPresenter.onDetachedFromWindow();
            mPresenter.onDestroy();
        }
    }

    /**
     * Reapplies every themed colour and icon, choosing the play or pause icon from the service's
     * current state, exactly as initSuccess does.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        mPlayBarView.setBackgroundColor(theme.color(R.color.c_mini_bg));
        mAudioTitleTv.setTextColor(theme.color(R.color.c_t1));
        tv_lyric.setTextColor(theme.color(R.color.c_t1));
        tv_singer.setTextColor(theme.color(R.color.c_t2));
        mAudioAuthorTv.setTextColor(theme.color(R.color.c_t14));
        mPlayMiniView.setBackground(theme.drawable(getContext(), R.drawable.theme_music_scale));
        mPlayToolPreIv.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_prev));
        mPlayToolPreIvMini.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_prev));
        boolean isPlaying = MusicServiceManager.get().isPlaying(mMusicSource);
        if (isPlaying) {
            mPlayToolPausePlayIv.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
            mPlayToolPausePlayIvMini.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
        } else {
            mPlayToolPausePlayIv.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
            mPlayToolPausePlayIvMini.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        }
        mPlayToolNextIv.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_next));
        mPlayToolNextIvMini.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_next));
        // Swapping in a new drawable resets the level to the Drawable default of 0, so the old
        // level is read here and restored below; for example, 4200 (42%) stays 4200.
        Drawable drawable = vProgress.getDrawable();
        int level = 0;
        if (drawable != null) {
            level = drawable.getLevel();
        }
        vProgress.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_mirror_play_bar_progress));
        vMiniProgress.setProgressDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_ic_progress_bg));
        drawable = vProgress.getDrawable();
        if (drawable != null) {
            drawable.setLevel(level);
        }
        // Redraws the text and cover through refreshAudioInfo, so a default cover picks up the new
        // theme's drawable.
        playingInfo(false);
        postInvalidate();
    }

    @Override
    public void pause(boolean isFirstLoad) {
        L.d(TAG, "pause method called");
        // Switches to the play icon only when the service confirms this source is not playing;
        // otherwise the icon is left unchanged.
        if (!MusicServiceManager.get().isPlaying(mMusicSource)) {
            mPlayToolPausePlayIv.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
            mPlayToolPausePlayIvMini.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        }
    }

    @Override
    public void playMaxDeep(String title, String singer) {
        // Only the local bar reacts. The title is shown as "Title-Singer", or just "Title" when
        // the singer is empty.
        if (!TextUtils.equals(mMusicSource, "local")) {
            return;
        }
        tv_singer.setText(TextUtils.isEmpty(singer) ? "" : singer);
        mAudioTitleTv.setText(title + (!TextUtils.isEmpty(singer) ? ("-" + singer) : ""));
        tv_lyric.setText(title);
        // For non-QQ playback this shows the stored percent, not zero; see playingProgress.
        playingProgress(0, 0);
    }

    @Override
    public void resume() {
        L.d(TAG, "resume method called");
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        // Shows the play icon only when MusicPlaying reports an HLS error and the service says
        // this source is not playing; otherwise it shows pause.
        if (musicPlaying != null && musicPlaying.isHlsError() && !MusicServiceManager.get().isPlaying(mMusicSource)) {
            mPlayToolPausePlayIv.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
            mPlayToolPausePlayIvMini.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        } else {
            mPlayToolPausePlayIv.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
            mPlayToolPausePlayIvMini.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
        }
    }

    @Override
    public void playingInfo(boolean isPlaying) {
        // The flag is ignored; the info is always re-read from storage.
        refreshAudioInfo();
    }

    @Override
    public void playingTotalLength(long totalLength) {

    }

    /**
     * The position argument is ignored. For non-QQ playback, the percent is replaced by the stored
     * value. The result is clamped to 0 to 100, then scaled by 100 for the drawable level, whose
     * range is 0 to 10000; for example, 37 becomes 3700, while the mini bar receives 37 directly.
     */
    @Override
    public void playingProgress(long position, int percent) {
        int progress = percent;
        if (mPresenter != null && !mPresenter.isQQMusicPlay()) {
            progress = getPlayProgress();
        }
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }
        L.d(TAG, "source:" + mMusicSource + ", progress:" + progress);
        if (vProgress != null) {
            Drawable drawable = vProgress.getDrawable();
            if (drawable != null) {
                drawable.setLevel(progress * 100);
            }
        }
        if (vMiniProgress != null) {
            vMiniProgress.setProgress(progress);
        }
    }

    @Override
    public void playingBufferProgress(int bufferPercent) {

    }

    @Override
    public void playingModel(MusicPlaying.MusicPlayModel model, String source) {

    }

    @Override
    public void playingPosition(int position) {

    }

    @Override
    public void clearAllStatus() {

    }

    @Override
    public void refreshList(List<AudioInfo> mAudioInfoList) {

    }

    @Override
    public void onlyRefreshList(List<AudioInfo> mAudioInfoList) {

    }

    @Override
    public void setLoadingMoreList(int isLoadMorePosition) {

    }

    @Override
    public void loadNoMore(int isLoadMorePosition) {

    }

    @Override
    public void updateIsFavi(boolean isFavi) {

    }

    @Override
    public void updatePlayingListSuccess() {

    }

    @Override
    public void serverError() {

    }

    @Override
    public void onHlsException() {

    }

    @Override
    public void onPlayListChanged() {

    }

    @Override
    public void onTimerSchedule() {

    }

    @Override
    public void onPlayModeChanged(int mode) {

    }

    @Override
    public String getStatFriendlyName() {
        return TAG;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onPlayNewSong() {
        // Resetting the total makes the next onCurrentTimeGet request a fresh total for the new
        // song.
        mQQTotalTime = 0;
        playingProgress(0, 0);
    }

    /**
     * With both values known, the percent is rounded to the nearest integer: 95 and 240 give 39.58
     * + 0.5 = 40.08, which truncates to 40. Values above 100 are clamped later. A zero current
     * time or an unknown total shows 0 and asks the presenter for the total. The lyric is updated
     * on every tick.
     */
    @Override
    public void onCurrentTimeGet(int currentSecond) {
        L.d(TAG, "onCurrentTimeGet: " + currentSecond + ", total: " + mQQTotalTime);
        if (currentSecond != 0 && mQQTotalTime != 0) {
            int progress = (int) (currentSecond * 100f / mQQTotalTime + 0.5f);
            playingProgress(0, progress);
        } else {
            playingProgress(0, 0);
            if (mQQTotalTime == 0 && mPresenter != null) {
                mPresenter.getTotalTime();
            }
        }
        setCurrentLyric(currentSecond);
    }

    @Override
    public void onTotalTimeGet(int totalSecond) {
        // Only stores the total; the progress display changes on the next onCurrentTimeGet.
        mQQTotalTime = totalSecond ;
        L.d(TAG, "onTotalTimeGet: " + totalSecond);
    }

    @Override
    public void onSongChanged(@Nullable Data.Song song) {
        // Only the qplay bar reacts. A null song restores the no-song text and the default cover.
        if (!TextUtils.equals(mMusicSource, "qplay")) {
            return;
        }
        if (song == null) {
            mAudioTitleTv.setText(R.string.no_song);
            tv_lyric.setText(R.string.no_song);
            showDefaultCover();
        } else {
            L.d(TAG, "playingInfo(QQ) : "+ song.getTitle());
            // The title view gets "Title-Singer" while the lyric view gets only the title; with no
            // singer, the suffix and the singer view are left empty.
            mAudioTitleTv.setText(song.getTitle() + (song.getSinger() == null ? "" : ("-" + song.getSinger().getTitle())));
            tv_lyric.setText(song.getTitle());
            if (song.getSinger() == null) {
                tv_singer.setText("");
            } else {
                tv_singer.setText(song.getSinger().getTitle());
            }
            if (song.getAlbum() == null) {
                showDefaultCover();
            } else {
                // The request is bound to the application context rather than to this view's host.
                // The full cover view is the target; setResource fills both views and gives the
                // mini view the default drawable when the bitmap is null.
                Glide.with(getContext().getApplicationContext())
                        .asBitmap()
                        .load(song.getAlbum().getCoverUri())
                        .error(getTheme().drawable(getContext(), R.drawable.theme_ivi_music_cdcover_default))
                        .diskCacheStrategy(QPlayConstants.CARD_GLIDE_STRATEGY)
                        .into(new ImageViewTarget<Bitmap>(mPlayToolCoverIv) {
                            @Override
                            public void setResource(@Nullable Bitmap resource) {
                                if (resource == null) {
                                    mPlayToolCoverIvMini.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_music_cdcover_default));
                                } else {
                                    mPlayToolCoverIvMini.setImageBitmap(resource);
                                }
                                mPlayToolCoverIv.setImageBitmap(resource);
                            }
                        });
            }
        }
    }


    @Override
    public void onStateChanged(int playState) {

        L.i(TAG, "onStateChanged->" + playState);
        // Only the qplay bar reacts. playState 4 shows the pause icon, and every other value shows
        // play.
        if (!TextUtils.equals(mMusicSource, "qplay")) {
            return;
        }
        Theme theme = getTheme();
        if (playState == 4) {
            mPlayToolPausePlayIv.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
            mPlayToolPausePlayIvMini.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_pause));
            if (QQConstant.CURRENT_PLAY_SONG != null) {
                // Re-applies the current song when either the title or the lyric view does not
                // hold its title; with no known song, the presenter is asked to fetch it instead.
                if (!TextUtils.equals(mAudioTitleTv.getText(), QQConstant.CURRENT_PLAY_SONG.getTitle())||!TextUtils.equals(tv_lyric.getText(), QQConstant.CURRENT_PLAY_SONG.getTitle())) {
                    onSongChanged(QQConstant.CURRENT_PLAY_SONG);
                }
            } else {
                if (mPresenter != null) {
                    mPresenter.getCurrentSong();
                }
            }
        } else {
            mPlayToolPausePlayIv.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
            mPlayToolPausePlayIvMini.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        }
    }

    /**
     * Exactly one of the two layouts is visible at a time. The radio mini window hides its
     * progress bar, and other sources show it.
     */
    public void showMiniWindowOrBarView(boolean isShowWindow) {
        if (isShowWindow) {
            if ("radio".equals(mMusicSource)) {
                if (vMiniProgress != null) {
                    vMiniProgress.setVisibility(View.GONE);
                }
            } else {
                if (vMiniProgress != null) {
                    vMiniProgress.setVisibility(View.VISIBLE);
                }
            }
            mPlayMiniView.setVisibility(VISIBLE);
            mPlayBarView.setVisibility(GONE);
        } else {
            mPlayMiniView.setVisibility(GONE);
            mPlayBarView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDisconnect() {
        // Only the qplay bar resets to the play icon when the connection is lost.
        if (TextUtils.equals(mMusicSource, "qplay")) {
            mPlayToolPausePlayIv.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
            mPlayToolPausePlayIvMini.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_gatherhome_ic_play));
        }
    }

    /**
     * Fills the title, singer and lyric views from the stored item, then loads a cover suited to
     * the source.
     */
    public final void refreshAudioInfo() {
        AudioInfo audioInfo = getAudioInfo();
        L.d(TAG, "playingInfo() info: " + audioInfo);
        // Sources with no stored key, qplay included, always take this branch and show the no-song
        // text with the default cover.
        if (audioInfo == null || TextUtils.isEmpty(audioInfo.getTitle())) {
            mAudioTitleTv.setText(R.string.no_song);
            tv_lyric.setText(R.string.no_song);
            showDefaultCover();
        } else {
            tv_singer.setText(TextUtils.isEmpty(audioInfo.getArtist()) ? "" : audioInfo.getArtist());
            mAudioTitleTv.setText(audioInfo.getTitle() + (!TextUtils.isEmpty(audioInfo.getArtist()) ? ("-" + audioInfo.getArtist()) : ""));
            tv_lyric.setText(audioInfo.getTitle());
            if ("local".equals(mMusicSource)) {
                // The artwork lookup runs on a worker thread and the result is posted back to the
                // main thread. A parse or lookup exception also falls back to the default cover on
                // the main thread.
                CBThreadPoolExecutor.runOnSubThread(() -> {
                    try {
                        int albumId = 0;
                        if (audioInfo.getAlbumId() != null) {
                            albumId = Integer.parseInt(audioInfo.getAlbumId());
                        }
                        int musicId = 0;
                        if (audioInfo.getId() != null) {
                            musicId = Integer.parseInt(audioInfo.getId());
                        }
                        // A null id or album id counts as 0. The tag takes the form
                        // "musicId/albumId", for example "12/5", and showLocalMusicCover compares
                        // it to skip reloading the same cover.
                        String tag = String.format("%s/%s", musicId, albumId);
                        Bitmap bitmap =  CBMusicUtils.getArtworkBitmap(getContext(), musicId, albumId);
                        CBThreadPoolExecutor.runOnMainThread(() -> {
                            showLocalMusicCover(tag, bitmap);
                        });
                    } catch (Exception e) {
                        CBThreadPoolExecutor.runOnMainThread(() -> showDefaultCover());
                    }
                });
            } else if ("xmly".equals(mMusicSource)
                    || "radio".equals(mMusicSource)) {
                // "xmly" and "radio" load the cover from a URL; other sources keep whatever cover
                // they already show.
                showXMLYCover(audioInfo);
            }
        }
    }

    /**
     * Skips loading when the full cover view already carries the same tag, compared
     * case-insensitively. The tag is set only inside setResource, so a load that never delivers
     * leaves the old tag in place.
     */
    public final void showLocalMusicCover(String tag, Bitmap bitmap) {
        Object o = mPlayToolCoverIv.getTag();
        if (o instanceof String && ((String) o).equalsIgnoreCase(tag)) {
            L.w(TAG, "setLocalMusicCover() return because cover tag same");
            return;
        }
        Glide.with(getContext())
                .asBitmap()
                .load(bitmap)
                .placeholder(R.drawable.transparent)
                .error(getTheme().drawable(getContext(), R.drawable.theme_ivi_music_cdcover_default))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ImageViewTarget<Bitmap>(mPlayToolCoverIv) {
                    @Override
                    public void setResource(@Nullable Bitmap resource) {
                        if (resource == null) {
                            mPlayToolCoverIvMini.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_music_cdcover_default));
                        } else {
                            mPlayToolCoverIvMini.setImageBitmap(resource);
                        }
                        mPlayToolCoverIv.setImageBitmap(resource);
                        mPlayToolCoverIv.setTag(tag);
                    }
                });
    }

    /**
     * Falls back to the album cover when the item cover is empty. Load failures show the error
     * drawable, and exceptions thrown while building the request, such as a null audioInfo, fall
     * back to the default cover.
     */
    public final void showXMLYCover(AudioInfo audioInfo) {
        try {
            String cover = audioInfo.getCover();
            if (TextUtils.isEmpty(cover)) {
                cover = audioInfo.getAlbumCover();
            }
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(cover)
                    .error(getTheme().drawable(getContext(), R.drawable.theme_ivi_music_cdcover_default))
                    .into(new ImageViewTarget<Bitmap>(mPlayToolCoverIv) {
                        @Override
                        public void setResource(@Nullable Bitmap resource) {
                            if (resource == null) {
                                mPlayToolCoverIvMini.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_music_cdcover_default));
                            } else {
                                mPlayToolCoverIvMini.setImageBitmap(resource);
                            }
                            mPlayToolCoverIv.setImageBitmap(resource);
                        }
                    });
        } catch (Exception e) {
            showDefaultCover();
        }
    }

    /**
     * Puts the themed default cover on both the bar and the mini cover views.
     */
    public final void showDefaultCover() {
        L.ps(TAG, "showDefaultCover()->>>>");
        mPlayToolCoverIv.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_music_cdcover_default));
        mPlayToolCoverIvMini.setImageDrawable(getTheme().drawable(getContext(), R.drawable.theme_ivi_music_cdcover_default));
    }

    /**
     * Does nothing if the source is already playing. Otherwise it plays or resumes with
     * "ECP_EVENT" when the list is non-empty, and calls pausePlayingMusic when it is empty. The
     * list check may also show a toast or post the connect event.
     */
    public void wlModeKeyPlay() {
        L.d(TAG, "wlModeKeyPlay() ->> mMusicSource: " + mMusicSource);
        if (MusicServiceManager.get().isPlaying(mMusicSource)) {
            return;
        }
        if (mPresenter != null) {
            if (isPlayListNotEmpty()) {
                mPresenter.playOrResume("ECP_EVENT");
            } else {
                mPresenter.pausePlayingMusic("ECP_EVENT");
            }
        }
    }
}
