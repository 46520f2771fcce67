package net.fennora.sytaren.music.qplay;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Settings of the QQ Music cards.
 */
public class QPlayConstants {
    /**
     * Covers change with every song, so only the decoded result is kept.
     */
    public static final DiskCacheStrategy CARD_GLIDE_STRATEGY = DiskCacheStrategy.RESOURCE;
}
