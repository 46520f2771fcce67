// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): the media's structure; the stand-in plays one item.
package com.google.android.exoplayer2.net.carman;

public abstract class Timeline {
}
