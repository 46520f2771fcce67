/*
 * Hosts the QQ music section: a container for child layers plus a play bar, arranged one of two
 * ways depending on the mini-bar setting and split-mirror state. onCreate picks the first child
 * from the arguments (the home layer by default, a list layer for the favourites page) and may
 * start key-triggered playback. Voice results are first matched against play-mode and player
 * patterns, and anything unmatched goes to the parent class. getBizTypes defers to the top child
 * when it is a MusicChildLayer. When split mirroring starts or stops, the layout is rebuilt in a
 * delayed main-thread post, and the same notice is then forwarded to the top child.
 */
package net.fennora.sytaren.music.ui.mirror.layer;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.ui.mirror.MirrorPlayBar;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.ui.mirror.MusicFragmentLayer;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;

public class QQMusicFragmentLayer extends MusicFragmentLayer {

    public final static String QQ_MUSIC_MY_LOVE_ID = "201|1";

    /**
     * This is the page value stored under KEY_PAGE. It is also the default when that key is
     * missing.
     */
    public static int DEFAULT_PAGE_MAIN = 101;

    public static String KEY_PAGE = "key_page";

    /**
     * Opens QQMusicListLayer with the full arguments instead of the home layer. Any other page
     * value adds no child at all.
     */
    public static int DEFAULT_PAGE_FAVOR = 102;

    public View vKeyboardHint;

    public MirrorPlayBar vPlayBar;

    public ConstraintLayout rootLayout;

    public FrameLayout music_fragment_container;

    /**
     * Matched with matches(), so the whole result must fit. For example "随机播放" and "乱序播歌" are
     * accepted, but extra words around them are not.
     */
    protected final static Pattern RANDOM_PLAY = Pattern.compile("((随机)|(乱序))播[放歌]");

    protected final static Pattern SEQUENTIAL_PLAY = Pattern.compile("顺序播放");

    protected final static Pattern SINGLE_PLAY = Pattern.compile("单曲循环|循环这首歌");

    /**
     * The "打开" prefix is optional, followed by "播放器", "播放页面" or "播放界面".
     */
    protected final static Pattern OPEN_SCREEN_PLAYER = Pattern.compile("(打开)?(播放器|播放(页面|界面))");

