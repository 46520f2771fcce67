/*
 * Portrait variant that adds nothing of its own; it only passes the portrait layout as the default
 * style resource.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet

import net.fennora.sytaren.ec.R

class MirrorMusicBlockDefaultPort @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = R.layout.mirror_music_block_default_port): MirrorMusicBlock(context, attrs, defStyleAttr, defStyleRes)
