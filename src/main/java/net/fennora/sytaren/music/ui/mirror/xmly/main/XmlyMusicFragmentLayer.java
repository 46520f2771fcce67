package net.fennora.sytaren.music.ui.mirror.xmly.main;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.ui.mirror.MirrorPlayBar;
import net.fennora.sytaren.music.ui.mirror.MusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.collection.XmlyCollectionLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.daily.XmlyDailyListenLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.subscribe.XmlySubscribeLayer;
import net.fennora.sytaren.speech.IProcessInterceptor;

/**
 * The Ximalaya container on the car screen: its main page first, with the page KEY_PAGE names
 * (subscriptions, daily picks, favourites) over it, and the Ximalaya play bar.
 */
public class XmlyMusicFragmentLayer extends MusicFragmentLayer {
    public static final String KEY_PAGE = "key_page";
    public static final int DEFAULT_PAGE_MAIN = 0;
    public static final int DEFAULT_PAGE_SUBSCRIBE = 1;
    public static final int DEFAULT_PAGE_DAILY_LISTEN = 2;
    public static final int DEFAULT_PAGE_FAVOR = 3;
    public MirrorPlayBar vPlayBar;

    @Override
    public int getLayoutId() {
        return R.layout.layer_music_fragment_xmly;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        vPlayBar = view.findViewById(R.id.v_play_bar);
        Bundle arguments = getArguments();
        getFragmentLayerManager().add(new XmlyMainLayer(), arguments);
        int page = arguments == null ? DEFAULT_PAGE_MAIN : arguments.getInt(KEY_PAGE, DEFAULT_PAGE_MAIN);
        if (page == DEFAULT_PAGE_SUBSCRIBE) {
            getFragmentLayerManager().add(new XmlySubscribeLayer(), arguments);
        } else if (page == DEFAULT_PAGE_DAILY_LISTEN) {
            getFragmentLayerManager().add(new XmlyDailyListenLayer(), arguments);
        } else if (page == DEFAULT_PAGE_FAVOR) {
            getFragmentLayerManager().add(new XmlyCollectionLayer(), arguments);
        }
    }

    @Override
    public void wlModeKeyPlay() {
        vPlayBar.wlModeKeyPlay();
    }

    @Override
    public String[] getBizTypes() {
        return vPlayBar.getBizTypes();
    }

    /**
     * The play bar takes its words first, then the page on top.
     */
    @Override
    public boolean mvwSuccess(String word, IProcessInterceptor interceptor) {
        return vPlayBar.mvwSuccess(word, interceptor) || super.mvwSuccess(word, interceptor);
    }
}
