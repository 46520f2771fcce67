/*
 * Does the same forwarding as the mirror-dialog listener, but for a StandardCheckedDialog: cancel
 * sends isClickList to onCancleClick and drops checked, and enter sends checked plus from to
 * onEnterClick.
 */
package net.fennora.sytaren.music.manager

import net.fennora.sytaren.common.dialog.StandardCheckedDialog

class MusicPlayingStandardActionListener(
    val musicPlaying: MusicPlaying,
    val from: String,
    val isClickList: Boolean
) :
    StandardCheckedDialog.OnActionListener() {
    override fun onCancelClick(checked: Boolean) {
        musicPlaying.onCancleClick(isClickList)
    }

    override fun onEnterClick(checked: Boolean) {
        musicPlaying.onEnterClick(checked, from)
    }
}
