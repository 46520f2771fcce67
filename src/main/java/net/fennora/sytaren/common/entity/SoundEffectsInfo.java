package net.fennora.sytaren.common.entity;

import java.util.List;

/**
 * A group of sound effects (e.g. the connect prompt): its title, the selected sound, the accepted
 * file format and size, and its sounds.
 */
public class SoundEffectsInfo {
    private int index;
    private String typeTitle;
    private int selectIndex;
    private String format;
    private long maxSize;
    private List<SoundEffectContent> content;

    public int getIndex() {
        return index;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public String getFormat() {
        return format;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public List<SoundEffectContent> getContent() {
        return content;
    }
}