    @Override
    public String[] getBizTypes() {
        // Lets the current child's own business types take over while it is on top.
        if (getFragmentLayerManager().getTop() instanceof MusicChildLayer) {
            return ((MusicChildLayer) getFragmentLayerManager().getTop()).getBizTypes();
        }
        return new String[]{"qqmusic_home_page"};
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_music_fragment_qq;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        music_fragment_container = view.findViewById(R.id.music_fragment_container);
        rootLayout = view.findViewById(R.id.fag_qq_music);
        vKeyboardHint = view.findViewById(R.id.cl_keyboard_hint);
        // Closing the hint also calls onResume on the top child, so that it refreshes after the
        // hint is gone.
        final View vDown = vKeyboardHint.findViewById(R.id.iv_down);
        vDown.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                vKeyboardHint.setVisibility(View.GONE);
                final Layer top = getFragmentLayerManager().getTop();
                if (top instanceof MusicChildLayer) {
                    ((MusicChildLayer) top).onResume();
                }
            }
        });
        vPlayBar = view.findViewById(R.id.v_play_bar);
        // The mini-bar arrangement is requested only when not mirroring.
        listenLayoutChange(!SplitMirrorManager.getInstance().onMirroring());
        Bundle arguments = getArguments();
        if (arguments == null) {
            toHomeLayer();
        } else {
            int page = arguments.getInt(KEY_PAGE, DEFAULT_PAGE_MAIN);
            if (page == DEFAULT_PAGE_MAIN) {
                toHomeLayer();
            } else if (page == DEFAULT_PAGE_FAVOR) {
                getFragmentLayerManager().add(new QQMusicListLayer(), arguments);
            }
            // Runs after the first child has been added, whichever page was chosen.
            if (arguments.getBoolean("KEY_WL_MODE_KEY")) {
                wlModeKeyPlay();
            }
        }
    }

    /**
     * Builds fresh layout params every call, so constraints from the other arrangement never
     * linger. The mini arrangement applies only when the mini bar is enabled and showMiniButton is
     * true; otherwise the bar arrangement is used.
     */
    private void listenLayoutChange(boolean showMiniButton) {
        ConstraintLayout.LayoutParams containerLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        ConstraintLayout.LayoutParams playLayoutParams;

        L.d(TAG(), "height:" + rootLayout.getHeight() + "     width:" + rootLayout.getWidth());
        if (MusicPlayingManager.get().isShowMiniBar() && showMiniButton) {
            playLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            vPlayBar.showMiniWindowOrBarView(true);

            playLayoutParams.topToTop = ConstraintSet.PARENT_ID;
            playLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            playLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
            playLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getContext().getResources().getDisplayMetrics());
            playLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getContext().getResources().getDisplayMetrics());
            playLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getContext().getResources().getDisplayMetrics());
            // The bar takes 35% of the parent width, capped at 300dp. On a 1000px-wide parent at
            // density 1, 35% is 350px, so the cap limits it to 300px.
            playLayoutParams.matchConstraintPercentWidth = 0.35f;
            playLayoutParams.matchConstraintMaxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                    getContext().getResources().getDisplayMetrics());

            containerLayoutParams.topToTop = ConstraintSet.PARENT_ID;
            containerLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            containerLayoutParams.startToStart = ConstraintSet.PARENT_ID;
            // The container fills from the parent's start up to the play bar's start, leaving the
            // bar on the right.
            containerLayoutParams.endToStart = R.id.v_play_bar;
            vPlayBar.setLayoutParams(playLayoutParams);
            music_fragment_container.setLayoutParams(containerLayoutParams);
        } else {
            // Bar arrangement: a 60dp-tall bar across the bottom, with the container filling
            // everything above it.
            playLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                            getContext().getResources().getDisplayMetrics()));

            vPlayBar.showMiniWindowOrBarView(false);
            playLayoutParams.topToBottom = R.id.music_fragment_container;
            playLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            playLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
            playLayoutParams.startToStart = ConstraintSet.PARENT_ID;

            containerLayoutParams.startToStart = ConstraintSet.PARENT_ID;
            containerLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
            containerLayoutParams.topToTop = ConstraintSet.PARENT_ID;
            containerLayoutParams.bottomToTop = R.id.v_play_bar;
            music_fragment_container.setLayoutParams(containerLayoutParams);
            vPlayBar.setLayoutParams(playLayoutParams);

        }

    }


    @Override
    public boolean mvwSuccess(final String result, final IProcessInterceptor ip) {
        // With no MusicPlaying, every result is rejected, including those the parent class would
        // handle.
        if (MusicPlayingManager.get().getMusicPlaying() == null) {
            return false;
        }
        if (RANDOM_PLAY.matcher(result).matches()) {
            switchModel(MusicPlaying.MusicPlayModel.Random, false);
            return true;
        } else if (SEQUENTIAL_PLAY.matcher(result).matches()) {
            switchModel(MusicPlaying.MusicPlayModel.Order, false);
            return true;
        } else if (SINGLE_PLAY.matcher(result).matches()) {
            switchModel(MusicPlaying.MusicPlayModel.Single, false);
            return true;
        } else if (OPEN_SCREEN_PLAYER.matcher(result).matches()
                || MusicFragmentLayer.PLAY.matcher(result).matches()
                || MusicFragmentLayer.NEXT.matcher(result).matches()
                || MusicFragmentLayer.PREVIOUS.matcher(result).matches()) {
            // Opening the player, play, next and previous commands are handled by the play bar,
            // not by the parent class.
            vPlayBar.mvwSuccess(result, ip);
            return true;
        }
        return super.mvwSuccess(result, ip);
    }

    @Override
    public void onSplitMirrorStart() {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            // Mirroring forces the bar arrangement; onSplitMirrorStop goes back to the mini
            // arrangement when the mini bar is enabled.
            listenLayoutChange(false);
            if (getFragmentLayerManager().getTop() != null) {
                getFragmentLayerManager().getTop().onSplitMirrorStart();
            }
        }, 100);
    }

    @Override
    public void onSplitMirrorStop() {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            listenLayoutChange(true);
            if (getFragmentLayerManager().getTop() != null) {
                getFragmentLayerManager().getTop().onSplitMirrorStop();
            }
        }, 100);

    }

    /**
     * Expects a non-null MusicPlaying, which mvwSuccess checks first. For the "qplay" type,
     * setPlayMode is sent through QQMusicApi only when the mode code differs, and force is not
     * used. Other types switch on the local player. The toast shows the mode in every case, even
     * when nothing changed.
     */
    public void switchModel(MusicPlaying.MusicPlayModel mode, boolean force) {
        MusicPlaying music = MusicPlayingManager.get().getMusicPlaying();
        String type = music.getCurrentMusicType();
        if ("qplay".equals(type)) {
            int code = mode.getCode();
            if (code != music.getPlayModel().getCode()) {
                Bundle bundle = new Bundle();
                bundle.putInt("playMode", code);
                QQMusicApi.getInstance(getContext()).executeSync("setPlayMode", bundle, null, 0);
            }
        } else {
            music.switchPlayModel(mode, force);
        }
        MToast.show(mode.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the layout on every resume, because mirroring state may have changed while the
        // layer was in the background.
        listenLayoutChange(!SplitMirrorManager.getInstance().onMirroring());
    }

    public boolean isKeyboardInputHintShowing() {
        return vKeyboardHint.getVisibility() == View.VISIBLE;
    }

    public void setKeyboardInputHintVisible(boolean visibility) {
        vKeyboardHint.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void toHomeLayer() {
        // Keeps the home layer from being stacked on top of itself.
        if (!(getFragmentLayerManager().getTop() instanceof QQMusicHomeLayer)) {
            getFragmentLayerManager().add(new QQMusicHomeLayer());
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        vKeyboardHint.setBackgroundColor(theme.color(R.color.c_s_p));
    }

    @Override
    public void wlModeKeyPlay() {
        // The play bar is asked to play only when a current QQ song is recorded; otherwise the
        // request is just logged.
        if (QQConstant.CURRENT_PLAY_SONG != null) {
            vPlayBar.wlModeKeyPlay();
        } else {
            L.e(TAG(), "playing info null");
        }
    }

    @NonNull
    @Override
    public String TAG() {
        return "QQMusicFragmentLayer";
    }

    @NonNull
    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

}
