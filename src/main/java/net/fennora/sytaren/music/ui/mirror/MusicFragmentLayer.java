package net.fennora.sytaren.music.ui.mirror;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.mvw.MVWListener;

/**
 * A music container on the car screen (QQ, local, radio): it holds its own stack of
 * MusicChildLayers and the play bar, and hands the play bar's voice words to it.
 */
public abstract class MusicFragmentLayer extends BaseLayer implements MVWListener {
    protected static final Pattern OPEN_SCREEN_PLAYER = MirrorPlayBar.OPEN_SCREEN_PLAYER;
    protected static final Pattern PLAY = MirrorPlayBar.PLAY;
    protected static final Pattern NEXT = MirrorPlayBar.NEXT;
    protected static final Pattern PREVIOUS = MirrorPlayBar.PREVIOUS;

    /**
     * The container's own pages. A page goes into the view of its containerId inside this
     * layer, or, when this layer has no such view, into the screen's container of that id.
     */
    private final LayerManagerImpl pages = new LayerManagerImpl(new LayerHost() {
        @NonNull
        @Override
        public LayerManagerImpl getLayerManager() {
            return pages;
        }

        @NonNull
        @Override
        public ViewGroup getContainer(int id) {
            View inner = MusicFragmentLayer.this.getView() == null ? null : MusicFragmentLayer.this.getView().findViewById(id);
            return inner instanceof ViewGroup ? (ViewGroup) inner : MusicFragmentLayer.this.getLayerManager().getHost().getContainer(id);
        }

        @NonNull
        @Override
        public Context getContext() {
            return MusicFragmentLayer.this.getContext();
        }

        @NonNull
        @Override
        public Owner getOwner() {
            return MusicFragmentLayer.this.getOwner();
        }

        @Override
        public void visible() {
        }

        @Override
        public void gone() {
        }

        @Override
        public void onResume(@Nullable Layer poppedLayer) {
        }

        @Override
        public void onPause(@NonNull Layer topLayer) {
        }

        @Override
        public void onBackPressed() {
            MusicFragmentLayer.this.getLayerManager().pressMirrorBack();
        }

        @Override
        public void onLayerAdd(@NonNull Layer topLayer) {
        }

        @Override
        public void onLayerPop(@NonNull Layer poppedLayer) {
        }
    });

    @NonNull
    @Override
    public LayerManagerImpl getFragmentLayerManager() {
        return pages;
    }

    /**
     * Back pops the container's own pages first; its first page leaves with the container.
     */
    @Override
    public boolean onBackPressed() {
        return pages.getLayerCount() > 1 && pages.onBackPressed();
    }

    @Override
    public void onDestroy() {
        pages.popAll();
        super.onDestroy();
    }

    /**
     * The car's "play" key (wl mode): resume what the container's play bar holds.
     */
    public abstract void wlModeKeyPlay();

    public String getStatFriendlyName() {
        return TAG();
    }

    /**
     * The words of the page on top of the container's stack.
     */
    @Override
    public List<String> getMvwWords() {
        Layer top = pages.getTop();
        return top instanceof MVWListener ? ((MVWListener) top).getMvwWords() : null;
    }

    /**
     * Words the container doesn't take itself go to the page on top of its stack.
     */
    @Override
    public boolean mvwSuccess(String word, IProcessInterceptor interceptor) {
        Layer top = pages.getTop();
        return top instanceof MVWListener && ((MVWListener) top).mvwSuccess(word, interceptor);
    }
}
