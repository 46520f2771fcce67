/*
 * Hosts the radio section: a container for child layers next to a play bar. The layer places the
 * bar beside the content as a mini player, or along the bottom as a 60dp bar. When created, it may
 * resume playback from saved radio info, applies the layout, and pushes RadioMainLayer as the
 * first child. Split-mirror events change the layout and are passed on to the top child. Voice
 * playback commands go to the play bar, and other phrases go to the top RadioMainLayer or to the
 * parent class.
 */
package net.fennora.sytaren.music.ui.mirror.radio;

import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.MirrorPlayBar;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.ui.mirror.MusicFragmentLayer;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.utils.L;

public class RadioMusicFragmentLayer extends MusicFragmentLayer {

    public ConstraintLayout rootLayout;
    public MirrorPlayBar vPlayBar;
    public FrameLayout music_fragment_container;


    @Override
    public int getLayoutId() {
        return R.layout.layer_music_fragment_radio;
    }

    public boolean create = true;

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        vPlayBar = view.findViewById(R.id.v_play_bar);
        music_fragment_container = view.findViewById(R.id.music_fragment_container);
        rootLayout = view.findViewById(R.id.fag_radio_music);

        // When "KEY_WL_MODE_KEY" is set in the arguments, playback starts before the first child
        // is added. This needs vPlayBar, so it must come after the findViewById calls.
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean("KEY_WL_MODE_KEY")) {
                this.wlModeKeyPlay();
            }
        }
        // Passes true when mirroring is not active, so the mini player is allowed. The same value
        // is recomputed in onResume.
        listenLayoutChange(!SplitMirrorManager.getInstance().onMirroring());
        // The main grid becomes the first child layer. Later layers are pushed on top of it by
        // RadioMainLayer.onClick.
        getFragmentLayerManager().add(new RadioMainLayer());
    }


    @Override
    public void wlModeKeyPlay() {
        // 直接播放
        String radioPlayingInfo = SpMusicUtil.getString(getContext(), "SP_RADIO_PLAYING_INFO", null);
        // Only resumes playback when some saved radio info exists; an empty or missing value is
        // just logged.
        if (!TextUtils.isEmpty(radioPlayingInfo)) {
            vPlayBar.wlModeKeyPlay();
        } else {
            L.e(TAG(), "playing info null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        listenLayoutChange(!SplitMirrorManager.getInstance().onMirroring());
    }


    @Override
    public void onSplitMirrorStart() {
        listenLayoutChange(false);
        if (getFragmentLayerManager().getTop() != null)
            getFragmentLayerManager().getTop().onSplitMirrorStart();
    }

    @Override
    public void onSplitMirrorStop() {
        listenLayoutChange(true);
        if (getFragmentLayerManager().getTop() != null)
            getFragmentLayerManager().getTop().onSplitMirrorStop();
    }


    /**
     * The parameter allows the mini player layout; a false value always gives the bottom bar. The
     * layout uses fresh ConstraintLayout params built on each call, so earlier constraints do not
     * carry over.
     */
    private void listenLayoutChange(boolean split) {
        ConstraintLayout.LayoutParams radioLayout = new ConstraintLayout.LayoutParams(0, 0);
        // Mini player: the bar fills the height at the end side with 16dp margins, at 35% of the
        // width capped at 300dp. The container spans from the start edge to the bar's start edge.
        if (MusicPlayingManager.get().isShowMiniBar() && split) {// 展示MiniBar
            ConstraintLayout.LayoutParams playBarLayout = new ConstraintLayout.LayoutParams(0, 0);
            vPlayBar.showMiniWindowOrBarView(true);
            playBarLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            playBarLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            playBarLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            playBarLayout.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
            playBarLayout.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
            playBarLayout.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
            playBarLayout.matchConstraintPercentWidth = 0.35f;
            playBarLayout.matchConstraintMaxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getContext().getResources().getDisplayMetrics());
            radioLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            radioLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            radioLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            radioLayout.endToStart = R.id.v_play_bar;

            vPlayBar.setLayoutParams(playBarLayout);
            music_fragment_container.setLayoutParams(radioLayout);
        } else {
            //直接收起播放器
            ConstraintLayout.LayoutParams playBarLayout = new ConstraintLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics()));
            vPlayBar.showMiniWindowOrBarView(false);
            playBarLayout.topToBottom = R.id.music_fragment_container;
            playBarLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            playBarLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            playBarLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            radioLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            radioLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            radioLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            radioLayout.bottomToTop = R.id.v_play_bar;


            music_fragment_container.setLayoutParams(radioLayout);
            vPlayBar.setLayoutParams(playBarLayout);
        }

    }


    @Override
    public String[] getBizTypes() {
        // Reports the business types of the top child, so that voice registration follows
        // whichever layer is showing, and falls back to the home page type.
        if (getFragmentLayerManager().getTop() instanceof MusicChildLayer) {
            return ((MusicChildLayer) getFragmentLayerManager().getTop()).getBizTypes();
        }
        return new String[]{"audio_home_page"};
    }

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        L.e(TAG(), " text === " + text);
        // Playback commands (open player, play, next, previous) always go to the play bar,
        // whichever child is on top.
        if (OPEN_SCREEN_PLAYER.matcher(text).matches() || PLAY.matcher(text).matches() || NEXT.matcher(text).matches() || PREVIOUS.matcher(text).matches()) {
            return vPlayBar.mvwSuccess(text, interceptor);
        } else {
            // Only RadioMainLayer gets its own phrase handling here. Any other top layer goes to
            // the parent class.
            if (getFragmentLayerManager().getTop() instanceof RadioMainLayer) {
                RadioMainLayer mainLayer = (RadioMainLayer) getFragmentLayerManager().getTop();
                return mainLayer.mvwSuccess(text, interceptor);
            }
            return super.mvwSuccess(text, interceptor);
        }

    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    @Override
    public String TAG() {
        return "RadioMusicFragmentLayer";
    }
}
