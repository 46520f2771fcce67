/*
 * Hosts the local-music home screen as a layer. On create it pushes a LocalMusicLayer onto the
 * fragment layer manager, binds the play bar and content container, and registers an
 * activity-resume listener that onDestroy removes. Voice results for playback and player-page
 * phrases go to the play bar; other results go to the top LocalMusicLayer if there is one, else to
 * the superclass. listenLayoutChange arranges the play bar and container through constraints, and
 * runs on create, on resume and on split-mirror start and stop. onCreate must run first, since the
 * listener and layout code use the views it binds.
 */
package net.fennora.sytaren.music.ui.mirror.layer;

import android.app.Activity;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.regex.Pattern;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.R.ViewIds;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.MirrorPlayBar;
import net.fennora.sytaren.music.ui.mirror.MusicFragmentLayer;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.utils.L;

public class LocalMusicFragmentLayer extends MusicFragmentLayer {

    public ConstraintLayout rootLayout;
    public MirrorPlayBar vPlayBar;
    public FrameLayout music_fragment_container;
    /**
     * These patterns hold no regex metacharacters, and matches() needs the whole recognized text
     * to equal them, so only the exact phrase hits.
     */
    protected static final Pattern START_PLAY = Pattern.compile("开始播放");
    protected static final Pattern GO_PLAYER = Pattern.compile("打开播放页面");

    @Override
    public String[] getBizTypes() {
        return new String[]{"localmusic_home"};
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_music_fragment;
    }

    /**
     * Kept in a final field so the instance added in onCreate is the same one removed in
     * onDestroy. On any activity resume it forwards only when a LocalMusicLayer is on top, and the
     * play bar is refreshed through the callback handed to that layer.
     */
    public final ActivityStackManager.OnActivityLifeListener lifeListener = new ActivityStackManager.OnActivityLifeListener() {
        @Override
        public void onActivityResume(Activity activity) {
            Layer layer = getFragmentLayerManager().getTop();
            if (layer instanceof LocalMusicLayer) {
                ((LocalMusicLayer) layer).onActivityResume(() -> {
                    vPlayBar.onActivityResume();
                });
            }
        }
    };

    @Override
    public String TAG() {
        return "LocalMusicFragmentLayer";
    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    @Override
    public boolean mvwSuccess(String str, IProcessInterceptor mvwProcessInterceptor) {
        L.e(TAG(), " text === " + str);
        // These phrases reach the play bar whatever layer is on top. OPEN_SCREEN_PLAYER, PLAY,
        // NEXT and PREVIOUS are inherited from the superclass.
        if (OPEN_SCREEN_PLAYER.matcher(str).matches() || GO_PLAYER.matcher(str).matches() ||
                START_PLAY.matcher(str).matches() || PLAY.matcher(str).matches() ||
                NEXT.matcher(str).matches() || PREVIOUS.matcher(str).matches()) {
            return vPlayBar.mvwSuccess(str, mvwProcessInterceptor);
        } else if (getFragmentLayerManager().getTop() instanceof LocalMusicLayer) {
            return ((LocalMusicLayer) getFragmentLayerManager().getTop()).mvwSuccess(str, mvwProcessInterceptor);
        } else {
            return super.mvwSuccess(str, mvwProcessInterceptor);
        }
    }

    @Override
    public void onCreate(@NonNull View root) {
        super.onCreate(root);
        // The child layer receives the same arguments bundle as this layer.
        getFragmentLayerManager().add(new LocalMusicLayer(), getArguments());
        vPlayBar = root.findViewById(ViewIds.v_play_bar);
        music_fragment_container = root.findViewById(ViewIds.music_fragment_container);
        rootLayout = root.findViewById(ViewIds.fag_local_music);
        // Registered only after vPlayBar is bound, because the listener's callback dereferences
        // it.
        ActivityStackManager.getInstance().addActivityLifeListener(lifeListener);
        // The side window is offered only when not mirroring. The mini-bar setting is checked
        // inside listenLayoutChange.
        listenLayoutChange(!SplitMirrorManager.getInstance().onMirroring());
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false for a missing key, so only an explicit true starts
            // playback.
            if (bundle.getBoolean("KEY_WL_MODE_KEY")) {
                wlModeKeyPlay();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivityLifeListener(lifeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied so the layout follows the mirroring state and mini-bar setting as they stand
        // at resume time.
        listenLayoutChange(!SplitMirrorManager.getInstance().onMirroring());
    }

    @Override
    public void onSplitMirrorStart() {
        listenLayoutChange(false);
    }

    @Override
    public void onSplitMirrorStop() {
        listenLayoutChange(true);
    }
    
    // Play bar as a side mini window when allowed and shown, otherwise as a bottom bar.
    public final void listenLayoutChange(boolean isShow) {
        // A size of 0 means match-constraint in ConstraintLayout, so the constraints set below
        // decide each view's size.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        if (MusicPlayingManager.get().isShowMiniBar() && isShow) {
            ConstraintLayout.LayoutParams layoutParamsV = new ConstraintLayout.LayoutParams(0, 0);
            vPlayBar.showMiniWindowOrBarView(true);
            layoutParamsV.topToTop = ConstraintSet.PARENT_ID;
            layoutParamsV.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParamsV.endToEnd = ConstraintSet.PARENT_ID;
            layoutParamsV.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getContext().getResources().getDisplayMetrics());
            layoutParamsV.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getContext().getResources().getDisplayMetrics());
            layoutParamsV.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getContext().getResources().getDisplayMetrics());
            // Width example: with a 1000px parent and density 2, 35% gives 350px, below the 300dp
            // (600px) cap. With a 2000px parent, 35% gives 700px, which is capped to 600px.
            layoutParamsV.matchConstraintPercentWidth = 0.35f;
            layoutParamsV.matchConstraintMaxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                    getContext().getResources().getDisplayMetrics());
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            // The container runs from the parent's start to the play bar's start, so it takes the
            // width left beside the side window.
            layoutParams.endToStart = ViewIds.v_play_bar;
            vPlayBar.setLayoutParams(layoutParamsV);
            music_fragment_container.setLayoutParams(layoutParams);
        } else {
            // Bottom-bar mode: full width and a fixed 60dp height, which is 120px at density 2.
            ConstraintLayout.LayoutParams layoutParamsV = new ConstraintLayout.LayoutParams(0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics()));
            vPlayBar.showMiniWindowOrBarView(false);
            // The bar's top and the container's bottom point at each other. With the bar's height
            // fixed, the container fills the height above it.
            layoutParamsV.topToBottom = ViewIds.music_fragment_container;
            layoutParamsV.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParamsV.endToEnd = ConstraintSet.PARENT_ID;
            layoutParamsV.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToTop = ViewIds.v_play_bar;
            music_fragment_container.setLayoutParams(layoutParams);
            vPlayBar.setLayoutParams(layoutParamsV);
        }
    }

    @Override
    public void wlModeKeyPlay() {
        // TextUtils.isEmpty treats both null (the default when the key is missing) and "" as
        // empty, so playback starts only when saved playing info exists.
        String playingInfo = SpMusicUtil.getString(getContext(), "SP_PLAYING_INFO", null);
        if (!TextUtils.isEmpty(playingInfo)) {
            vPlayBar.wlModeKeyPlay();
        } else {
            L.e(TAG(), "playing info null");
        }
    }
}
