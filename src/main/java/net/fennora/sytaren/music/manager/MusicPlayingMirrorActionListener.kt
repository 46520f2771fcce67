/*
 * Forwards the two button clicks of a MirrorCheckedDialog to MusicPlaying: cancel passes the
 * stored isClickList and ignores the checkbox state, while enter passes the checkbox state
 * together with the stored from.
 */
package net.fennora.sytaren.music.manager

import net.fennora.sytaren.common.base.mirror.MirrorCheckedDialog

class MusicPlayingMirrorActionListener(
    val musicPlaying: MusicPlaying,
    val from: String,
    val isClickList: Boolean
) :
    MirrorCheckedDialog.OnActionListener() {
    override fun onCancelClick(checked: Boolean) {
        musicPlaying.onCancleClick(isClickList)
    }

    override fun onEnterClick(checked: Boolean) {
        musicPlaying.onEnterClick(checked, from)
    }
}
