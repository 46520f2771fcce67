package net.fennora.sytaren.common.entity;

/**
 * One sound of a sound-effect group: its index, name, whether the user may replace it and whether
 * its file is present.
 */
public class SoundEffectContent {
    private int index;
    private String name;
    private boolean modifiable;
    private boolean exist;

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public boolean isExist() {
        return exist;
    }
}
