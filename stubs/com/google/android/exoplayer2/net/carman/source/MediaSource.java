// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): an item with the source that reads it. Only progressive media is playable here.
package com.google.android.exoplayer2.net.carman.source;

import com.google.android.exoplayer2.net.carman.MediaItem;
import com.google.android.exoplayer2.net.carman.upstream.DataSource;

public class MediaSource {
    public final MediaItem mediaItem;
    public final DataSource.Factory dataSourceFactory;
    public final boolean progressive;

    public MediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory, boolean progressive) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.progressive = progressive;
    }
}
