package net.fennora.sytaren.music.view;

import androidx.annotation.NonNull;

import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;

/**
 * Told whether a play that a click (or a steering-wheel key) asked for started.
 */
public interface ClickPlayStatusListener {
    void clickPlaySuccess(@NonNull AudioAlbum album, AudioInfo info);

    void clickPlayFail();
}
