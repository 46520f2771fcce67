package net.fennora.sytaren.speech.model;

import androidx.annotation.DrawableRes;

import java.util.Objects;

/**
 * A voice pack in the list: its id is its row, with a name, a description and the download
 * progress shown. Subclasses say how far it is downloaded (0 no, 1 downloading, 2 done).
 */
public abstract class VoiceResourceEntity {
    public int id;
    public String name;
    public String describe;
    public int showProgress;

    public abstract int getState();

    @DrawableRes
    public abstract int getRes();

    public abstract void updateStateAndProgress(int state, int progress);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getShowProgress() {
        return showProgress;
    }

    public void setShowProgress(int showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * The same pack: the same id and name, whatever its progress.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VoiceResourceEntity that = (VoiceResourceEntity) o;
        return id == that.id && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
