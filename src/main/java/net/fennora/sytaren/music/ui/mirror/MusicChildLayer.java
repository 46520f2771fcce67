package net.fennora.sytaren.music.ui.mirror;

import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.mvw.MVWListener;

/**
 * A page inside a music container (QQ, local, radio, XMLY): a car-screen layer that answers the
 * container's voice words while it is on top.
 */
public abstract class MusicChildLayer extends BaseLayer implements MVWListener {
    /**
     * Voice words of a list page that play its whole list.
     */
    protected static final Pattern PATTERN_PLAY_ALL = Pattern.compile("(播放全部)|(全部播放)|(播放所有)");
    protected static final Pattern PATTERN_BEGIN_PLAY = Pattern.compile("(开始播放)|(从头播放)");

    /**
     * A page shows in its container's area above the play bar.
     */
    @Override
    public int containerId() {
        return R.id.music_fragment_container;
    }

    /**
     * The stack of the container this page is in: its next pages go there too.
     */
    @Override
    public LayerManagerImpl getFragmentLayerManager() {
        return getLayerManager();
    }

    public String getStatFriendlyName() {
        return TAG();
    }

    /**
     * A page registers no wake words of its own unless it says so; its biz types route phrases.
     */
    @Override
    public List<String> getMvwWords() {
        return null;
    }

    /**
     * A page takes no words beyond the ones it handles itself.
     */
    @Override
    public boolean mvwSuccess(String word, IProcessInterceptor interceptor) {
        return false;
    }
}
