package net.fennora.sytaren.music.ui.mirror;

import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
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
}
