package net.fennora.sytaren.music.ui.mirror;

import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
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
}
