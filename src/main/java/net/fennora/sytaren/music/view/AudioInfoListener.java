package net.fennora.sytaren.music.view;

import android.view.View;

import net.fennora.sytaren.music.data.model.AudioInfo;

/**
 * Clicks in a list of tracks.
 */
public interface AudioInfoListener {
    void itemSelect(int index, AudioInfo audioInfo);

    void moreSetting(View v);

    void playAll();
}
