package net.fennora.sytaren.music.view;

import net.fennora.sytaren.music.data.model.AudioAlbum;

/**
 * Clicks in the list of local albums (folders, artists).
 */
public interface LocalItemListener {
    void itemClick(AudioAlbum audioAlbum, int index);

    void albumClick(AudioAlbum audioAlbum, int index);

    void albumLongClick(AudioAlbum audioAlbum, int index);

    void albumChecked(boolean isChecked, int index);

    void playAlbum(AudioAlbum audioAlbum);
}
